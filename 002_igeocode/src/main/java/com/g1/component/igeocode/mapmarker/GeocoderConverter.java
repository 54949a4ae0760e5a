package com.g1.component.igeocode.mapmarker;

import com.g1.component.igeocode.DictionaryInfo;
import com.g1.component.igeocode.GeocoderException;
import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.mapmarker.user.GeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeCandidateAddress;
import com.mapinfo.mapmarker.user.ReverseGeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeLocation;

import java.util.HashMap;
import java.util.Map;

public interface GeocoderConverter {

    /**
     * Joins a country namespace to a field name when building output keys, so a key reads
     * namespace, dot, field.
     */
    String SEPARATOR = ".";

    /**
     * Splits a configured dictionary search order string into its entries.
     */
    String DICTIONARY_SEARCH_ORDER_DELIMITER = ",";

    /**
     * Output maps are keyed by field name, with country-specific fields prefixed by the namespace
     * and SEPARATOR.
     */
    HashMap<String, Object> convertGeocodeOutput(CandidateAddress candidate, String country_ns);

    HashMap<String, Object> convertGeocodeOutput(CandidateAddress candidate, String ISOCountryCode, Address address);

    HashMap<String, Object> convertReverseGeocodeOutput(ReverseGeocodeCandidateAddress candidate, Map<String, String> configs, String country_ns) throws GeocoderException;

    /**
     * The configs and addr maps are read with country_ns prepended to their keys.
     */
    ReverseGeocodeLocation convertReverseGeocodeInput(Map<String, String> configs, Map<String, String> addr, String country_ns) throws GeocoderException;

    /**
     * <p>
     * This method converts input values from a Map object into an Address object.
     * </p>
     *
     * @param input A Map object containing address input key values
     * @param country_ns A string containing country code namespace or <code>null</code>
     * @return An Address object
     * @throws GeocoderException
     */
    Address convertInput(Map<String, String> input, String country_ns) throws GeocoderException;

    GeocodeConstraints convertGeocodeOptions(Map<String, String> options, String country_ns) throws GeocoderException;

    ReverseGeocodeConstraints convertReverseGeocodeOptions(Map<String, String> options, String country_ns) throws GeocoderException;

    /**
     * Fills searchOrderMap from the given dictionaries.
     */
    void configureDictionaries(DictionaryInfo[] dictionaries, Map<String, IDictionarySearchOrder> searchOrderMap);

}
