/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.user;

import java.util.List;

public class ReverseGeocodeResponse {
	private final List<ReverseGeocodeCandidateAddress> candidates;

	public ReverseGeocodeResponse(List<ReverseGeocodeCandidateAddress> candidates) {
		this.candidates = candidates;
	}

	public int candidateCount() { return candidates.size(); }
	public ReverseGeocodeCandidateAddress candidateAt(int index) { return candidates.get(index); }
}
