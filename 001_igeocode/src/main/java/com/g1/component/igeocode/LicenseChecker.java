/*
 * Checks that a License allows a site feature code plus the product codes that a per-country map
 * of InternalLicense entries requires, and separately records one use of a feature code.
 */
package com.g1.component.igeocode;

import com.g1.dcg.stage.License;
import com.g1.dcg.stage.LicenseException;

import java.util.Map;

public class LicenseChecker {

	public void checkLicense(License license, String featureCode, Map<String,InternalLicense> validCntLicenseList, String country) throws LicenseException {
		assert license != null : "License interface cannot be null";
		// Argument errors throw IllegalArgumentException rather than LicenseException, so a caller
		// that only catches LicenseException lets them escape.
		if (featureCode == null || featureCode.equals(""))
    		throw new IllegalArgumentException("featureCode cannot be null or empty");
    	
    	//First check the site license feature code
    	license.check(featureCode);
    	
    	// The site code is checked before the map, so a missing site license is reported even when
    	// the map is empty.
    	if (null == validCntLicenseList || validCntLicenseList.size() == 0)
    		throw new IllegalArgumentException("No Valid product codes available");
    	
    	// When the country is mentioned in the instance and check that country for license
    	if (country != null && country.length() > 0 && validCntLicenseList.containsKey(country)) {
    		InternalLicense list = validCntLicenseList.get(country);
    		if (list != null) {  // Skip countries without a license entry
    			// A non-empty overriding license replaces the whole product list, and only that
    			// one code is checked.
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
    			// With a null or empty country, or one that is not a key in the map, every entry
    			// must pass, so one missing product code in any entry fails the check.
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
    	
		// Only the given feature is counted; country product codes are never incremented here.
		license.increment(featureCode);
	}
	
	
	
}
