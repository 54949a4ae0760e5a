package com.g1.component.igeocode;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * Interface of the geocoder
 *
 */
public interface Geocoder 
{
	/**
	 * 
	 * The method does forward geocoding.
	 * 
	 * @param	input	Record with address and other input fields.
	 * @param	options	Run time options that can be used to control the behavior of the operator. 
	 * @return	The output is an array of records. It holds one or more output records, each representing 
	 * 			geocode result, geocoded coordinates and other additional output fields.
	 * @throws GeocoderException if any exception occurs.
	 */
	public HashMap<String, Object>[] geocode(HashMap<String,String> input,
											 HashMap<String,String> options) 
											 throws GeocoderException;
	
	/**
	 * 
	 * The method does reverse geocoding.
	 * 
	 * @param	input	Record with Latitude and Longitude.
	 * @param	options	Run time options that can be used to control the behavior of the operator.
	 * @return	The output is an array of records. It holds geocoded addresses and other additional output fields.
	 * @throws GeocoderException if any exception occurs.
	 */
	public HashMap<String, Object>[] reverseGeocode(HashMap<String,String> input,
													HashMap<String,String> options) 
													throws GeocoderException;
		
	/**
	 * 
	 * The method gets the dictionary information.
	 * 
	 * @return The dictionary information.
	 * @throws GeocoderException if any exception occurs.
	 */
	public DictionaryInfo[] getDictionaryInfos() throws GeocoderException;

	/**
	 * 
	 * The method updates the dictionary information.
	 * 
	 * @param dictionaryPaths new dictionary paths.
	 * @return The dictionary information.
	 * @throws GeocoderException if any exception occurs.
	 */
	public DictionaryInfo[] updateDictionaryInfos(DictionaryPath[] dictionaryPaths)
			throws GeocoderException;
	
	/**
	 * 
	 * Gets version information for this geocoder. 
	 * 
	 * @return version information for this geocoder.
	 */
	public GeocoderVersionInfo[] getGeocoderVersionInfo();
	
	/**
	 * Gets the internal license(s) for this data. 
	 * 
	 * @return internal license(s) for this data	
	 */
	public HashMap<String, InternalLicense> getInternalLicense();
	
	/**
	 * Adds license and list of products for a classic product.
	 *
	 * @param licenseCode license code
	 * @param products list of products
	 */
	public void addLicenseClassicProducts(String licenseCode, List<String> products);
}
