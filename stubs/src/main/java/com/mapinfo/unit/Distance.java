/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.unit;

/** A length in a unit. */
public class Distance {
	private final double value;
	private final LinearUnit unit;

	public Distance(double value, LinearUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	public double getScalarValue() {
		return value;
	}

	/** This length expressed in another unit. */
	public double getScalarValue(LinearUnit other) {
		return value * unit.meters / other.meters;
	}

	public LinearUnit getUnit() {
		return unit;
	}
}
