package com.g1.component.igeocode.mapmarker;

import com.mapinfo.mapmarker.user.GeocodeConstraints;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands the GBR options that DefaultGeocoderConverter does not read on to the engine as custom
 * strings.
 */
public class GBRGeocoderConverter {

    /**
     * The options DefaultGeocoderConverter reads itself.
     */
    private static final Set<String> CONVERTED_OPTIONS = new HashSet<String>(Arrays.asList(
            "OverrideDefaultOptions", "GeocodeLevel", "Interpolation", "FallbackToPostal", "FallbackToGeographic",
            "CloseMatchesOnly", "IncludeInputs", "MustMatchHouseNumber", "MustMatchStreet", "MustMatchStateProvince",
            "MustMatchCounty", "MustMatchCity", "MustMatchLocality", "MustMatchPostalCode", "MustMatchInput",
            "MatchMode", "OffsetFromStreet", "OffsetFromCorner", "OffsetUnits", "KeepMultimatch", "MaxCandidates",
            "ReturnRanges", "MaxRanges", "MaxRangeUnits", "DatabasePreference", "DatabaseSearchOrder",
            "CoordinateSystem"));

    /**
     * Each option under the country's namespace ("GBR.") that is not in
     * CONVERTED_OPTIONS becomes a custom string under its name without the namespace, with its value
     * as given.
     *
     * @param options the geocode options
     * @param countryCode the country code, which is the namespace
     * @param constraints the constraints to add to
     * @return the constraints
     */
    public GeocodeConstraints convertOptionsForGBR(Map<String, String> options, String countryCode,
                                                   GeocodeConstraints constraints) {
        // The namespace is the country code plus a dot: with "GBR", "GBR.Extra" gives the name
        // "Extra", and keys without the prefix, such as a bare "Other", are passed over.
        String country_ns = countryCode + ".";
        for (Map.Entry<String, String> entry : options.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(country_ns)) {
                String name = key.substring(country_ns.length());
                // Names in CONVERTED_OPTIONS never become custom strings, so "GBR.GeocodeLevel"
                // adds nothing here.
                if (!CONVERTED_OPTIONS.contains(name)) {
                    // The value is passed on unchanged. Map keys are unique, so each name is set
                    // at most once per call.
                    constraints.setCustomString(name, entry.getValue());
                }
            }
        }
        // This is the same instance that was passed in, now holding the added strings.
        return constraints;
    }
}
