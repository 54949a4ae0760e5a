/*
 * Translates between plain string maps and the geocoding library's objects, in both directions.
 * Option maps become GeocodeConstraints or ReverseGeocodeConstraints, input maps become an Address
 * or a ReverseGeocodeLocation, and candidate results become flat HashMaps keyed by output field
 * name. General option keys are read either bare or prefixed with the country code and a dot, as
 * chosen per call by the OverrideDefaultOptions flag, while country-specific keys always carry the
 * prefix. configureDictionaries must run before any options conversion that builds a dictionary
 * search order. Options conversion stores the range settings in instance fields that the later
 * output conversion reads, so one request's options must be converted before its output, on the
 * same instance.
 */
package com.g1.component.igeocode.mapmarker;

import com.g1.component.igeocode.DictionaryInfo;
import com.g1.component.igeocode.GeocoderException;
import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.CandidateRange;
import com.mapinfo.mapmarker.CandidateRangeUnit;
import com.mapinfo.mapmarker.DictionaryUsagePreference;
import com.mapinfo.mapmarker.ICandidateRangeIterator;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.AddressImpl;
import com.mapinfo.mapmarker.common.DictionarySearchOrder;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.mapmarker.user.GeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeCandidateAddress;
import com.mapinfo.mapmarker.user.ReverseGeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeLocation;
import com.mapinfo.unit.Distance;
import com.mapinfo.unit.LinearUnit;
import com.mapinfo.util.DoublePoint;
import com.mapinfo.xmlprot.csys.CoordSysXMLCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Default implementation of GeocoderConverter that converts very simple input (simple address and geocode level) to
 * GeocodeOptions and converts very simple output without additional field.
 */
public class DefaultGeocoderConverter implements GeocoderConverter {

    /**
     * Maps the GeocodeLevel option text to the integer handed to setGeocodeType. getGeocodeType
     * also looks values up here, so a key added here is accepted by both.
     */
    private static final Map<String, Integer> geocodeLevels = new HashMap<String, Integer>();

    static {
        geocodeLevels.put("StreetAddress", 0);
        geocodeLevels.put("PostalCentroid", 1);
        geocodeLevels.put("GeographicCentroid", 4);
    }

    /**
     * Maps the DatabasePreference option text to the library's usage preference. A value that is
     * absent or not one of these five keys looks up as null, and that null is passed on to
     * setDictionaryUsage.
     */
    protected static final Map<String, DictionaryUsagePreference> usagePreferences =
            new HashMap<String, DictionaryUsagePreference>();

    static {
        usagePreferences.put("Both", DictionaryUsagePreference.AD_AND_UD);
        usagePreferences.put("PreferStandard", DictionaryUsagePreference.PREFER_AD);
        usagePreferences.put("StandardOnly", DictionaryUsagePreference.AD_ONLY);
        usagePreferences.put("PreferCustom", DictionaryUsagePreference.PREFER_UD);
        usagePreferences.put("CustomOnly", DictionaryUsagePreference.UD_ONLY);
    }

    /**
     * Indexed directly by a range's left/right indicator, so indicator 0 gives "U", 1 gives "L"
     * and 2 gives "R". Any other indicator value is outside the array.
     */
    private static final String[] LEFT_RIGHT_PARITIES = new String[]{"U", "L", "R"};

    /**
     * Per-country search orders as given to configureDictionaries, keyed by country code.
     * createDictionarySearchOrder copies each dictionary's description, order and user flag from
     * here.
     */
    private Map<String, IDictionarySearchOrder> m_dictionarySearchOrderMap;

    /**
     * Country code to (dictionary name to dictionary index), rebuilt on each configureDictionaries
     * call and used to turn DatabaseSearchOrder names into indices.
     */
    private Map<String, Map<String, Integer>> m_dictionaryNameToIndexMap;

    /**
     * Country codes already grouped during configureDictionaries, so each distinct code gets its
     * name map built only once.
     */
    private List<String> countryCodes;
    
    /**
     * Set by setRangeOptions or setReverseRangeOptions during options conversion, then read by the
     * output methods to choose between one flattened range and a full "Ranges" list. Because it
     * lives on the instance, output conversion reflects whichever options conversion ran last on
     * this object.
     */
    private boolean isRangeOptionSelected = false;
    /**
     * Holds MaxRanges from the last forward options conversion, or 1 when ranges were not
     * requested.
     */
    private int maxRanges = 0;
    /**
     * Holds MaxRangeUnits from the last options conversion in either direction, or 1 when ranges
     * were not requested.
     */
    private int maxRangeUnits = 0;
    /**
     * Written by setMaxCandidates and read back only within that method.
     */
    private boolean maxCandidateStatus = false;


    /**
     * {@inheritDoc}
     */
    public GeocodeConstraints convertGeocodeOptions(Map<String, String> geocodeOptions, String country)
            throws GeocoderException {
        // General options come first, then the country-specific custom strings are added on top of
        // the same constraints object.
        GeocodeConstraints constraints = convertOptionsWithoutGeocodeType(geocodeOptions, country);
        // The country-specific keys are always read with the country prefix, even when
        // OverrideDefaultOptions is off.
        convertCountrySpecificOptions(constraints, geocodeOptions, country);
        return constraints;
    }

    /**
     * Method to convert the given geocode options to a {@link GeocodeConstraints} object without geocode type.
     *
     * @param geocodeOptions the geocode options to convert
     * @param country        for Country specific GeocodeOptions
     * @return the converted geocode options
     */
    public GeocodeConstraints convertOptionsWithoutGeocodeType(Map<String, String> geocodeOptions, String country) {
        // A fresh constraints object per call, so nothing carries over between requests except the
        // range fields on this instance.
        GeocodeConstraints constraints = new GeocodeConstraints();
        // For example, a country of "USA" gives the prefix "USA.", and the override flag is then
        // read from "USA.OverrideDefaultOptions".
        String country_ns = country + ".";
        String overrideDefaultOptions = geocodeOptions.get(country_ns + "OverrideDefaultOptions");
        // The flag is compared case-insensitively. With "y", every general key is read with the
        // prefix, such as "USA.GeocodeLevel". Otherwise the bare "GeocodeLevel" and its siblings
        // are used.
        if ("Y".equalsIgnoreCase(overrideDefaultOptions)) {
            setGeocodeConstraints(geocodeOptions, country, constraints, country_ns);
        } else {
            // An empty prefix makes every lookup below use the bare key names.
            setGeocodeConstraints(geocodeOptions, country, constraints, "");
        }
        return constraints;
    }

    /**
     * Adds custom strings that only some countries read, and each block checks the country itself.
     * The country codes are compared case-insensitively except for "IND", which must match
     * exactly.
     */
    private void convertCountrySpecificOptions(GeocodeConstraints constraints, Map<String, String> geocodeOptions,
                                               String country) {
        String country_ns = country + ".";
        // Does nothing unless the country is "AUS" in any letter case.
        setAUSConstraints(constraints, geocodeOptions, country, country_ns);
        if ("CAN".equalsIgnoreCase(country)) {
            // Only the exact value "Y" sends "true"; an absent or other value sends "false".
            constraints.setCustomString("KEY_MUST_HAVE_LDU",
                    convertBoolean(geocodeOptions.get(country_ns + "MustHaveFullPostalCode")));
        }
        // Only an exact "IND" country code enters this block.
        setINDConstraints(constraints, geocodeOptions, country, country_ns);
        if (country.equalsIgnoreCase("ESP")) {
            // The option key ends in "PostalCode", while the custom string sent to the library
            // ends in "Postcode".
            constraints.setCustomString("MustMatch2DigitPostcode",
                    convertBoolean(geocodeOptions.get(country_ns + "MustMatch2DigitPostalCode")));
        }
    }

