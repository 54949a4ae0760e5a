/*
 * Adds the candidate location's coordinates to the reverse geocode output that the parent
 * converter builds.
 */
package com.g1.component.igeocode.mapmarker;

import com.mapinfo.mapmarker.user.ReverseGeocodeCandidateAddress;

import java.util.HashMap;
import java.util.Map;

public class GeocoderConverter_v4_8_2_57 extends GeocoderConverter_v4_8_1_51 {
 
    @Override
    public HashMap<String, Object> convertOutputWithoutAdditionalField(ReverseGeocodeCandidateAddress candidate, 
            Map<String, String> addin, String country_ns) {
        HashMap<String, Object> output = super.convertOutputWithoutAdditionalField(candidate, addin, country_ns);
        // The location's y is stored as Latitude and its x as Longitude, both as strings,
        // replacing any value the parent put under those keys.
        output.put("Latitude", String.valueOf(candidate.getLocation().y));
        output.put("Longitude", String.valueOf(candidate.getLocation().x));
        return output;
    }

}
