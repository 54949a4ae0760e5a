/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.common.IDictionarySearchOrder;

/** What the stand-in engine reads of a reverse geocode's constraints. */
public interface IReverseGeocodeConstraints {
	/** The dictionaries to search, or null for all of them in their order. */
	IDictionarySearchOrder getDictionarySearchOrder();
}