    /**
     * Fills every general setting from the options using the given prefix, which is either "" or
     * the country code plus a dot. The order matters only in that setRangeOptions updates the
     * shared range fields, and setDictionaryConfiguration needs configureDictionaries to have run
     * already.
     */
    private void setGeocodeConstraints(Map<String, String> geocodeOptions, String country,
                                       GeocodeConstraints constraints, String country_ns) {

        // The GeocodeLevel value must be one of the three keys in geocodeLevels, because the
        // looked-up Integer is unboxed directly.
        constraints.setGeocodeType(geocodeLevels.get(geocodeOptions
                .get(country_ns + "GeocodeLevel")).intValue());

        // Like every parseBoolean flag here, only the exact string "Y" turns it on. An absent key,
        // "y" or "true" all give false.
        constraints.setUseAddressPointInterpolation(parseBoolean(geocodeOptions.get(country_ns + "Interpolation")));

        constraints.setFallbackToPostal(parseBoolean(geocodeOptions.get(country_ns + "FallbackToPostal")));

        constraints.setFallbackToGeographic(parseBoolean(geocodeOptions.get(country_ns + "FallbackToGeographic")));

        constraints.setReturnCloseCandidatesOnly(parseBoolean(geocodeOptions.get(country_ns + "CloseMatchesOnly")));

        // MustReturnParsedInputElement is always set to either "true" or "false", so the library
        // default never applies.
        if ("Y".equals(geocodeOptions.get(country_ns + "IncludeInputs"))) {
            constraints.setCustomString("MustReturnParsedInputElement", "true");
        } else {
            constraints.setCustomString("MustReturnParsedInputElement", "false");
        }

        setMustMatchConstraints(geocodeOptions, constraints, country_ns);

        setMatchMode(geocodeOptions, constraints, country_ns);

        setStreetAndCornerOffset(geocodeOptions, constraints, country_ns);

        // Sets the candidate limit and may throw NumberFormatException for a malformed
        // MaxCandidates value.
        setMaxCandidates(geocodeOptions, constraints, country_ns);

        // Besides setting the constraints, this records whether ranges were requested for the
        // later output conversion.
        setRangeOptions(geocodeOptions, constraints, country_ns);

        // The search order lookup needs dictionaries configured for this country, and unknown
        // dictionary names throw IllegalArgumentException.
        setDictionaryConfiguration(geocodeOptions, country, constraints, country_ns);

    }


    /**
     * Sets the eight must-match flags, each on only for an exact "Y" under the prefixed key.
     */
    private void setMustMatchConstraints(Map<String, String> geocodeOptions, GeocodeConstraints constraints,
                                         String country_ns) {
        constraints.setMustMatchAddressNumber(parseBoolean(geocodeOptions.get(country_ns + "MustMatchHouseNumber")));

        constraints.setMustMatchMainAddress(parseBoolean(geocodeOptions.get(country_ns + "MustMatchStreet")));

        constraints.setMustMatchArea1(parseBoolean(geocodeOptions.get(country_ns + "MustMatchStateProvince")));

        constraints.setMustMatchArea2(parseBoolean(geocodeOptions.get(country_ns + "MustMatchCounty")));

        constraints.setMustMatchArea3(parseBoolean(geocodeOptions.get(country_ns + "MustMatchCity")));

        constraints.setMustMatchArea4(parseBoolean(geocodeOptions.get(country_ns + "MustMatchLocality")));

        constraints.setMustMatchPostalCode(parseBoolean(geocodeOptions.get(country_ns + "MustMatchPostalCode")));

        constraints.setMustMatchInput(parseBoolean(geocodeOptions.get(country_ns + "MustMatchInput")));
    }


    /**
     * Each offset is set only when its value key is present, and then it must parse as a double.
     * Both offsets take their unit from the single OffsetUnits key, passed through as raw text, or
     * null when absent.
     */
    private void setStreetAndCornerOffset(Map<String, String> geocodeOptions, GeocodeConstraints constraints,
                                          String country_ns) {
        if (geocodeOptions.get(country_ns + "OffsetFromStreet") != null) {
            constraints.setStreetOffset(Double.valueOf(geocodeOptions.get(country_ns + "OffsetFromStreet")));

            constraints.setStreetOffsetUnits(geocodeOptions.get(country_ns + "OffsetUnits"));
        }

        if (geocodeOptions.get(country_ns + "OffsetFromCorner") != null) {
            constraints.setCornerOffset(Double.valueOf(geocodeOptions.get(country_ns + "OffsetFromCorner")));

            constraints.setCornerOffsetUnits(geocodeOptions.get(country_ns + "OffsetUnits"));
        }
    }


    /**
     * Sets the maximum number of candidates. More than one is allowed only when KeepMultimatch is
     * "Y" and MaxCandidates is non-blank; any other combination gives 1.
     */
    private void setMaxCandidates(Map<String, String> geocodeOptions, GeocodeConstraints constraints,
                                  String country_ns) {
        // Exact "Y" only, so "y" keeps the limit at 1.
        boolean keepMultiMatch = "Y".equals(geocodeOptions.get(country_ns + "KeepMultimatch"));
        String maxCandidatesCount = geocodeOptions
                .get(country_ns + "MaxCandidates");

		// A value made only of whitespace counts as missing, like null.
		maxCandidateStatus = (null != maxCandidatesCount
				&& !maxCandidatesCount.trim().isEmpty()) ? true : false;

        // For example, KeepMultimatch "Y" with MaxCandidates "5" gives 5. KeepMultimatch "N" with
        // "5" gives 1, and "Y" with "" also gives 1.
        if (keepMultiMatch && maxCandidateStatus) {
            try {
                // Integer.valueOf does not trim, so " 5" passes the blank check above but fails to
                // parse here.
                constraints.setMaxCandidates(Integer.valueOf(maxCandidatesCount));
            } catch (NumberFormatException ex) {
                // The exception is rethrown with a fixed message and the original exception's text
                // appended, still as a NumberFormatException.
                throw new NumberFormatException("Wrong Maxcandidates input is provided. " + ex);
            }
        } else {
            constraints.setMaxCandidates(1);
        }

    }


    /**
     * Sets the range limits and records in the shared fields whether full ranges were requested.
     */
    private void setRangeOptions(Map<String, String> geocodeOptions, GeocodeConstraints constraints, String country_ns) {

        isRangeOptionSelected = parseBoolean(geocodeOptions.get(country_ns + "ReturnRanges"));
        if (isRangeOptionSelected) {
            // With ReturnRanges "Y", both MaxRanges and MaxRangeUnits must be present integers.
            // Integer.parseInt throws NumberFormatException for null or non-numeric text.
            maxRanges = Integer.parseInt(geocodeOptions
                    .get(country_ns + "MaxRanges"));

            maxRangeUnits = Integer
                    .parseInt(geocodeOptions.get(country_ns
                            + "MaxRangeUnits"));
        } else {
            // With ranges off, the library is still asked for one range and one range unit, which
            // the output side flattens into top-level fields.
            maxRanges = 1;
            maxRangeUnits = 1;
        }

        constraints.setMaxRanges(maxRanges);
        constraints.setMaxRangeUnits(maxRangeUnits);
    }


    private void setDictionaryConfiguration(Map<String, String> geocodeOptions, String country,
                                            GeocodeConstraints constraints, String country_ns) {

        // An absent or unknown preference looks up as null and is passed to the constraints as is.
        DictionaryUsagePreference usage = usagePreferences
                .get(geocodeOptions.get(country_ns + "DatabasePreference"));

        constraints.setDictionaryUsage(usage);

        // A null or empty DatabaseSearchOrder enables every configured dictionary in its
        // configured order.
        IDictionarySearchOrder searchOrder = createDictionarySearchOrder(country, geocodeOptions.get(country_ns + "DatabaseSearchOrder"));

        constraints.setDictionarySearchOrder(searchOrder);

        // The coordinate system text is passed through unchanged, and is null when the key is
        // absent.
        constraints.setClientCoordinateSystem(geocodeOptions.get(country_ns + "CoordinateSystem"));
    }


    /**
     * {@inheritDoc}
     */
    public void configureDictionaries(DictionaryInfo[] dictionaryInfos, Map<String, IDictionarySearchOrder> dictionarySearchOrderMap) {
        // Both lookup structures are replaced on every call, so a second call discards the earlier
        // configuration instead of merging with it.
        m_dictionaryNameToIndexMap = new HashMap<String, Map<String, Integer>>();
        countryCodes = new ArrayList<String>();
        // The map is stored as given and read later by createDictionarySearchOrder.
        m_dictionarySearchOrderMap = dictionarySearchOrderMap;

        // These checks run only when the JVM has assertions enabled, and only after the fields
        // above have already been assigned.
        assert (dictionaryInfos != null) : "DictionaryInfos cannot be null";
        assert (dictionarySearchOrderMap != null) : "dictionarySearchOrderMap cannot be null";

        // Makes one pass per dictionary but builds a country's name map only on that country's
        // first appearance, scanning the whole array again for it. With n dictionaries this costs
        // up to n*n comparisons.
        for (int i = 0; i < dictionaryInfos.length; i++) {
            String countryCode = dictionaryInfos[i].getCountryCode();
            // contains compares case-sensitively, while the inner loop below matches
            // case-insensitively. For example, "usa" and "USA" become two keys, and each holds the
            // dictionaries of both spellings.
            if (!countryCodes.contains(countryCode)) {
                countryCodes.add(countryCode);
                Map<String, Integer> perCountryDicNameToIndexMap = new HashMap<String, Integer>();
                for (int j = 0; j < dictionaryInfos.length; j++) {
                    if (dictionaryInfos[j].getCountryCode().equalsIgnoreCase(countryCode)) {
                        // If two dictionaries of one country share a name, the later one in the
                        // array keeps its index.
                        perCountryDicNameToIndexMap.put(dictionaryInfos[j].getName(), dictionaryInfos[j].getIndex());
                    }
                }
                m_dictionaryNameToIndexMap.put(countryCode, perCountryDicNameToIndexMap);
            }
        }
    }

