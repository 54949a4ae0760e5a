/*
 * Holds the two license feature codes used by the geocoding stages.
 */
package com.g1.component.igeocode;

public final class LicenseConstants {
	
	private LicenseConstants() {}
	
	public final static String FEATURE_CODE_SITE = "IIG";
	
	public final static String REV_FEATURE_CODE_SITE = "IRG";

}
