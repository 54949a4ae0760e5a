/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.utils;

import java.util.Locale;

/** A country of ISO 3166, as java.util.Locale knows them. */
public class ISO3166 {
	private final String iso3;

	private ISO3166(String iso3) {
		this.iso3 = iso3;
	}

	/** The country of that alpha-3 code, or null for an unknown code. */
	public static ISO3166 findCountryByISO3(String iso3) {
		for (String iso2 : Locale.getISOCountries()) {
			if (new Locale("", iso2).getISO3Country().equalsIgnoreCase(iso3)) {
				return new ISO3166(iso3.toUpperCase());
			}
		}
		return null;
	}

	public String getISO3() {
		return iso3;
	}
}
