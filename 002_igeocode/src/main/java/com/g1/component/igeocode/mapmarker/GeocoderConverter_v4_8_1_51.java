/*
 * Extends the default converter in two ways. Reverse geocode constraints also get a locale-sorting
 * flag read from the configs. Additional output fields are copied into the output map, with the
 * LANGUAGE key renamed and RESULT_CODE left out.
 */
package com.g1.component.igeocode.mapmarker;

import com.mapinfo.mapmarker.user.ReverseGeocodeConstraints;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GeocoderConverter_v4_8_1_51 extends DefaultGeocoderConverter {

    /** The CAPITALIZED string used for extracting the language */
    public static final String LANGUAGE_CAP = "LANGUAGE";

    /** The MixedCase string used for setting the language */
    public static final String LANGUAGE_CAMEL_CASE = "Language";

    public static final String SORT_USING_LOCALE = "SortCandidatesUsingLocale";

    /**
     * Set the ReverseGeocodeConstraints (search tolerance values)
     *
     * @param configs
     * @param countryCode
     * @param country_ns
     * @param constraints
     */
    @Override
    protected void setReverseGeocodeConstraints(Map<String, String> configs, String countryCode, String country_ns,
            ReverseGeocodeConstraints constraints) {
        super.setReverseGeocodeConstraints(configs, countryCode, country_ns, constraints);
        // The config key is the namespace joined straight to the suffix, with no separator between
        // them; an absent key gives null, which is passed to parseBoolean as it is.
        String isLocaleEnabled = configs.get(country_ns + SORT_USING_LOCALE);
        constraints.setSortCandidatesUsingLocale(parseBoolean(isLocaleEnabled));
    }

    @Override
    protected void convertOutputWithAdditionalFields(Map<String, Object> output, Map<String, String> additionalFields,
            String country_ns) {
        Set<Entry<String, String>> entries = additionalFields.entrySet();
        for (Iterator<Entry<String, String>> i = entries.iterator(); i.hasNext();) {
            Map.Entry<String, String> entry = i.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (LANGUAGE_CAP.equals(key)) {
                output.put(LANGUAGE_CAMEL_CASE, value);
            } else if (!"RESULT_CODE".equals(key)) {
                // Other keys are prefixed with the namespace and a dot, so namespace USA and key
                // CITY become USA.CITY.
                output.put(country_ns + SEPARATOR + key, value);
            }
        }
    }

}
