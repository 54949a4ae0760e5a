/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage;

public interface License {
	void check(String code) throws LicenseException;

	void increment(String code) throws LicenseException;
}
