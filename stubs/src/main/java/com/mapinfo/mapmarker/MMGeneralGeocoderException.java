/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker;

public class MMGeneralGeocoderException extends MapMarkerInternalException {
	private static final long serialVersionUID = 1L;

	public MMGeneralGeocoderException(String message) {
		super(message);
	}

	public MMGeneralGeocoderException(String message, Throwable cause) {
		super(message, cause);
	}
}
