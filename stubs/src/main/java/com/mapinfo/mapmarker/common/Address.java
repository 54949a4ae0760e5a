/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common;

import java.util.HashMap;
import java.util.Map;

/** An address in the engine's terms: areaName1 is the state, 2 the county, 3 the city, 4 the locality. */
public abstract class Address {
	protected String mainAddress, addressNumber, placeName, preAddress, postAddress, country;
	protected String areaName1, areaName2, areaName3, areaName4, postCode1, postCode2;
	protected String genericField1, genericField2, genericField3, unitType, unitValue;
	protected String preDirectional, postDirectional, preThoroughfareType, postThoroughfareType;
	protected final Map<String, String> additionalFields = new HashMap<String, String>();

	public String getMainAddress() { return mainAddress; }
	public void setMainAddress(String mainAddress) { this.mainAddress = mainAddress; }
	public String getAddressNumber() { return addressNumber; }
	public String getPlaceName() { return placeName; }
	public void setPlaceName(String placeName) { this.placeName = placeName; }
	public String getPreAddress() { return preAddress; }
	public String getPostAddress() { return postAddress; }
	public void setPostAddress(String postAddress) { this.postAddress = postAddress; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getAreaName1() { return areaName1; }
	public void setAreaName1(String areaName1) { this.areaName1 = areaName1; }
	public String getAreaName2() { return areaName2; }
	public void setAreaName2(String areaName2) { this.areaName2 = areaName2; }
	public String getAreaName3() { return areaName3; }
	public void setAreaName3(String areaName3) { this.areaName3 = areaName3; }
	public String getAreaName4() { return areaName4; }
	public void setAreaName4(String areaName4) { this.areaName4 = areaName4; }
	public String getPostCode1() { return postCode1; }
	public void setPostCode1(String postCode1) { this.postCode1 = postCode1; }
	public String getPostCode2() { return postCode2; }
	public String getGenericField1() { return genericField1; }
	public void setGenericField1(String genericField1) { this.genericField1 = genericField1; }
	public String getGenericField2() { return genericField2; }
	public String getGenericField3() { return genericField3; }
	public String getUnitType() { return unitType; }
	public String getUnitValue() { return unitValue; }
	public String getPreDirectional() { return preDirectional; }
	public String getPostDirectional() { return postDirectional; }
	public String getPreThoroughfareType() { return preThoroughfareType; }
	public String getPostThoroughfareType() { return postThoroughfareType; }
	public Map<String, String> getAdditionalFields() { return additionalFields; }
}