    /**
     * Fills the custom strings that are read only for Australia, all from prefixed keys.
     */
    private void setAUSConstraints(GeocodeConstraints constraints, Map<String, String> geocodeOptions,
                                   String country, String country_ns) {

        if ("AUS".equalsIgnoreCase(country)) {

            String gnaf_loc = geocodeOptions.get(country_ns + "GNAFPointType");

            // Only an exact "S" point type turns on street frontage. An absent value or any other
            // value sends "false".
            if (gnaf_loc != null && gnaf_loc.equals("S")) {
                constraints.setCustomString(
                        "KEY_STREET_FRONTAGE", "true");
            } else {
                constraints.setCustomString(
                        "KEY_STREET_FRONTAGE", "false");
            }

            constraints.setCustomString(
                    "KEY_GNAF_ORIGINAL",
                    convertBoolean(geocodeOptions.get(country_ns + "Return8DecimalPlaceParcelLatLong")));

            constraints.setCustomString(
                    "KEY_POSTAL_CODE_OVERRIDE",
                    convertBoolean(geocodeOptions.get(country_ns + "PreferPostalCodeOverCity")));

            String streetAbbrevs = geocodeOptions.get(country_ns + "ReturnStreetAbbreviation");
            // Unlike the other flags, this one accepts "Y" or "true" in any letter case.
            if (streetAbbrevs != null && ("Y".equalsIgnoreCase(streetAbbrevs) || "true".equalsIgnoreCase(streetAbbrevs))) {
                constraints.setCustomString("KEY_RETURN_STREET_TYPE_ABBREVS", "true");
            } else {
                constraints.setCustomString("KEY_RETURN_STREET_TYPE_ABBREVS", "false");
            }
        }

    }

    /**
     * Each custom string is set only when its prefixed option is present. An absent option leaves
     * the library's setting untouched, and a present value other than exact "Y" sends "false".
     */
    private void setINDConstraints(GeocodeConstraints constraints, Map<String, String> geocodeOptions,
                                   String country, String country_ns) {

        if ("IND".equals(country)) {
            if (null != geocodeOptions.get(country_ns + "ReturnPOIWithStreet")) {
                if (parseBoolean(geocodeOptions.get(country_ns + "ReturnPOIWithStreet"))) {
                    constraints.setCustomString("ReturnPOIWithStreet", "true");
                } else {
                    constraints.setCustomString("ReturnPOIWithStreet", "false");
                }
            }

            if (null != geocodeOptions.get(country_ns + "ReturnSubLocalityCandidates")) {
                if (parseBoolean(geocodeOptions.get(country_ns + "ReturnSubLocalityCandidates"))) {
                    constraints.setCustomString(
                            "ReturnSubLocalityCandidates", "true");
                } else {
                    constraints.setCustomString(
                            "ReturnSubLocalityCandidates", "false");
                }
            }
            if (null != geocodeOptions.get(country_ns + "ReturnLocalityCandidates")) {
                if (parseBoolean(geocodeOptions.get(country_ns + "ReturnLocalityCandidates"))) {
                    constraints.setCustomString("ReturnLocalityCandidates", "true");
                } else {
                    constraints.setCustomString("ReturnLocalityCandidates", "false");
                }
            }
            if (null != geocodeOptions.get(country_ns + "ReturnTownCandidates")) {
                if (parseBoolean(geocodeOptions.get(country_ns + "ReturnTownCandidates"))) {
                    constraints.setCustomString("ReturnTownCandidates", "true");
                } else {
                    constraints.setCustomString("ReturnTownCandidates", "false");
                }
            }
            if (null != geocodeOptions.get(country_ns + "ReturnStreetCandidates")) {
                if (parseBoolean(geocodeOptions.get(country_ns + "ReturnStreetCandidates"))) {
                    constraints.setCustomString("ReturnStreetCandidates", "true");
                } else {
                    constraints.setCustomString("ReturnStreetCandidates", "false");
                }
            }
            if (null != geocodeOptions.get(country_ns + "MustMatchPlaceName")) {
                if (parseBoolean(geocodeOptions.get(country_ns + "MustMatchPlaceName"))) {
                    constraints.setCustomString("MustMatchPlaceName", "true");
                } else {
                    constraints.setCustomString("MustMatchPlaceName", "false");
                }
            }
            if (null != geocodeOptions.get(country_ns + "MustMatchSubLocality")) {
                if (parseBoolean(geocodeOptions.get(country_ns + "MustMatchSubLocality"))) {
                    constraints.setCustomString("MustMatchSubLocality", "true");
                } else {
                    constraints.setCustomString("MustMatchSubLocality", "false");
                }
            }
        }
    }




    /**
     * {@inheritDoc}
     */

    public ReverseGeocodeConstraints convertReverseGeocodeOptions(Map<String, String> rgOptions, String countryCode) {
        // The same prefix rule as forward geocoding. Reverse options have no country-specific
        // step.
        String country_ns = countryCode + ".";
        ReverseGeocodeConstraints constraints = new ReverseGeocodeConstraints();
        // useOverrideOption applies the same case-insensitive "Y" test as
        // convertOptionsWithoutGeocodeType.
        if (useOverrideOption(countryCode, rgOptions)) {
            setReverseGeocodeConstraints(rgOptions, countryCode, country_ns, constraints);
        } else {
            setReverseGeocodeConstraints(rgOptions, countryCode, "", constraints);
        }
        return constraints;
    }

    /**
     * Protected so that subclasses can change how reverse constraints are filled. The range step
     * updates the shared range fields read later by convertOutputWithoutAdditionalField.
     */
    protected void setReverseGeocodeConstraints(Map<String, String> rgOptions, String countryCode, String country_ns,
                                                ReverseGeocodeConstraints constraints) {

        // Both offsets are required here, unlike the forward conversion where each is optional.
        setReverseStreetAndCornerOffsetConstraints(rgOptions, country_ns, constraints);

        setReverseRangeOptions(rgOptions, country_ns, constraints);

        // Only the dictionary search order is set; reverse constraints get no usage preference or
        // coordinate system from this class.
        setReverseDictionaryConfigurationConstraints(rgOptions, countryCode, country_ns, constraints);
    }


    /**
     * {@inheritDoc}
     */
    public HashMap<String, Object> convertReverseGeocodeOutput(ReverseGeocodeCandidateAddress candidateAddress,
                                                               Map<String, String> options, String countryCode) {
        // The base map already holds the address fields, the distance and the range data.
        HashMap<String, Object> output = convertOutputWithoutAdditionalField(candidateAddress, options, countryCode);

        Map<String, String> additionalFields = candidateAddress.getAdditionalFields();

        // The three extract steps move selected additional fields into fixed output keys and
        // remove them from additionalFields, so that the copy below does not add them again under
        // the country prefix.
        extractSegmentID(output, additionalFields);
        extractDataID(output, additionalFields);
        extractPBKEY(output, additionalFields);

        // Every remaining additional field except RESULT_CODE is copied under the country prefix,
        // for example "USA.SomeField".
        convertOutputWithAdditionalFields(output, additionalFields, countryCode);

        return output;
    }


    private void setReverseDictionaryConfigurationConstraints(Map<String, String> rgOptions, String countryCode,
                                                              String country_ns, ReverseGeocodeConstraints constraints) {
        // Same search-order building as forward geocoding, including the IllegalArgumentException
        // for unknown dictionary names.
        IDictionarySearchOrder searchOrder = createDictionarySearchOrder(countryCode, rgOptions.get(country_ns + "DatabaseSearchOrder"));

        constraints.setDictionarySearchOrder(searchOrder);
    }


    /**
     * The reverse counterpart of setRangeOptions. It reads only MaxRangeUnits; maxRanges is
     * neither read nor set on the constraints here.
     */
    private void setReverseRangeOptions(Map<String, String> rgOptions, String country_ns,
                                        ReverseGeocodeConstraints constraints) {

        isRangeOptionSelected = parseBoolean(rgOptions.get(country_ns + "ReturnRanges"));
        if (isRangeOptionSelected) {
            // With ReturnRanges "Y", MaxRangeUnits must be a present integer, or parseInt throws
            // NumberFormatException.
            maxRangeUnits = Integer
                    .parseInt(rgOptions.get(country_ns
                            + "MaxRangeUnits"));
        } else {
            maxRangeUnits = 1;
        }
        constraints.setMaxRangeUnits(maxRangeUnits);
    }


