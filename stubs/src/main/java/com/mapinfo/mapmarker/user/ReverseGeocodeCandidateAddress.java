/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.CandidateRange;
import com.mapinfo.mapmarker.ICandidateRangeIterator;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.unit.Distance;
import com.mapinfo.util.DoublePoint;

import java.util.List;

/** A street segment found near a location, with its distance from it. */
public class ReverseGeocodeCandidateAddress extends CandidateAddress {
	private final Distance distance;

	public ReverseGeocodeCandidateAddress(Address address, String number, DoublePoint location, int dictionaryNumber,
			String coordSys, List<CandidateRange> ranges, int maxRanges, Distance distance) {
		super(0, address, number, location, dictionaryNumber, coordSys, ranges, maxRanges);
		this.distance = distance;
	}

	public Distance getDistance() {
		return distance;
	}

	public ICandidateRangeIterator rangeIterator() {
		return new ICandidateRangeIterator() {
			private int next = 0;

			public boolean hasNext() {
				return next < getNumberOfCandidateRanges();
			}

			public CandidateRange next() {
				return getRangeAt(next++);
			}
		};
	}
}
