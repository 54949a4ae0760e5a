/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common;

/**
 * The input address as the engine read it: the house number and the street split from the main
 * address, the other fields as given, and the formatted street in the additional field
 * FormattedInputStreet.
 */
public class ParsedInputAddress extends Address {
	public ParsedInputAddress(Address input, String number, String street) {
		addressNumber = number;
		mainAddress = street;
		genericField1 = input.getGenericField1();
		placeName = input.getPlaceName();
		areaName1 = input.getAreaName1();
		areaName2 = input.getAreaName2();
		areaName3 = input.getAreaName3();
		areaName4 = input.getAreaName4();
		postCode1 = input.getPostCode1();
		postAddress = input.getPostAddress();
		country = input.getCountry();
		additionalFields.put("FormattedInputStreet", number == null ? street : number + " " + street);
	}
}