    /**
     * Both offsets share one unit, chosen case-insensitively from OffsetUnits: "ft", "mi" and "km"
     * map to feet, miles and kilometers, and any other value, including an absent key, means
     * meters. Both OffsetFromStreet and OffsetFromCorner must be present and numeric.
     */
    private void setReverseStreetAndCornerOffsetConstraints(Map<String, String> rgOptions, String country_ns,
                                                            ReverseGeocodeConstraints constraints) {
        if ("ft".equalsIgnoreCase(
                rgOptions.get(country_ns + "OffsetUnits")
        )) {
            // For example, OffsetUnits "FT" with OffsetFromStreet "7" gives a street offset of 7
            // feet.
            constraints.setStreetOffset(new Distance(
                    Double.valueOf(
                            rgOptions.get(country_ns + "OffsetFromStreet")
                    ), LinearUnit.foot)
            );
            constraints.setCornerOffset(new Distance(
                    Double.valueOf(
                            rgOptions.get(country_ns + "OffsetFromCorner")
                    ), LinearUnit.foot)
            );
        } else if ("mi".equalsIgnoreCase(
                rgOptions.get(country_ns + "OffsetUnits")
        )) {
            constraints.setStreetOffset(new Distance(
                    Double.valueOf(
                            rgOptions.get(country_ns + "OffsetFromStreet")
                    ), LinearUnit.mile)
            );
            constraints.setCornerOffset(new Distance(
                    Double.valueOf(
                            rgOptions.get(country_ns + "OffsetFromCorner")
                    ), LinearUnit.mile)
            );
        } else if ("km".equalsIgnoreCase(
                rgOptions.get(country_ns + "OffsetUnits")
        )) {
            constraints.setStreetOffset(new Distance(
                    Double.valueOf(
                            rgOptions.get(country_ns + "OffsetFromStreet")
                    ), LinearUnit.kilometer)
            );
            constraints.setCornerOffset(new Distance(
                    Double.valueOf(
                            rgOptions.get(country_ns + "OffsetFromCorner")
                    ), LinearUnit.kilometer)
            );
        } else {
            // The fallback branch, also taken when OffsetUnits is missing, so "7" becomes 7
            // meters.
            constraints.setStreetOffset(new Distance(
                    Double.valueOf(
                            rgOptions.get(country_ns + "OffsetFromStreet")
                    ), LinearUnit.meter)
            );
            constraints.setCornerOffset(new Distance(
                    Double.valueOf(
                            rgOptions.get(country_ns + "OffsetFromCorner")
                    ), LinearUnit.meter)
            );
        }
    }


    /**
     * {@inheritDoc}
     */

    public ReverseGeocodeLocation convertReverseGeocodeInput(Map<String, String> input, Map<String, String> rgOptions, String countryCode) {
        ReverseGeocodeLocation rgLoc = null;
        // DoublePoint takes x then y, so longitude comes first. Both input values must be present
        // decimal strings, or parseDouble throws.
        DoublePoint inputLoc = new DoublePoint(
                Double.parseDouble(input.get("Longitude")),
                Double.parseDouble(input.get("Latitude")));
        // The distance comes from the prefixed or bare SearchDistance keys, following the same
        // override rule.
        Distance searchDistance = getSearchDistance(rgOptions, countryCode);

        // The distance is converted into the unit of the library's MAX_DISTANCE before comparing,
        // so a limit in one unit still applies to a search distance given in another.
        if ((searchDistance != null) &&
                (searchDistance.getScalarValue(ReverseGeocodeLocation.MAX_DISTANCE.getUnit()) <=
                        ReverseGeocodeLocation.MAX_DISTANCE.getScalarValue())) {
            // The location is created only when the distance is within the limit.
            rgLoc = new ReverseGeocodeLocation(inputLoc,
                    searchDistance);

            // The coordinate system key follows the same override rule as the other options.
            if (useOverrideOption(countryCode, rgOptions)) {
                rgLoc.setCoordSys(CoordSysXMLCreator.createCoordSys(
                        rgOptions.get(countryCode + "." + "CoordinateSystem")));
            } else {
                rgLoc.setCoordSys(CoordSysXMLCreator.createCoordSys(
                        rgOptions.get("CoordinateSystem")));
            }


        } else {
            throw new IllegalArgumentException("Search distance: " + searchDistance.getScalarValue() + " exceeds the max. value " + ReverseGeocodeLocation.MAX_DISTANCE.getScalarValue());
        }

        return rgLoc;
    }


    /**
     * Translates the MatchMode option before passing it as a custom string. "CustomMode" becomes
     * null, "CloseMode" becomes "DefaultMode", and any other value, including null, passes through
     * unchanged.
     */
    protected void setMatchMode(Map<String, String> geocodeOptions, GeocodeConstraints constraints,
                                String country_ns) {
        String matchMode = geocodeOptions.get(country_ns + "MatchMode");
        if ("CustomMode".equals(matchMode)) {
            matchMode = null;
        } else if ("CloseMode".equals(matchMode)) {
            matchMode = "DefaultMode";
        }

        constraints.setCustomString("MatchMode", matchMode);
    }

    /**
     * Returns null for a level name that is not one of the three keys.
     */
    public Integer getGeocodeType(String geocodeType) {
        return geocodeLevels.get(geocodeType);
    }

    /**
     * Builds the search distance from SearchDistance and SearchDistanceUnits, prefixed or bare by
     * the override rule. Units "ft", "mi" and "km" are matched case-insensitively, and anything
     * else means meters. Every branch assigns a value, so the result is never null; a missing or
     * non-numeric SearchDistance throws from parseDouble.
     */
    private Distance getSearchDistance(Map<String, String> rgOptions, String countryCode) {
        Distance searchDistance = null;
        String country_ns = countryCode + ".";
        if (useOverrideOption(countryCode, rgOptions)) {
            if ("ft".equalsIgnoreCase(rgOptions.get(country_ns + "SearchDistanceUnits"))) {
                // For example, "ft" with SearchDistance "150" gives a distance of 150 feet.
                searchDistance = new Distance(Double.parseDouble(rgOptions.get(country_ns + "SearchDistance")), LinearUnit.foot);
            } else if ("mi".equalsIgnoreCase(rgOptions.get(country_ns + "SearchDistanceUnits"))) {
                searchDistance = new Distance(Double.parseDouble(rgOptions.get(country_ns + "SearchDistance")), LinearUnit.mile);
            } else if ("km".equalsIgnoreCase(rgOptions.get(country_ns + "SearchDistanceUnits"))) {
                searchDistance = new Distance(Double.parseDouble(rgOptions.get(country_ns + "SearchDistance")), LinearUnit.kilometer);
            } else {
                searchDistance = new Distance(Double.parseDouble(rgOptions.get(country_ns + "SearchDistance")), LinearUnit.meter);
            }
        } else {
            if ("ft".equalsIgnoreCase(rgOptions.get("SearchDistanceUnits"))) {

                searchDistance = new Distance(Double.parseDouble(rgOptions.get("SearchDistance")), LinearUnit.foot);
            } else if ("mi".equalsIgnoreCase(rgOptions.get("SearchDistanceUnits"))) {

                searchDistance = new Distance(Double.parseDouble(rgOptions.get("SearchDistance")), LinearUnit.mile);
            } else if ("km".equalsIgnoreCase(rgOptions.get("SearchDistanceUnits"))) {

                searchDistance = new Distance(Double.parseDouble(rgOptions.get("SearchDistance")), LinearUnit.kilometer);
            } else {

                searchDistance = new Distance(Double.parseDouble(rgOptions.get("SearchDistance")), LinearUnit.meter);
            }
        }
        return searchDistance;
    }


    /**
     * {@inheritDoc}
     */
    public Address convertInput(Map<String, String> input, String countryCode) {
        // Each input key is copied to the matching Address field, and absent keys leave null.
        Address address = new AddressImpl();

        address.setMainAddress(input.get("AddressLine1"));
        // AddressLine2 is stored in GenericField1, the same field the output side reads back as
        // AddressLine2.
        address.setGenericField1(input.get("AddressLine2"));
        address.setPlaceName(input.get("FirmName"));
        address.setAreaName4(input.get("Locality"));
        address.setAreaName3(input.get("City"));
        address.setAreaName2(input.get("County"));
        address.setAreaName1(input.get("StateProvince"));
        address.setPostCode1(input.get("PostalCode"));
        address.setPostAddress(input.get("LastLine"));

        // The country comes from the argument, not from any key in the input map.
        address.setCountry(countryCode);

        return address;
    }

    /**
     * {@inheritDoc}
     */
    public HashMap<String, Object> convertGeocodeOutput(final CandidateAddress candidateAddress, final String countryCode) {
        // Without a parsed input address, the candidate must be non-null.
        return convertGeocodeOutput(candidateAddress, countryCode, null);
    }

