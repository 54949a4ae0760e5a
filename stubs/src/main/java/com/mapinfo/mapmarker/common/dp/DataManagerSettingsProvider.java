/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common.dp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The data settings of each country: DICTIONARY_COUNT and DICTIONARY_PATH1..n, the folders the
 * engine reads.
 */
public class DataManagerSettingsProvider {
	private static final DataManagerSettingsProvider INSTANCE = new DataManagerSettingsProvider();

	private final Map<String, Properties> settings = new LinkedHashMap<String, Properties>();

	public static DataManagerSettingsProvider getInstance() {
		return INSTANCE;
	}

	public synchronized void setSettingsForCountry(String country, Properties properties) {
		settings.put(country, properties);
	}

	/** A copy of every country's settings. */
	public synchronized Map<String, Properties> getSettings() {
		return new LinkedHashMap<String, Properties>(settings);
	}
}
