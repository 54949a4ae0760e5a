/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.common.ParsedInputAddress;

import java.util.List;

public class ClientGeocodeResponse {
	private final List<CandidateAddress> candidates;
	private final ParsedInputAddress parsedInputAddress;

	public ClientGeocodeResponse(List<CandidateAddress> candidates, ParsedInputAddress parsedInputAddress) {
		this.candidates = candidates;
		this.parsedInputAddress = parsedInputAddress;
	}

	public int candidateCount() { return candidates.size(); }
	public CandidateAddress candidateAt(int index) { return candidates.get(index); }
	public ParsedInputAddress getParsedInputAddress() { return parsedInputAddress; }
}
