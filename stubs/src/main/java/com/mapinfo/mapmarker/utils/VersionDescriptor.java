/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.utils;

/** The engine's core version and the version of its support for a country. */
public class VersionDescriptor {
	private final String version;

	public VersionDescriptor(String version) {
		this.version = version;
	}

	public String getCoreVersion() {
		return version;
	}

	public String getVersion(ISO3166 country) {
		return version + " (" + country.getISO3() + ")";
	}
}
