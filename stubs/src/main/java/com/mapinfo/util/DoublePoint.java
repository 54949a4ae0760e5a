/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.util;

/** A point: x is the longitude, y the latitude. */
public class DoublePoint {
	public final double x;
	public final double y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
