/*
 * Checks how RemoteGeocoder picks a converter class for a library version and how it turns field
 * names into external names.
 */
package com.g1.component.igeocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RemoteGeocoderTest {

    private static final String PACKAGE = "com.g1.component.igeocode.mapmarker.";

    @Test
    public void converterIsTheExactVersionElseTheHighestBelowElseDefault() {
        RemoteGeocoder geocoder = new RemoteGeocoder();
        assertEquals(PACKAGE + "GeocoderConverter_v4_8_1_51", geocoder.getAppropriateGeocoderConverter("4.8.1.51"));
        assertEquals(PACKAGE + "GeocoderConverter_v4_8_1_51", geocoder.getAppropriateGeocoderConverter("4.8.2.0"));
        assertEquals(PACKAGE + "GeocoderConverter_v4_8_2_57", geocoder.getAppropriateGeocoderConverter("5.1"));
        // A version below all known ones, or null, gives the default converter.
        assertEquals(PACKAGE + "DefaultGeocoderConverter", geocoder.getAppropriateGeocoderConverter("4.0"));
        assertEquals(PACKAGE + "DefaultGeocoderConverter", geocoder.getAppropriateGeocoderConverter(null));
    }

    @Test
    public void externalNameCapitalizesAndDropsUnderscores() {
        // Each underscore-separated word is capitalised and the underscores dropped; a prefix
        // before a dot, such as "USA.", stays as it is.
        assertEquals("RoadType", RemoteGeocoder.getExternalName("road_type"));
        assertEquals("USA.SegmentId", RemoteGeocoder.getExternalName("USA.Segment_id"));
        assertNull(RemoteGeocoder.getExternalName(null));
    }
}
