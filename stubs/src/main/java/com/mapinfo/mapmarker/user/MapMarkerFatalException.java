/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.user;

public class MapMarkerFatalException extends Exception {
	private static final long serialVersionUID = 1L;

	public MapMarkerFatalException(String message) {
		super(message);
	}

	public MapMarkerFatalException(String message, Throwable cause) {
		super(message, cause);
	}
}
