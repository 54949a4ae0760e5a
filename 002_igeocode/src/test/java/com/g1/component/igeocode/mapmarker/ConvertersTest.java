/*
 * Exercises DefaultGeocoderConverter, its subclasses GeocoderConverter_v4_8_1_51 and
 * GeocoderConverter_v4_8_2_57, and GBRGeocoderConverter. Each converter is first given three USA
 * dictionaries through configured(), and options() builds the option maps. The tests call
 * convertGeocodeOptions before convertGeocodeOutput, because rangesWithAndWithoutReturnRanges
 * shows that the output changes with the options converted last, so the converter keeps state
 * between these calls. Namespaced keys such as "USA.GeocodeLevel" are read only under
 * USA.OverrideDefaultOptions; the remaining tests cover the search order by dictionary name,
 * reverse distances, and the fields that the subclasses add.
 */
package com.g1.component.igeocode.mapmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.component.igeocode.DictionaryInfo;
import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.CandidateRange;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.AddressImpl;
import com.mapinfo.mapmarker.common.DictionarySearchOrder;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.mapmarker.user.GeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeCandidateAddress;
import com.mapinfo.unit.Distance;
import com.mapinfo.unit.LinearUnit;
import com.mapinfo.util.DoublePoint;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConvertersTest {

    /**
     * Registers d1 to d3 in that order, and pairs them with DictionaryInfo names A, B and C so
     * that options can refer to them by name. The generic type returns the converter passed in,
     * with its subclass type intact, so calls can be chained.
     */
    private static <T extends DefaultGeocoderConverter> T configured(T converter) {
        DictionarySearchOrder order = new DictionarySearchOrder(3);
        for (int i = 1; i <= 3; i++) {
            order.addDictionary(i, true, "d" + i, i, false);
        }
        converter.configureDictionaries(new DictionaryInfo[] { new DictionaryInfo("USA", 1, "A", "d1", "/a"),
                new DictionaryInfo("USA", 2, "B", "d2", "/b"), new DictionaryInfo("USA", 3, "C", "d3", "/c") },
                Collections.<String, IDictionarySearchOrder>singletonMap("USA", order));
        return converter;
    }

    /**
     * Keys and values alternate, so an odd number of arguments throws
     * ArrayIndexOutOfBoundsException. GeocodeLevel=StreetAddress is put first, so a pair with the
     * same key passed by the caller replaces it.
     */
    private static Map<String, String> options(String... keysAndValues) {
        Map<String, String> options = new HashMap<String, String>();
        options.put("GeocodeLevel", "StreetAddress");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return options;
    }

    private static Address street() {
        Address address = new AddressImpl();
        address.setMainAddress("MAIN ST");
        address.setCountry("USA");
        return address;
    }

    /**
     * The point is x=-89.6, y=39.8, which the v4_8_2_57 test reads back as longitude and latitude.
     * The distance of 1609.344 meters is exactly one mile, which the unit tests depend on.
     */
    private static ReverseGeocodeCandidateAddress reverseCandidate() {
        return new ReverseGeocodeCandidateAddress(street(), "1", new DoublePoint(-89.6, 39.8), 1, null,
                List.of(new CandidateRange(1, 99, street())), 1, new Distance(1609.344, LinearUnit.meter));
    }

    @Test
    public void overrideDefaultOptionsReadsTheCountryNamespace() throws Exception {
        DefaultGeocoderConverter converter = configured(new DefaultGeocoderConverter());
        Map<String, String> options = options("USA.GeocodeLevel", "PostalCentroid", "KeepMultimatch", "Y",
                "MaxCandidates", "4", "MatchMode", "CloseMode");
        GeocodeConstraints constraints = converter.convertGeocodeOptions(options, "USA");
        assertEquals(0, constraints.getGeocodeType());
        assertEquals(4, constraints.getMaxCandidates());
        assertEquals("DefaultMode", constraints.getCustomString("MatchMode"));

        // The same map gets the override, in lower case. Now only namespaced values count:
        // PostalCentroid gives geocode type 1, MaxCandidates falls back to 1 and MatchMode is
        // unset, because the top-level keys are no longer read.
        options.put("USA.OverrideDefaultOptions", "y");
        constraints = converter.convertGeocodeOptions(options, "USA");
        assertEquals(1, constraints.getGeocodeType());
        assertEquals(1, constraints.getMaxCandidates());
        assertNull(constraints.getCustomString("MatchMode"));
    }

    @Test
    public void searchOrderByDictionaryNames() throws Exception {
        DefaultGeocoderConverter converter = configured(new DefaultGeocoderConverter());
        IDictionarySearchOrder order = converter
                .convertGeocodeOptions(options("DatabaseSearchOrder", "C,A"), "USA").getDictionarySearchOrder();
        assertEquals(1, order.getSearchOrderForDictionary(3));
        assertEquals(2, order.getSearchOrderForDictionary(1));
        assertTrue(order.isDictionaryAvailableForSearch(1));
        assertFalse(order.isDictionaryAvailableForSearch(2));

        order = converter.convertGeocodeOptions(options(), "USA").getDictionarySearchOrder();
        assertTrue(order.isDictionaryAvailableForSearch(2));
        try {
            converter.convertGeocodeOptions(options("DatabaseSearchOrder", "A,X,Y"), "USA");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("No configuration found for databases: [X, Y]", e.getMessage());
        }
    }

    @Test
    public void rangesWithAndWithoutReturnRanges() throws Exception {
        DefaultGeocoderConverter converter = configured(new DefaultGeocoderConverter());
        CandidateAddress candidate = new CandidateAddress(0, street(), "12", new DoublePoint(1, 2), 1, null,
                List.of(new CandidateRange(1, 99, street()), new CandidateRange(2, 98, street()),
                        new CandidateRange(0, 200, street())), 2);
        // SEGMENT_ID is the first key in MM_SEGMENT_IDs and is expected as SegmentCode. SEGMENT_ID
        // and RESULT_CODE must not be copied under the country namespace, while the plain field
        // ROAD comes back as USA.ROAD.
        candidate.getAdditionalFields().put("SEGMENT_ID", "1:7");
        candidate.getAdditionalFields().put("RESULT_CODE", "x");
        candidate.getAdditionalFields().put("ROAD", "r");

        // Without ReturnRanges, NumberOfCandidateRanges still counts all three ranges. The flat
        // fields HouseNumberLow "2" and parity "E" match the even range 2-98.
        converter.convertGeocodeOptions(options(), "USA");
        Map<String, Object> output = converter.convertGeocodeOutput(candidate, "USA");
        assertEquals("3", output.get("NumberOfCandidateRanges"));
        assertEquals("2", output.get("HouseNumberLow"));
        assertEquals("E", output.get("HouseNumberParity"));
        assertEquals("1:7", output.get("SegmentCode"));
        assertEquals("r", output.get("USA.ROAD"));
        assertFalse(output.containsKey("USA.RESULT_CODE") || output.containsKey("USA.SEGMENT_ID"));
        // without ReturnRanges the engine returns one range, whatever number it found
        CandidateAddress oneReturned = new CandidateAddress(0, street(), "12", new DoublePoint(1, 2), 1, null,
                List.of(new CandidateRange(1, 99, street()), new CandidateRange(2, 98, street())), 1);
        assertEquals("1", converter.convertGeocodeOutput(oneReturned, "USA").get("HouseNumberLow"));

        // With ReturnRanges=Y and MaxRanges=2, the count is capped to 2 and the ranges move into a
        // "Ranges" list of maps, so the flat HouseNumberLow disappears. The first range, 1-99, has
        // parity "1" in that list.
        converter.convertGeocodeOptions(options("ReturnRanges", "Y", "MaxRanges", "2", "MaxRangeUnits", "1"), "USA");
        output = converter.convertGeocodeOutput(candidate, "USA");
        assertEquals("2", output.get("NumberOfCandidateRanges"));
        List<?> ranges = (List<?>) output.get("Ranges");
        assertEquals(2, ranges.size());
        assertEquals("1", ((Map<?, ?>) ranges.get(0)).get("HouseNumberParity"));
        assertFalse(output.containsKey("HouseNumberLow"));
    }

    @Test
    public void reverseDistanceInTheRequestedUnitAndItsLimit() throws Exception {
        DefaultGeocoderConverter converter = configured(new DefaultGeocoderConverter());
        Map<String, String> options = options("SearchDistanceUnits", "mi", "SearchDistance", "5");
        assertEquals("1.0", converter.convertReverseGeocodeOutput(reverseCandidate(), options, "USA").get("Distance"));
        options.put("USA.OverrideDefaultOptions", "Y");
        options.put("USA.SearchDistanceUnits", "km");
        assertEquals("1.609344", converter.convertReverseGeocodeOutput(reverseCandidate(), options, "USA").get("Distance"));

        Map<String, String> input = options("Latitude", "39.8", "Longitude", "-89.6");
        // Under the override, USA.SearchDistance 7 in km gives 7000 meters. The same 7 in miles, 7
        // × 1609.344 = 11265.408 meters, is expected to throw IllegalArgumentException, so the
        // allowed limit lies between these two values.
        options.put("USA.SearchDistance", "7");
        assertEquals(7000.0, converter.convertReverseGeocodeInput(input, options, "USA").getSearchDistance()
                .getScalarValue(LinearUnit.meter), 1e-9);
        options.put("USA.SearchDistanceUnits", "mi");
        try {
            converter.convertReverseGeocodeInput(input, options, "USA");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void languageFieldOfVersion4_8_1_51() {
        CandidateAddress candidate = new CandidateAddress(0, street(), "1", new DoublePoint(1, 2), 1, null, List.of(), 1);
        candidate.getAdditionalFields().put("LANGUAGE", "fr");
        candidate.getAdditionalFields().put("RESULT_CODE", "x");
        Map<String, Object> output = configured(new GeocoderConverter_v4_8_1_51()).convertGeocodeOutput(candidate, "USA");
        assertEquals("fr", output.get("Language"));
        assertFalse(output.containsKey("USA.LANGUAGE") || output.containsKey("USA.RESULT_CODE"));
    }

    @Test
    public void reverseCoordinatesOfVersion4_8_2_57() throws Exception {
        Map<String, String> options = options("SearchDistanceUnits", "m");
        Map<String, Object> output = configured(new GeocoderConverter_v4_8_2_57())
                .convertReverseGeocodeOutput(reverseCandidate(), options, "USA");
        assertEquals("39.8", output.get("Latitude"));
        assertEquals("-89.6", output.get("Longitude"));
        assertNull(configured(new DefaultGeocoderConverter()).convertReverseGeocodeOutput(reverseCandidate(), options, "USA")
                .get("Latitude"));
    }

    @Test
    public void gbrOptionsTheConverterDoesNotReadBecomeCustomStrings() {
        GeocodeConstraints constraints = new GBRGeocoderConverter().convertOptionsForGBR(
                options("GBR.Extra", "v", "GBR.GeocodeLevel", "PostalCentroid", "Other", "o"), "GBR", new GeocodeConstraints());
        assertEquals("v", constraints.getCustomString("Extra"));
        assertNull(constraints.getCustomString("GeocodeLevel"));
        assertNull(constraints.getCustomString("Other"));
    }
}
