/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common.dp.binary;

public class MMJEDataManagerInitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public MMJEDataManagerInitializationException(String message) {
		super(message);
	}

	public MMJEDataManagerInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
