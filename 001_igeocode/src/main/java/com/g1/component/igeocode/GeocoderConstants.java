/*
 * Shared string constants for the geocoder components, naming a system property, a geocoder class,
 * field and property keys, and a resource file.
 */
package com.g1.component.igeocode;

/**
 * 
 * Holds constants for geocoders
 *
 */
public class GeocoderConstants {

	/**
	 * Names a system property rather than holding a path; GeoCodingOptions reads it and appends
	 * "/igeocode-global/mapmarker" to locate the default options XML files.
	 */
	public static final String G1_SERVER_MODULES_DIR = "g1.server.modules.dir";
	public static final String MAPMARKER_GEOCODER_CLASS_DEFAULT = "com.g1.component.igeocode.mapmarker.MapMarkerGeocoder";
	public static final String COUNTRY_CODE = "COUNTRY_CODE";
	public static final String DATA_COUNTRY_CODE = "country.code";
	public static final String DICTIONARY_COUNT = "DICTIONARY_COUNT";
	public static final String DICTIONARY_PATH_PREFIX = "DICTIONARY_PATH";
	public static final String DICTIONARY_PATH_NAME_PREFIX = "DICTIONARY_PATH_NAME";
	public static final String STATUS = "Status";
	public static final String STATUS_CODE = "Status.Code";
	public static final String STATUS_DESCRIPTION = "Status.Description";
	public static final String VERSION_FILE="version.properties";
	public static final String DATA_LICENSE_CODE = "data.license.code";

}
