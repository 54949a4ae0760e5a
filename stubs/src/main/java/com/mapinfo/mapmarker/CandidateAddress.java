/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker;

import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.util.DoublePoint;

import java.util.List;

/**
 * A match. Its precision code is S (street), Z (postal centroid) or G (geographic centroid); its
 * location precision is the geocode type that placed it (0, 1 or 4).
 */
public class CandidateAddress extends Address {
	private static final String[] PRECISION_CODES = { "S", "Z", "", "", "G" };

	private final int type;
	private final DoublePoint location;
	private final int dictionaryNumber;
	private final String coordSys;
	private final List<CandidateRange> ranges;
	private final int maxRanges;

	/**
	 * @param address the matched street, city, state, postcode and country
	 * @param number the house number, or null for a centroid
	 * @param ranges the house number ranges found; at most maxRanges are returned
	 */
	public CandidateAddress(int type, Address address, String number, DoublePoint location, int dictionaryNumber,
			String coordSys, List<CandidateRange> ranges, int maxRanges) {
		this.type = type;
		this.addressNumber = number;
		this.mainAddress = address.getMainAddress();
		this.areaName3 = address.getAreaName3();
		this.areaName1 = address.getAreaName1();
		this.postCode1 = address.getPostCode1();
		this.country = address.getCountry();
		this.location = location;
		this.dictionaryNumber = dictionaryNumber;
		this.coordSys = coordSys;
		this.ranges = ranges;
		this.maxRanges = maxRanges;
	}

	public String getFormattedStreetAddress() {
		return join(" ", addressNumber, mainAddress);
	}

	public String getFormattedLocationAddress() {
		return join(" ", join(", ", areaName3, areaName1), postCode1);
	}

	public String getPrecisionCode() { return PRECISION_CODES[type]; }
	public int getLocationPrecision() { return type; }
	public DoublePoint getLocation() { return location; }
	public int getConfiguredDictionaryNumber() { return dictionaryNumber; }
	public String getCoordSysString() { return coordSys; }
	public boolean isCloseMatch() { return type == 0; }
	public int getNumberOfCandidateRangesFound() { return ranges.size(); }
	public int getNumberOfCandidateRanges() { return Math.min(ranges.size(), maxRanges); }
	public CandidateRange getRangeAt(int index) { return ranges.subList(0, getNumberOfCandidateRanges()).get(index); }

	private static String join(String separator, String first, String second) {
		if (first == null || first.isEmpty()) {
			return second;
		}
		return second == null || second.isEmpty() ? first : first + separator + second;
	}
}
