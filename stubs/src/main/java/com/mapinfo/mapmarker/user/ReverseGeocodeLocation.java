/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.user;

import com.mapinfo.unit.Distance;
import com.mapinfo.unit.LinearUnit;
import com.mapinfo.util.DoublePoint;

/** A point to reverse geocode and how far from it to search. */
public class ReverseGeocodeLocation {
	/** The farthest the stand-in searches. */
	public static final Distance MAX_DISTANCE = new Distance(10, LinearUnit.kilometer);

	private final DoublePoint point;
	private final Distance searchDistance;
	private String coordSys;

	public ReverseGeocodeLocation(DoublePoint point, Distance searchDistance) {
		this.point = point;
		this.searchDistance = searchDistance;
	}

	public DoublePoint getPoint() { return point; }
	public Distance getSearchDistance() { return searchDistance; }
	public String getCoordSys() { return coordSys; }
	public void setCoordSys(String coordSys) { this.coordSys = coordSys; }
}
