/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker;

import com.mapinfo.mapmarker.common.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A house number range of a street segment. The odd/even indicator is 1 when both ends are odd, 2
 * when both are even, 0 otherwise; the stand-in's data has no side of street, so left/right is 0.
 */
public class CandidateRange {
	private final int low, high;
	private final Address address;
	private final List<CandidateRangeUnit> units = new ArrayList<CandidateRangeUnit>();
	private final Map<String, String> additionalFields = new HashMap<String, String>();

	public CandidateRange(int low, int high, Address address) {
		this.low = low;
		this.high = high;
		this.address = address;
	}

	public String getLowAddress() { return String.valueOf(low); }
	public String getHighAddress() { return String.valueOf(high); }
	public Address getRangeAddress() { return address; }
	public Map<String, String> getAdditionalFields() { return additionalFields; }
	public int getLeftRightIndicator() { return 0; }
	public int getNumberOfRangeUnitsReturned() { return units.size(); }
	public CandidateRangeUnit getRangeUnitAt(int index) { return units.get(index); }

	public int getOddEvenIndicator() {
		if (low % 2 == high % 2) {
			return low % 2 == 0 ? 2 : 1;
		}
		return 0;
	}
}
