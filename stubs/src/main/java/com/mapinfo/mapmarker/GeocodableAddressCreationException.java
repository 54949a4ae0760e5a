/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker;

public class GeocodableAddressCreationException extends MapMarkerInternalException {
	private static final long serialVersionUID = 1L;

	public GeocodableAddressCreationException(String message) {
		super(message);
	}

	public GeocodableAddressCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
