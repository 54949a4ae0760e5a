/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.user;

public class MapMarkerException extends Exception {
	private static final long serialVersionUID = 1L;

	public MapMarkerException(String message) {
		super(message);
	}

	public MapMarkerException(String message, Throwable cause) {
		super(message, cause);
	}
}
