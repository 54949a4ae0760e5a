/*
 * Performs the same license checks as LicenseChecker, with the same argument rules and the same
 * order: the site feature code first, then either the given country's codes or the codes of every
 * map entry.
 */
package com.g1.component.igeocode;

import com.g1.dcg.stage.License;
import com.g1.dcg.stage.LicenseException;

import java.util.Map;

public class LicenseValidator {
	/**
	 * The country lookup is case-sensitive, so the caller must pass the country in the same case
	 * as the map keys.
	 */
	public void checkLicense(License license, String featureCode, Map<String, InternalLicense> validCntLicenseList, String country) throws LicenseException {
		assert license != null : "License interface cannot be null";
		if (featureCode == null || featureCode.equals(""))
			throw new IllegalArgumentException("featureCode cannot be null or empty");

		// First check the site license feature code
		license.check(featureCode);

		if (null == validCntLicenseList || validCntLicenseList.size() == 0)
			throw new IllegalArgumentException("No Valid product codes available");

		// When the country is mentioned in the instance and check that country
		// for license
		if (country != null && country.length() > 0 && validCntLicenseList.containsKey(country)) {
			InternalLicense list = validCntLicenseList.get(country);
			if (list != null) { // Skip countries without a license entry
				// For example, an entry with overriding code X and list [A, B] checks only X; with
				// an empty override it checks A and then B.
				if (list.getOverridingLicense() != null && list.getOverridingLicense().length() > 0) {
					license.check(list.getOverridingLicense());
				} else {
					for (String productCode : list.getLicenseList()) {
						license.check(productCode);
					}
				}
			}
		} else {
			// Check all list of licenses
			for (String key : validCntLicenseList.keySet()) {
				InternalLicense list = validCntLicenseList.get(key);
				if (list.getOverridingLicense() != null && list.getOverridingLicense().length() > 0) {
					license.check(list.getOverridingLicense());
				} else {
					for (String productCode : list.getLicenseList()) {
						license.check(productCode);
					}
				}
			}
		}
	}

	public void incrementLicense(License license, String featureCode) throws LicenseException {
		assert license != null : "License interface cannot be null";
		if (featureCode == null || featureCode.equals(""))
			throw new IllegalArgumentException("featureCode cannot be null or empty");

		// Increments the feature count once per call; nothing is incremented when the argument
		// check throws first.
		license.increment(featureCode);
	}

}
