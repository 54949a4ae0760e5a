/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker;

/** Which dictionaries a geocode uses: standard (AD), user (UD) or both. */
public enum DictionaryUsagePreference {
	AD_AND_UD, PREFER_AD, AD_ONLY, PREFER_UD, UD_ONLY
}