    /**
     * {@inheritDoc}
     */
    public HashMap<String, Object> convertGeocodeOutput(final CandidateAddress candidateAddress, final String countryCode, final Address pia) {
        HashMap<String, Object> output;

        // With a parsed input address, a null candidate is allowed, and the map then holds only
        // the ".Input" fields.
        if (pia != null) {
            output = convertOutputWithoutAdditionalField(candidateAddress, pia);
            if (candidateAddress == null) {
                return output;
            }
        } else {
            // Without a parsed input address, the candidate is dereferenced, so it must be
            // non-null.
            output = convertOutputWithoutAdditionalField(candidateAddress);

        }
        // Every additional field goes through the same extraction and prefixed copy as in
        // convertReverseGeocodeOutput.
        Map<String, String> additionalFields = candidateAddress.getAdditionalFields();

        extractSegmentID(output, additionalFields);
        extractDataID(output, additionalFields);
        extractPBKEY(output, additionalFields);

        convertOutputWithAdditionalFields(output, additionalFields, countryCode);


        // For Australia, the two ORIGINAL_* fields copied above are renamed to fixed "AUS." keys.
        // They are read under the prefix as the caller spelled it; for example, "aus" looks up
        // "aus.ORIGINAL_LONGITUDE" but writes "AUS.GNAF_EIGHT_DECIMAL_PLACE_LONGITUDE".
        if (countryCode.equalsIgnoreCase("AUS")) {
            String longitude = (String) output.get(countryCode + ".ORIGINAL_LONGITUDE");
            if (longitude != null) {
                output.put("AUS.GNAF_EIGHT_DECIMAL_PLACE_LONGITUDE", longitude);
                // The old key is removed so that each coordinate appears under only one key.
                output.remove(countryCode + ".ORIGINAL_LONGITUDE");
            }
            String lat = (String) output.get(countryCode + ".ORIGINAL_LATITUDE");
            if (lat != null) {
                output.put("AUS.GNAF_EIGHT_DECIMAL_PLACE_LATITUDE", lat);
                output.remove(countryCode + ".ORIGINAL_LATITUDE");
            }
        }

        return output;
    }

    /**
     * Copies every additional field except RESULT_CODE into the output under
     * "<countryCode>.<key>". A key that collides after prefixing overwrites the existing value.
     */
    protected void convertOutputWithAdditionalFields(Map<String, Object> output,
                                                     Map<String, String> additionalFields, String countryCode) {
        for (Map.Entry<String, String> entry : additionalFields.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (!("RESULT_CODE".equals(key))) {
                output.put(countryCode + "." + key, value);
            }
        }
    }

    /**
     * Same copy without the country prefix, so an additional field can overwrite a standard output
     * key of the same name.
     */
    protected void convertOutputWithAdditionalFields(HashMap<String, Object> output,
                                                     Map<String, String> additionalFields) {
        for (Map.Entry<String, String> entry : additionalFields.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (!"RESULT_CODE".equals(key)) {
                output.put(key, value);
            }
        }
    }

    /**
     * Method to convert a <code>CandidateAddress</code> to a HashMap without output additional field.
     *
     * @param candidateAddress the geocoded address to convert
     * @return the geocoded result in a Hash Map without additional field and its value from single geocode
     */
    public HashMap<String, Object> convertOutputWithoutAdditionalField(CandidateAddress candidateAddress) {
        // The null parsed input address selects the path that adds no ".Input" fields.
        return convertOutputWithoutAdditionalField(candidateAddress, null);
    }

    /**
     * Method to convert a <code>CandidateAddress</code> to a HashMap without output additional field.
     *
     * @param candidateAddress the geocoded address to convert
     * @return the geocoded result in a Hash Map without additional field and its value from single geocode
     */
    public HashMap<String, Object> convertOutputWithoutAdditionalField(CandidateAddress candidateAddress, Address pia) {

        // The result map is fresh on each call, and later steps add to it.
        HashMap<String, Object> output = new HashMap<String, Object>();
        if (pia != null) {
            setOutputGeocodeConstraints(candidateAddress, output, pia);
            if (candidateAddress == null) {
                // With no candidate there are no ranges to read, so the parsed input fields alone
                // are returned.
                return output;
            }
        } else {
            setOutputGeocodeConstraints(candidateAddress, output);
        }

        // The range fields depend on the shared isRangeOptionSelected flag set during options
        // conversion.
        setOutputRangesConstraints(candidateAddress, output);

        return output;
    }

    /**
     * Adds range data in one of two forms, depending on the last options conversion. Without
     * ReturnRanges, one range is flattened into top-level keys with letter parities. With it,
     * every range is listed under "Ranges" with numeric parities.
     */
    private void setOutputRangesConstraints(CandidateAddress candidateAddress, HashMap<String, Object> output) {

        if (!isRangeOptionSelected) {
            // This branch counts with getNumberOfCandidateRangesFound, while the other branch uses
            // getNumberOfCandidateRanges.
            int rangeCount = candidateAddress.getNumberOfCandidateRangesFound();
            output.put("NumberOfCandidateRanges", String.valueOf(rangeCount));

            if (rangeCount > 0) {
                // Prefers the first range whose odd/even indicator matches the house number's
                // parity, and falls back to the first range.
                CandidateRange candidateRange = findRightCandidateRange(candidateAddress, candidateAddress.getAddressNumber());
                output.put("HouseNumberHigh", candidateRange.getHighAddress()); //The high number in a house number range.

                output.put("HouseNumberLow", candidateRange.getLowAddress());//The low number in a house number range.

                // The indicator is shifted by one to index the array, so -1 gives "U", 0 "B", 1
                // "O" and 2 "E". For example, indicator 2 reads index 3 and yields "E".
                output.put("HouseNumberParity", EVEN_ODD_PARITIES_PLUS_ONE[candidateRange.getOddEvenIndicator()+1]);//Returns the parity associated with the house number range.

                output.put("SegmentParity", LEFT_RIGHT_PARITIES[candidateRange.getLeftRightIndicator()]);//Returns the parity associated with the segment. ['U',L',R']
                int unitCount = candidateRange.getNumberOfRangeUnitsReturned();
                output.put("NumberOfRangeUnits", String.valueOf(unitCount));

                if (unitCount > 0) {
                    // Only the first range unit is reported in this flattened form.
                    CandidateRangeUnit candidateRangeUnit = candidateRange.getRangeUnitAt(0);
                    output.put("UnitNumberHigh", candidateRangeUnit.getHighUnitNumber());

                    output.put("UnitNumberLow", candidateRangeUnit.getLowUnitNumber());
                }
            }


        } else {
            // In this form the parity values stay numeric strings inside each range map, not
            // letters.
            int numberOfCandidateRanges = candidateAddress.getNumberOfCandidateRanges();
            output.put("NumberOfCandidateRanges", String.valueOf(numberOfCandidateRanges));
            if (numberOfCandidateRanges > 0) {
                convertCandidateRanges(output, candidateAddress);
            }



        }

    }

    /**
     * Candidate fields only, with no ".Input" fields added.
     */
    private void setOutputGeocodeConstraints(CandidateAddress candidateAddress, HashMap<String, Object> output) {
        setOutputGeocodeConstraints(candidateAddress, output, null);
    }

