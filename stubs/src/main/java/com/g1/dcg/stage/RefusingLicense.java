/*
 * Stand-in for the platform's licence server: it refuses every code. No licence is ever granted
 * here, in a run or in a test.
 */
package com.g1.dcg.stage;

public class RefusingLicense implements License {
	public void check(String code) throws LicenseException {
		throw new LicenseException("No license for code " + code + ". ");
	}

	public void increment(String code) throws LicenseException {
		throw new LicenseException("No license for code " + code + ". ");
	}
}
