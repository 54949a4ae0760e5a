/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common;

public class DictionarySearchOrder implements IDictionarySearchOrder {
	private final boolean[] available, user;
	private final String[] descriptions;
	private final int[] searchOrder;

	public DictionarySearchOrder(int count) {
		available = new boolean[count];
		user = new boolean[count];
		descriptions = new String[count];
		searchOrder = new int[count];
	}

	public void addDictionary(int index, boolean availableForSearch, String description, int order, boolean userDictionary) {
		available[index - 1] = availableForSearch;
		descriptions[index - 1] = description;
		searchOrder[index - 1] = order;
		user[index - 1] = userDictionary;
	}

	public int getDictionaryCount() { return descriptions.length; }
	public String getDictionaryDescription(int index) { return descriptions[index - 1]; }
	public int getSearchOrderForDictionary(int index) { return searchOrder[index - 1]; }
	public void setSearchOrderForDictionary(int index, int order) { searchOrder[index - 1] = order; }
	public boolean isUserDictionary(int index) { return user[index - 1]; }
	public boolean isDictionaryAvailableForSearch(int index) { return available[index - 1]; }
	public void setDictionaryAvailableForSearch(int index, boolean availableForSearch) { available[index - 1] = availableForSearch; }
}