    /**
     * Writes the candidate's fields when it is non-null and the parsed input fields when pia is
     * non-null, so either part can appear alone.
     */
    private void setOutputGeocodeConstraints(CandidateAddress candidateAddress, HashMap<String, Object> output, Address pia) {
        if (candidateAddress != null) {
            output.put("AddressLine1", candidateAddress.getFormattedStreetAddress());
            output.put("AddressLine2", candidateAddress.getGenericField1());
            output.put("ApartmentLabel", candidateAddress.getUnitType());
            output.put("ApartmentNumber", candidateAddress.getUnitValue());//The apartment number, an alphanumeric text string.
            output.put("City", candidateAddress.getAreaName3());    //The name of the city in the formatted address.
            // The precision number is stored as a string, like the other numeric outputs.
            output.put("LocationPrecision", String.valueOf(candidateAddress.getLocationPrecision()));  //indicates the precision of the generated location
            output.put("Country", candidateAddress.getCountry());
            output.put("County", candidateAddress.getAreaName2());//Returns the county of the address.
            output.put("FirmName", candidateAddress.getPlaceName());
            output.put("HouseNumber", candidateAddress.getAddressNumber());  //Returns the house number in the address
            output.put("LastLine", candidateAddress.getFormattedLocationAddress());// The address's state, province, or region plus its postal code
            // The location's y coordinate is reported as Latitude and its x coordinate as
            // Longitude, the reverse of the input order.
            output.put("Latitude", String.valueOf(candidateAddress.getLocation().y));//geocoded Lat/Lng result coordinate
            output.put("Longitude", String.valueOf(candidateAddress.getLocation().x)); //The geocoded address's longitude value
            output.put("LeadingDirectional", candidateAddress.getPreDirectional());
            output.put("Locality", candidateAddress.getAreaName4());
            output.put("Geocoder.MatchCode", candidateAddress.getPrecisionCode());//Returns the match code from the geocode of the input location.
            output.put("PostalCode", candidateAddress.getPostCode1());//the base postal code of the formatted address
            output.put("PostalCode.AddOn", candidateAddress.getPostCode2());
            output.put("PreAddress", candidateAddress.getPreAddress());//The prefix of an address, such as a Post Office Box indicator.
            output.put("PrivateMailbox", candidateAddress.getGenericField3());// The number representing a mailbox at a specific private mail location
            output.put("StateProvince", candidateAddress.getAreaName1());//These are the states, provinces or regions contained in the formatted addresses (e.g. MA)
            // This is the dictionary number as text. A "StreetDataType" additional field is
            // instead moved to "DataType" by extractDataID.
            output.put("StreetDataType", String.valueOf(candidateAddress.getConfiguredDictionaryNumber())); //The configured dictionary the match was obtained from.
            output.put("StreetName", candidateAddress.getMainAddress());
            output.put("StreetPrefix", candidateAddress.getPreThoroughfareType());//Directional or other prefix component of the street name, e.g. s in "S Main Ave"
            output.put("StreetSuffix", candidateAddress.getPostThoroughfareType());// such as in . "SE 5th Ave".
            output.put("TrailingDirectional", candidateAddress.getPostDirectional());
            output.put("CoordinateSystem", candidateAddress.getCoordSysString());
            // The boolean close-match flag is written as "Y" or "N".
            output.put("IsCloseMatch", candidateAddress.isCloseMatch() ? "Y" : "N");
        }

        if (pia != null) {
            addTheParsedInputAddressInfo(output, pia);
        }
    }

    /**
     * Copies the parsed input address into keys ending in ".Input", next to the candidate's
     * fields.
     */
    private void addTheParsedInputAddressInfo(HashMap<String, Object> output, Address pia) {

        // This one value comes from the parsed address's own additional fields, and it is null
        // when the key is absent there.
        output.put("FormattedInputStreet.Input", pia.getAdditionalFields().get("FormattedInputStreet")); //The input address's formatted street address. Similar to MainAddress except that it includes information like apartment numbers, private mailbox numbers that may have occurred before or after the street number in the input.
        output.put("UnparsedWords.Input", pia.getGenericField1()); //The address elements in the input address that could not be identified.
        output.put("IntersectionStreet2.Input", pia.getGenericField2());//The input string text following the "at" or "&" of an intersection input, such as: Main St. at Center Ave
        output.put("HouseNumber.Input", pia.getAddressNumber());//The house number element in the input address.
        output.put("StreetName.Input", pia.getMainAddress());//The street name may include an optional designation of a street type suffix, such as "Street", "Square", or "Court".
        output.put("StreetSuffix.Input", pia.getPostThoroughfareType());//such as in . "SE 5th Ave".
        output.put("StreetPrefix.Input", pia.getPreThoroughfareType());//Directional or other prefix component of the street name, e.g. s in "S Main Ave
        output.put("LeadingDirectional.Input", pia.getPreDirectional());
        output.put("TrailingDirectional.Input", pia.getPostDirectional());//For example, "N", "Northwest", "SW", "Southeast" are trailing directionals.
        output.put("ApartmentLabel.Input", pia.getUnitType());//A nonspecific apartment descriptor, such as "Apt", "Suite", or "Floor".
        output.put("ApartmentNumber.Input", pia.getUnitValue());//The specific apartment number, an alphanumeric text string
        //GenericField1 and GenericField2 hold the UnparsedWords and IntersectionStreet2 output fields, respectively
        output.put("FirmName.Input", pia.getPlaceName());
        output.put("PostalCode.Base.Input", pia.getPostCode1());
        output.put("PostalCode.AddOn.Input", pia.getPostCode2());
        output.put("StateProvince.Input", pia.getAreaName1());
        output.put("County.Input", pia.getAreaName2());
        output.put("City.Input", pia.getAreaName3());
        output.put("Locality.Input", pia.getAreaName4());
        output.put("Country.Input", pia.getCountry());
    }

    /**
     * Builds the reverse geocode result without additional fields: the address fields, the
     * candidate's distance and the range data, in that order.
     */
    public HashMap<String, Object> convertOutputWithoutAdditionalField(ReverseGeocodeCandidateAddress candidateAddress,
                                                                       Map<String, String> options, String countryCode) {

        HashMap<String, Object> output = new HashMap<String, Object>();
        // The reverse form writes no LocationPrecision, Latitude, Longitude, CoordinateSystem or
        // IsCloseMatch keys.
        setReverseGeocodeOutputConstraints(candidateAddress, output);

        String country_ns = countryCode + ".";
        // The override rule is applied the same way as in getSearchDistance, so this choice of key
        // and unit matches the input side.
        if (useOverrideOption(countryCode, options)) {
            // The reported Distance uses the same unit the search distance was given in; a
            // missing unit is meters, as in the input conversion.
            if ("ft".equalsIgnoreCase(options.get(country_ns + "SearchDistanceUnits"))) {
                output.put("Distance", String.valueOf(candidateAddress.getDistance().getScalarValue(LinearUnit.foot)));
            } else if ("mi".equalsIgnoreCase(options.get(country_ns + "SearchDistanceUnits"))) {
                output.put("Distance", String.valueOf(candidateAddress.getDistance().getScalarValue(LinearUnit.mile)));
            } else if ("km".equalsIgnoreCase(options.get(country_ns + "SearchDistanceUnits"))) {
                output.put("Distance", String.valueOf(candidateAddress.getDistance().getScalarValue(LinearUnit.kilometer)));
            } else {
                // String.valueOf of a double, so 250 meters is reported as "250.0".
                output.put("Distance", String.valueOf(candidateAddress.getDistance().getScalarValue(LinearUnit.meter)));

            }
        } else {
            if ("ft".equalsIgnoreCase(options.get("SearchDistanceUnits"))) {
                output.put("Distance", String.valueOf(candidateAddress.getDistance().getScalarValue(LinearUnit.foot)));
            } else if ("mi".equalsIgnoreCase(options.get("SearchDistanceUnits"))) {
                output.put("Distance", String.valueOf(candidateAddress.getDistance().getScalarValue(LinearUnit.mile)));
            } else if ("km".equalsIgnoreCase(options.get("SearchDistanceUnits"))) {
                output.put("Distance", String.valueOf(candidateAddress.getDistance().getScalarValue(LinearUnit.kilometer)));
            } else {
                output.put("Distance", String.valueOf(candidateAddress.getDistance().getScalarValue(LinearUnit.meter)));

            }

        }
        // Reads the shared range flag set by setReverseRangeOptions.
        setReverseGeocodeRangesConstraints(candidateAddress, output);

        return output;
    }

    /**
     * Chooses between a flattened range and the full "Ranges" list, as the forward output does.
     */
    private void setReverseGeocodeRangesConstraints(ReverseGeocodeCandidateAddress candidateAddress, HashMap<String, Object> output) {
        if (!isRangeOptionSelected) {

            // Unlike the forward path, this does not choose a range by house-number parity.
            setSingleCandidateRange(candidateAddress, output);

        } else {
            int numberOfCandidateRanges = candidateAddress.getNumberOfCandidateRanges();
            output.put("NumberOfCandidateRanges", String.valueOf(numberOfCandidateRanges));
            if (numberOfCandidateRanges > 0) {
                convertReverseGeoCodeCandidateRanges(output, candidateAddress);
            }
        }
    }

