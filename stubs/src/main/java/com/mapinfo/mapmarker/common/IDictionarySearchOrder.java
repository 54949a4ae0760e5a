/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common;

/** The dictionaries of a country, numbered from 1, with their search order and availability. */
public interface IDictionarySearchOrder {
	int getDictionaryCount();

	String getDictionaryDescription(int index);

	int getSearchOrderForDictionary(int index);

	boolean isUserDictionary(int index);

	boolean isDictionaryAvailableForSearch(int index);
}
