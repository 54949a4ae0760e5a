/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.unit.Distance;

import java.util.Locale;

/** A reverse geocode's settings; those the stand-in engine does not read are kept as set. */
public class ReverseGeocodeConstraints implements IReverseGeocodeConstraints {
	private Distance streetOffset, cornerOffset;
	private int maxRangeUnits = 1;
	private IDictionarySearchOrder dictionarySearchOrder;
	private boolean sortCandidatesUsingLocale;
	private Locale clientLocale;

	public void setStreetOffset(Distance streetOffset) { this.streetOffset = streetOffset; }
	public void setCornerOffset(Distance cornerOffset) { this.cornerOffset = cornerOffset; }
	public void setMaxRangeUnits(int maxRangeUnits) { this.maxRangeUnits = maxRangeUnits; }
	public IDictionarySearchOrder getDictionarySearchOrder() { return dictionarySearchOrder; }
	public void setDictionarySearchOrder(IDictionarySearchOrder order) { dictionarySearchOrder = order; }
	public void setSortCandidatesUsingLocale(boolean sort) { sortCandidatesUsingLocale = sort; }
	public void setClientLocale(Locale clientLocale) { this.clientLocale = clientLocale; }
}
