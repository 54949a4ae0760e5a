/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker;

import com.mapinfo.mapmarker.common.IDictionarySearchOrder;

/** What the stand-in engine reads of a forward geocode's constraints. */
public interface IGeocodeConstraints {
	boolean isFallbackToPostal();

	boolean isFallbackToGeographic();

	int getMaxCandidates();

	int getMaxRanges();

	/** The dictionaries to search, or null for all of them in their order. */
	IDictionarySearchOrder getDictionarySearchOrder();

	String getClientCoordinateSystem();
}
