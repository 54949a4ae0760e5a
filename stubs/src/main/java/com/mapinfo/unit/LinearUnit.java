/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.unit;

/** A unit of length, by its size in meters. */
public final class LinearUnit {
	public static final LinearUnit meter = new LinearUnit(1.0);
	public static final LinearUnit foot = new LinearUnit(0.3048);
	public static final LinearUnit mile = new LinearUnit(1609.344);
	public static final LinearUnit kilometer = new LinearUnit(1000.0);

	final double meters;

	private LinearUnit(double meters) {
		this.meters = meters;
	}
}
