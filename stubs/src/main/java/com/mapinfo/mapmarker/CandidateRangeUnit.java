/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker;

import com.mapinfo.mapmarker.common.Address;

import java.util.HashMap;
import java.util.Map;

/** Units (apartments, suites) within a house number range; the stand-in's data holds none. */
public class CandidateRangeUnit {
	private final String low, high;
	private final Address address;
	private final Map<String, String> additionalFields = new HashMap<String, String>();

	public CandidateRangeUnit(String low, String high, Address address) {
		this.low = low;
		this.high = high;
		this.address = address;
	}

	public String getLowUnitNumber() { return low; }
	public String getHighUnitNumber() { return high; }
	public Address getRangeUnitAddress() { return address; }
	public Map<String, String> getAdditionalFields() { return additionalFields; }
}