    /**
     * Writes the same address keys as setOutputGeocodeConstraints minus the five location and
     * precision keys. The candidate must be non-null.
     */
    private void setReverseGeocodeOutputConstraints(ReverseGeocodeCandidateAddress candidateAddress,
                                                    HashMap<String, Object> output) {
        output.put("AddressLine1", candidateAddress.getFormattedStreetAddress());
        output.put("AddressLine2", candidateAddress.getGenericField1());
        output.put("ApartmentLabel", candidateAddress.getUnitType());
        output.put("ApartmentNumber", candidateAddress.getUnitValue());//The apartment number, an alphanumeric text string.
        output.put("City", candidateAddress.getAreaName3());    //The name of the city in the formatted address.
        output.put("Country", candidateAddress.getCountry());
        output.put("County", candidateAddress.getAreaName2());//Returns the county of the address.
        output.put("FirmName", candidateAddress.getPlaceName());
        output.put("HouseNumber", candidateAddress.getAddressNumber());  //Returns the house number in the address
        output.put("LastLine", candidateAddress.getFormattedLocationAddress());// The address's state, province, or region plus its postal code
        output.put("LeadingDirectional", candidateAddress.getPreDirectional());
        output.put("Locality", candidateAddress.getAreaName4());
        output.put("Geocoder.MatchCode", candidateAddress.getPrecisionCode());//Returns the match code from the geocode of the input location.
        output.put("PostalCode", candidateAddress.getPostCode1());//the base postal code of the formatted address
        output.put("PostalCode.AddOn", candidateAddress.getPostCode2());
        output.put("PreAddress", candidateAddress.getPreAddress());//The prefix of an address, such as a Post Office Box indicator.
        output.put("PrivateMailbox", candidateAddress.getGenericField3());// The number representing a mailbox at a specific private mail location
        output.put("StateProvince", candidateAddress.getAreaName1());//These are the states, provinces or regions contained in the formatted addresses (e.g. MA)
        output.put("StreetDataType", String.valueOf(candidateAddress.getConfiguredDictionaryNumber())); //The configured dictionary the match was obtained from.
        output.put("StreetName", candidateAddress.getMainAddress());
        output.put("StreetPrefix", candidateAddress.getPreThoroughfareType());//Directional or other prefix component of the street name, e.g. s in "S Main Ave
        output.put("StreetSuffix", candidateAddress.getPostThoroughfareType());// such as in . "SE 5th Ave".
        output.put("TrailingDirectional", candidateAddress.getPostDirectional());
    }

    /**
     * Indexed by odd/even indicator plus one, so indicators -1 to 2 map to "U", "B", "O" and "E".
     */
    private static final String[] EVEN_ODD_PARITIES_PLUS_ONE = new String[]{"U", "B", "O", "E"};

    /**
     * Walks every returned range and writes the same top-level keys on each pass, so the values of
     * the last range remain. The unit numbers are written only for ranges that have units, so they
     * keep the values of the latest range that had any.
     */
    private void setSingleCandidateRange(ReverseGeocodeCandidateAddress candidateAddress,
                                         HashMap<String, Object> output) {
        ICandidateRangeIterator rangeItr = candidateAddress.rangeIterator();
        // The count comes from getNumberOfCandidateRangesFound, not from the number of ranges the
        // iterator yields.
        output.put("NumberOfCandidateRanges", String.valueOf(candidateAddress.getNumberOfCandidateRangesFound()));//How many CandidateRange objects are in the collection.
        while (rangeItr.hasNext()) {
            CandidateRange candidateRange = rangeItr.next();
             output.put("HouseNumberHigh",candidateRange.getHighAddress()); //The high number in a house number range.
             output.put("HouseNumberLow", candidateRange.getLowAddress());//The low number in a house number range.
             output.put("HouseNumberParity", EVEN_ODD_PARITIES_PLUS_ONE[candidateRange.getOddEvenIndicator()+1]);//Returns the parity associated with the house number range.
             output.put("SegmentParity", LEFT_RIGHT_PARITIES[candidateRange.getLeftRightIndicator()]);//Returns the parity associated with the segment. ['U',L',R']

            int unitCount = candidateRange.getNumberOfRangeUnitsReturned();
            output.put("NumberOfRangeUnits", String.valueOf(unitCount));
            if (unitCount > 0) {
                CandidateRangeUnit candidateRangeUnit = candidateRange.getRangeUnitAt(0);

                output.put("UnitNumberHigh"       , candidateRangeUnit.getHighUnitNumber());
                output.put("UnitNumberLow"        , candidateRangeUnit.getLowUnitNumber());
            }
        }

    }


    /**
     * Lists every range under "Ranges", using the iterator rather than index access.
     */
    private void convertReverseGeoCodeCandidateRanges(HashMap<String, Object> output, ReverseGeocodeCandidateAddress candidateAddress) {
        int numberOfCandidateRanges = candidateAddress.getNumberOfCandidateRanges();
        ICandidateRangeIterator candidateRangeIterator = candidateAddress.rangeIterator();

        // The count only sizes the list; the iterator decides how many entries are added.
        List<HashMap> rangeList = new ArrayList<HashMap>(numberOfCandidateRanges);

        while (candidateRangeIterator.hasNext()) {
            rangeList.add(convertRangeToMap(candidateRangeIterator.next()));
        }

        output.put("Ranges", rangeList);
    }


    /**
     * Lists every range under "Ranges" by index, from 0 to the candidate's range count minus one.
     */
    private void convertCandidateRanges(HashMap<String, Object> output, CandidateAddress candidateAddress) {
        int numberOfCandidateRanges = candidateAddress.getNumberOfCandidateRanges();

        List<HashMap> rangeList = new ArrayList<HashMap>(numberOfCandidateRanges);
        for (int i = 0; i < numberOfCandidateRanges; i++) {
            rangeList.add(convertRangeToMap(candidateAddress.getRangeAt(i)));
        }

        output.put("Ranges", rangeList);
    }


    /**
     * Turns one range into a nested map holding its numbers, its address and its units, and
     * returns an empty map for a null range.
     */
    private HashMap convertRangeToMap(CandidateRange candidateRange) {
        HashMap rangeMap = new HashMap();
        if (candidateRange != null) {
            rangeMap.put("HouseNumberLow", candidateRange.getLowAddress());
            rangeMap.put("HouseNumberHigh", candidateRange.getHighAddress());
            // Raw indicator numbers as strings, for example "1", not the letters used in the
            // flattened form.
            rangeMap.put("SegmentParity", String.valueOf(candidateRange.getLeftRightIndicator()));
            rangeMap.put("HouseNumberParity", String.valueOf(candidateRange.getOddEvenIndicator()));
            rangeMap.put("Address", convertAddressToMap(candidateRange.getRangeAddress()));
            // Additional fields become a list of two-key maps, each with "Key" and "Value".
            rangeMap.put("AdditionalFields", convertAdditionalFields(candidateRange.getAdditionalFields()));

            int numberOfRangeUnitsReturned = candidateRange.getNumberOfRangeUnitsReturned();
            rangeMap.put("NumberOfRangeUnits", String.valueOf(numberOfRangeUnitsReturned));

            List<HashMap> candidateRangeUnits = new ArrayList<HashMap>(numberOfRangeUnitsReturned);
            // One map per returned unit, in index order, each built by convertCandidateRangeUnit.
            for (int j = 0; j < numberOfRangeUnitsReturned; j++) {
                candidateRangeUnits.add(convertCandidateRangeUnit(candidateRange.getRangeUnitAt(j)));
            }
            rangeMap.put("RangeUnits", candidateRangeUnits);
        }
        return rangeMap;
    }

    /**
     * Returns an empty list for null or empty input. Otherwise it adds one {"Key", "Value"} map
     * per entry, and a null entry adds an empty map.
     */
    private List<HashMap> convertAdditionalFields(Map<String, String> additionalFields) {
        List<HashMap> additionalFieldList = new ArrayList<HashMap>();
        if ((additionalFields != null) && (!additionalFields.isEmpty())) {
            for (Map.Entry<String, String> entry : additionalFields.entrySet()) {
                Map<String, String> keyValuePairMap = new HashMap<String, String>();
                if (entry != null) {
                    keyValuePairMap.put("Key", entry.getKey());
                    keyValuePairMap.put("Value", entry.getValue());
                }
                // Each list element is a new HashMap copied from the entry map.
                additionalFieldList.add(new HashMap<String, String>(keyValuePairMap));
            }
        }
        return additionalFieldList;
    }

    /**
     * Converts one range unit to a map of its unit numbers, address and additional fields, and
     * returns an empty map for null.
     */
    private HashMap convertCandidateRangeUnit(CandidateRangeUnit candidateRangeUnit) {
        HashMap rangeUnitMap = new HashMap();
        if (candidateRangeUnit != null) {
            rangeUnitMap.put("UnitNumberLow", candidateRangeUnit.getLowUnitNumber());
            rangeUnitMap.put("UnitNumberHigh", candidateRangeUnit.getHighUnitNumber());
            rangeUnitMap.put("Address", convertAddressToMap(candidateRangeUnit.getRangeUnitAddress()));
            rangeUnitMap.put("AdditionalFields", convertAdditionalFields(candidateRangeUnit.getAdditionalFields()));
        }
        return rangeUnitMap;
    }


