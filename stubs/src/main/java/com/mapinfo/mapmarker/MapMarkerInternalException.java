/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker;

public class MapMarkerInternalException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MapMarkerInternalException(String message) {
		super(message);
	}

	public MapMarkerInternalException(String message, Throwable cause) {
		super(message, cause);
	}
}
