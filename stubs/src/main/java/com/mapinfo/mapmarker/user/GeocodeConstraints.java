/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.DictionaryUsagePreference;
import com.mapinfo.mapmarker.IGeocodeConstraints;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * A forward geocode's settings. The stand-in engine reads those of IGeocodeConstraints; the others
 * are kept as they are set.
 */
public class GeocodeConstraints implements IGeocodeConstraints {
	private int geocodeType, maxCandidates = 1, maxRanges = 1, maxRangeUnits = 1;
	private boolean fallbackToPostal, fallbackToGeographic, interpolation, closeCandidatesOnly;
	private boolean mustMatchAddressNumber, mustMatchMainAddress, mustMatchArea1, mustMatchArea2, mustMatchArea3,
			mustMatchArea4, mustMatchPostalCode, mustMatchInput;
	private double streetOffset, cornerOffset;
	private String streetOffsetUnits, cornerOffsetUnits, clientCoordinateSystem;
	private DictionaryUsagePreference dictionaryUsage;
	private IDictionarySearchOrder dictionarySearchOrder;
	private final Map<String, String> customStrings = new HashMap<String, String>();

	public int getGeocodeType() { return geocodeType; }
	public void setGeocodeType(int geocodeType) { this.geocodeType = geocodeType; }
	public int getMaxCandidates() { return maxCandidates; }
	public void setMaxCandidates(int maxCandidates) { this.maxCandidates = maxCandidates; }
	public int getMaxRanges() { return maxRanges; }
	public void setMaxRanges(int maxRanges) { this.maxRanges = maxRanges; }
	public void setMaxRangeUnits(int maxRangeUnits) { this.maxRangeUnits = maxRangeUnits; }
	public boolean isFallbackToPostal() { return fallbackToPostal; }
	public void setFallbackToPostal(boolean fallbackToPostal) { this.fallbackToPostal = fallbackToPostal; }
	public boolean isFallbackToGeographic() { return fallbackToGeographic; }
	public void setFallbackToGeographic(boolean fallbackToGeographic) { this.fallbackToGeographic = fallbackToGeographic; }
	public void setUseAddressPointInterpolation(boolean interpolation) { this.interpolation = interpolation; }
	public void setReturnCloseCandidatesOnly(boolean closeCandidatesOnly) { this.closeCandidatesOnly = closeCandidatesOnly; }
	public void setMustMatchAddressNumber(boolean value) { mustMatchAddressNumber = value; }
	public void setMustMatchMainAddress(boolean value) { mustMatchMainAddress = value; }
	public void setMustMatchArea1(boolean value) { mustMatchArea1 = value; }
	public void setMustMatchArea2(boolean value) { mustMatchArea2 = value; }
	public void setMustMatchArea3(boolean value) { mustMatchArea3 = value; }
	public void setMustMatchArea4(boolean value) { mustMatchArea4 = value; }
	public void setMustMatchPostalCode(boolean value) { mustMatchPostalCode = value; }
	public void setMustMatchInput(boolean value) { mustMatchInput = value; }
	public void setStreetOffset(double streetOffset) { this.streetOffset = streetOffset; }
	public void setStreetOffsetUnits(String units) { streetOffsetUnits = units; }
	public void setCornerOffset(double cornerOffset) { this.cornerOffset = cornerOffset; }
	public void setCornerOffsetUnits(String units) { cornerOffsetUnits = units; }
	public void setDictionaryUsage(DictionaryUsagePreference usage) { dictionaryUsage = usage; }
	public IDictionarySearchOrder getDictionarySearchOrder() { return dictionarySearchOrder; }
	public void setDictionarySearchOrder(IDictionarySearchOrder order) { dictionarySearchOrder = order; }
	public String getClientCoordinateSystem() { return clientCoordinateSystem; }
	public void setClientCoordinateSystem(String coordSys) { clientCoordinateSystem = coordSys; }
	public String getCustomString(String key) { return customStrings.get(key); }
	public void setCustomString(String key, String value) { customStrings.put(key, value); }
}