    /**
     * Maps an address to output field names. A null address gives an empty map.
     */
    private HashMap convertAddressToMap(Address address) {
        Map<String, String> addressMap = new HashMap<String, String>();

        if (address != null) {

            // Both AddressLine1 and StreetName below take the main address here, unlike the
            // top-level output, where AddressLine1 is the formatted street address.
            addressMap.put("AddressLine1", address.getMainAddress());

            addressMap.put("AddressLine2", address.getGenericField1());

            addressMap.put("ApartmentLabel", address.getUnitType());

            addressMap.put("ApartmentNumber", address.getUnitValue());

            addressMap.put("City", address.getAreaName3());

            addressMap.put("Country", address.getCountry());

            addressMap.put("County", address.getAreaName2());

            addressMap.put("FirmName", address.getPlaceName());

            addressMap.put("HouseNumber", address.getAddressNumber());

            // LastLine comes from the post address here, whereas the top-level output uses the
            // formatted location address.
            addressMap.put("LastLine", address.getPostAddress());

            addressMap.put("LeadingDirectional", address.getPreDirectional());

            addressMap.put("Locality", address.getAreaName4());

            addressMap.put("PostalCode", address.getPostCode1());

            addressMap.put("PostalCode.AddOn", address.getPostCode2());

            addressMap.put("PreAddress", address.getPreAddress());

            addressMap.put("PrivateMailbox", address.getGenericField3());

            addressMap.put("StateProvince", address.getAreaName1());

            addressMap.put("StreetName", address.getMainAddress());

            addressMap.put("StreetPrefix", address.getPreThoroughfareType());

            addressMap.put("StreetSuffix", address.getPostThoroughfareType());

            addressMap.put("TrailingDirectional", address.getPostDirectional());
        }
        // The caller receives a new HashMap copied from the one filled above.
        return new HashMap<String, String>(addressMap);
    }


    /**
     * Builds a search order for one country from a comma-separated list of configured dictionary
     * names. Every dictionary is copied from the configured order and disabled; then the listed
     * ones are enabled and numbered 1, 2, 3 in list order. With a null or empty list, every
     * dictionary is enabled in its configured order.
     */
    protected IDictionarySearchOrder createDictionarySearchOrder(String countryCode, String searchOrderStr) {
        List<Integer> indices = new ArrayList<Integer>();

        if (searchOrderStr != null) {
            // Names are split on literal commas without trimming, so "A, B" looks up " B" with a
            // leading space.
            String[] dictionaryNames = searchOrderStr.split(Pattern.quote(","));
            List<String> dictionariesNotFound = null;
            // countryCode must be one of the codes given to configureDictionaries, with the same
            // letter case.
            Map<String, Integer> perCountryDicNameToIndexMap = m_dictionaryNameToIndexMap.get(countryCode);
            for (String dictionaryName : dictionaryNames) {
                // String.split already drops trailing empty strings, so this check handles empty
                // names between commas, as in "A,,B".
                if (!"".equals(dictionaryName)) {     // ignore empty dictionary names
                    Integer index = perCountryDicNameToIndexMap.get(dictionaryName);
                    if (index == null) {
                        if (dictionariesNotFound == null) {
                            dictionariesNotFound = new ArrayList<String>();
                        }
                        dictionariesNotFound.add(dictionaryName);
                    }
                    // A null index may be added here, but the exception below is thrown before the
                    // list is read.
                    indices.add(index);
                }
            }

            if (dictionariesNotFound != null) {
                // Every unknown name is reported at once. For example, "Streets,Points" with only
                // Streets configured throws "No configuration found for database: [Points]".
                throw new IllegalArgumentException("No configuration found for database" + (dictionariesNotFound.size() == 1 ? "" : "s") + ": " + dictionariesNotFound);
            }
        }

        // each country has its own configured dictionary search order
        IDictionarySearchOrder perCountryDicSearchOrder = m_dictionarySearchOrderMap.get(countryCode);
        // The new order has the same dictionary count as the configured one, and dictionaries are
        // numbered from 1.
        DictionarySearchOrder dictionarySearchOrder =
                new DictionarySearchOrder(perCountryDicSearchOrder.getDictionaryCount());

        // copy all of the dictionaries from perCountryDicSearchOrder and make them not available for search
        for (int i = 1; i <= dictionarySearchOrder.getDictionaryCount(); i++) {
            // The copied order values stay on dictionaries that the list below leaves out, but
            // those dictionaries remain unavailable.
            dictionarySearchOrder.addDictionary(i, false,
                    perCountryDicSearchOrder.getDictionaryDescription(i),
                    perCountryDicSearchOrder.getSearchOrderForDictionary(i),
                    perCountryDicSearchOrder.isUserDictionary(i));
        }

        int i = 1;
        // For example, the list "B,A" with B at index 3 and A at index 1 gives dictionary 3 order
        // 1 and dictionary 1 order 2, and leaves dictionary 2 disabled. A name listed twice is
        // numbered again with its later position.
        if (searchOrderStr != null && !"".equals(searchOrderStr)) {
            for (int index : indices) {
                dictionarySearchOrder.setSearchOrderForDictionary(index, i);
                dictionarySearchOrder.setDictionaryAvailableForSearch(index, true);
                i++;
            }
        } else {
            // With no list, every dictionary is enabled and keeps the order copied from the
            // configured search order.
            for (int index = 1; index <= dictionarySearchOrder.getDictionaryCount(); index++) {
                dictionarySearchOrder.setDictionaryAvailableForSearch(index, true);
            }
        }

        return dictionarySearchOrder;
    }

    /**
     * True only for the exact string "Y"; null, "y" and "true" are all false.
     */
    protected static boolean parseBoolean(Object value) {
        return "Y".equals(value);
    }


    /**
     * Picks the first returned range whose parity matches the house number. For example, house number 12
     * picks the first range with indicator 2. If the number is not numeric, or no range matches,
     * the first range is kept. There must be at least one range.
     */
    protected CandidateRange findRightCandidateRange(CandidateAddress candidateAddress, String houseNumber) {
        // The default is the range at index 0, so the candidate needs at least one range.
        CandidateRange cr = candidateAddress.getRangeAt(0);
        try {
            // Non-numeric text such as "12A" throws here, and the catch below keeps the first
            // range.
            int hn = Integer.parseInt(houseNumber);
            CandidateRange r;
            // The search covers getNumberOfCandidateRanges, the count used for index access.
            int rangeCount = candidateAddress.getNumberOfCandidateRanges();
            // Negative numbers work too, since -3 % 2 is -1, which is not 0, and so takes the odd
            // branch.
            if ((hn % 2) == 0) {
                for (int i = 0; i < rangeCount; i++) {
                    r = candidateAddress.getRangeAt(i);
                    // 2 marks an even range
                    if (r.getOddEvenIndicator() == 2) {
                        cr = r;
                        break;
                    }
                }
            } else {
                // For example, house number 7 picks the first range whose indicator is 1.
                for (int i = 0; i < rangeCount; i++) {
                    r = candidateAddress.getRangeAt(i);
                    // 1 marks an odd range
                    if (r.getOddEvenIndicator() == 1) {
                        cr = r;
                        break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            // keep the first range
        }
        return cr;
    }

    /**
     * Checks the segment ID keys in array order, moves the first one found to "SegmentCode" and
     * removes only that key. Any later matching keys stay in additionalFields and are copied under
     * the country prefix.
     */
    protected void extractSegmentID(final HashMap<String, Object> output, final Map<String, String> additionalFields) {
        for (int j = 0; j < GeocodeConverterConstants.MM_SEGMENT_IDs.length; j++) {
            if (additionalFields.containsKey(GeocodeConverterConstants.MM_SEGMENT_IDs[j])) {
                output.put("SegmentCode", additionalFields.get(GeocodeConverterConstants.MM_SEGMENT_IDs[j]));
                additionalFields.remove(GeocodeConverterConstants.MM_SEGMENT_IDs[j]);
                break;
            }
        }

    }

    /**
     * Moves the additional field StreetDataType to "DataType" and removes it, so it is not copied
     * again under the prefix.
     */
    protected void extractDataID(final HashMap<String, Object> output, final Map<String, String> additionalFields) {
        if (additionalFields.containsKey("StreetDataType")) {
            output.put("DataType", additionalFields.get("StreetDataType"));
            additionalFields.remove("StreetDataType");
        }
    }

    /**
     * Moves PBKEY to the output key "PBKey", with different letter case, and removes it from
     * additionalFields.
     */
    protected void extractPBKEY(final HashMap<String, Object> output, final Map<String, String> additionalFields) {
        if (additionalFields.containsKey("PBKEY")) {
            output.put("PBKey", additionalFields.get("PBKEY"));
            additionalFields.remove("PBKEY");
        }
    }


    /**
     * Public and static, so the same override rule applies to options, inputs and distance output.
     * A null or absent flag means the bare keys are used.
     */
    public  static boolean useOverrideOption(String countryCode, Map<String, String> options) {
        String country_ns = countryCode + ".";
        String overrideDefaultOptions = options.get(country_ns + "OverrideDefaultOptions");

        // case-insensitive, unlike parseBoolean
        return "Y".equalsIgnoreCase(overrideDefaultOptions);
    }

    /**
     * Turns the exact string "Y" into "true" and anything else, including null, into "false", for
     * use as custom string values.
     */
    private String convertBoolean(String value) {
        if ("Y".equals(value))
            return "true";
        else
            return "false";
    }
}
