/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker;

public interface ICandidateRangeIterator {
	boolean hasNext();

	CandidateRange next();
}
