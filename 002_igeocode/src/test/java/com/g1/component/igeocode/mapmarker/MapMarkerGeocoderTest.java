/*
 * Runs MapMarkerGeocoder on a two-segment USA dictionary built in a temporary folder and checks
 * the status records it returns. The cases are an unknown country, unreadable coordinates, no
 * match, multiple matches, and engine exceptions. An anonymous subclass replaces both engine
 * hooks: when the failure field holds a MapMarkerException or a MapMarkerFatalException, the hook
 * throws it, and otherwise it calls the real engine. JUnit builds a new instance for each test, so
 * failure starts as null and the geocoder is initialized again in initialize().
 */
package com.g1.component.igeocode.mapmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.component.igeocode.DictionaryPath;
import com.g1.component.igeocode.GeocoderException;
import com.g1.component.igeocode.TestFiles;
import com.mapinfo.mapmarker.GeocodableAddressCreationException;
import com.mapinfo.mapmarker.MapMarkerInternalException;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.dp.binary.MMJEDataManagerInitializationException;
import com.mapinfo.mapmarker.core.parser.ParserException;
import com.mapinfo.mapmarker.user.ClientGeocodeResponse;
import com.mapinfo.mapmarker.user.GeocodeConstraints;
import com.mapinfo.mapmarker.user.IReverseGeocodeConstraints;
import com.mapinfo.mapmarker.user.MapMarkerException;
import com.mapinfo.mapmarker.user.MapMarkerFatalException;
import com.mapinfo.mapmarker.user.ReverseGeocodeLocation;
import com.mapinfo.mapmarker.user.ReverseGeocodeResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapMarkerGeocoderTest {

    /**
     * The rule creates a new folder for each test and deletes it afterwards, so each test gets its
     * own dictionary.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** What the engine hooks throw instead of calling the engine, when set. */
    private Exception failure;

    /**
     * A field initializer, so each test instance gets its own geocoder, and its hooks see that
     * instance's failure field.
     */
    private MapMarkerGeocoder geocoder = new MapMarkerGeocoder() {
        @Override
        protected ClientGeocodeResponse geocode(GeocodeConstraints constraints, Address address)
                throws MapMarkerException, MapMarkerFatalException {
            // Inside this anonymous class, fail() resolves to the private method below, not to the
            // imported Assert.fail. It throws the prepared failure, or returns so the real engine
            // runs.
            fail();
            return super.geocode(constraints, address);
        }

        @Override
        protected ReverseGeocodeResponse reverseGeocode(String country, ReverseGeocodeLocation location,
                IReverseGeocodeConstraints constraints) throws MapMarkerException, MapMarkerFatalException {
            fail();
            return super.reverseGeocode(country, location, constraints);
        }

        // A null failure, or an exception of any other type, falls through both checks.
        private void fail() throws MapMarkerException, MapMarkerFatalException {
            if (failure instanceof MapMarkerException)
                throw (MapMarkerException) failure;
            if (failure instanceof MapMarkerFatalException)
                throw (MapMarkerFatalException) failure;
        }
    };

    @Before
    public void initialize() throws Exception {
        // Two MAIN ST segments in Springfield with the ranges 1-99 and 2-98, whose coordinates
        // differ by 0.0001 degree (about 11 meters of latitude). A reverse search from 39.8,-89.64
        // within 50 meters therefore finds both.
        String dictionary = TestFiles.dictionary(temp.newFolder("usa"), "USA test dictionary: two segments", "USA",
                "1|99|MAIN ST|SPRINGFIELD|IL|62701|39.80000|-89.64000",
                "2|98|MAIN ST|SPRINGFIELD|IL|62701|39.80010|-89.64010").getPath();
        HashMap<String, List<DictionaryPath>> dictionaries = new HashMap<String, List<DictionaryPath>>();
        dictionaries.put("USA", Arrays.asList(new DictionaryPath("USA", "Streets", dictionary)));
        // Only USA is configured, with DefaultGeocoderConverter as the converter class and no
        // extra settings.
        geocoder.init(dictionaries, DefaultGeocoderConverter.class, new HashMap<String, String>());
    }

    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static final HashMap<String, String> FORWARD = map("GeocodeLevel", "StreetAddress");

    /**
     * Searches a 50-meter radius with zero offsets; only KeepMultimatch and MaxCandidates vary
     * between calls.
     */
    private static HashMap<String, String> reverseOptions(String keepMultimatch, String maxCandidates) {
        return map("SearchDistance", "50", "SearchDistanceUnits", "m", "OffsetFromStreet", "0", "OffsetFromCorner", "0",
                "KeepMultimatch", keepMultimatch, "MaxCandidates", maxCandidates);
    }

    private static final HashMap<String, String> POINT = map("Country", "USA", "Latitude", "39.8", "Longitude", "-89.64");

    @Test
    public void countryNotConfiguredOrUnknown() throws Exception {
        // A country that is not configured, one that is unknown, and null all give the same
        // status. The description for null reads "country: null ...", from string concatenation.
        for (String country : new String[] { "Canada", "Atlantis", null }) {
            HashMap<String, Object> record = geocoder.geocode(FORWARD, map("Country", country, "AddressLine1", "1 Main St"))[0];
            assertEquals("Non-existing country", record.get("Status.Code"));
            assertEquals("country: " + country + " is not configured or invalid.", record.get("Status.Description"));
        }
    }

    @Test
    public void invalidCoordinates() throws Exception {
        // A latitude that is not a number is expected to give a status record, not an exception.
        HashMap<String, Object> record = geocoder.reverseGeocode(reverseOptions("Y", "5"),
                map("Country", "USA", "Latitude", "north", "Longitude", "-89.64"))[0];
        assertEquals("Invalid Longitude/Lattitude value.", record.get("Status.Code"));
    }

    @Test
    public void noMatchKeepsTheParsedInput() throws Exception {
        // The name "United States" is resolved to USA. House number 100 lies outside both ranges
        // 1-99 and 2-98, so nothing matches, yet the parsed input is returned with the double
        // space collapsed.
        HashMap<String, Object>[] records = geocoder.geocode(FORWARD,
                map("Country", "United States", "AddressLine1", "100  Main St", "City", "Springfield"));
        assertEquals(1, records.length);
        assertEquals("No Match Found", records[0].get("Status.Code"));
        assertEquals("100", records[0].get("HouseNumber.Input"));
        assertEquals("100 MAIN ST", records[0].get("FormattedInputStreet.Input"));
    }

    @Test
    public void multipleMatchesWithoutKeepMultimatch() throws Exception {
        // KeepMultimatch=N with two segments in range gives "Multiple Matches Found". With Y and
        // MaxCandidates 1, a single record comes back for the segment starting at 1, and with an
        // empty MaxCandidates both come back.
        assertEquals("Multiple Matches Found", geocoder.reverseGeocode(reverseOptions("N", ""), POINT)[0].get("Status.Code"));
        HashMap<String, Object>[] records = geocoder.reverseGeocode(reverseOptions("Y", "1"), POINT);
        assertEquals(1, records.length);
        assertEquals("1", records[0].get("HouseNumber"));
        assertEquals(2, geocoder.reverseGeocode(reverseOptions("Y", ""), POINT).length);
    }

    @Test
    public void engineErrorsAsStatusRecords() throws Exception {
        HashMap<String, String> address = map("Country", "USA", "AddressLine1", "1 Main St");
        // Each failure set below is thrown by the hooks on the next call; the expected description
        // joins the exception type and its cause.
        failure = new MapMarkerException("bad input", new ParserException("unparsable"));
        assertEquals("MapMarkerException: " + failure.getCause(), geocoder.geocode(FORWARD, address)[0].get("Status.Description"));

        // The message text itself, with its {0} placeholder, is expected to select this status.
        failure = new MapMarkerException("Unsupported geocode type: {0}");
        assertEquals("Country does not support selected geocoding type.", geocoder.geocode(FORWARD, address)[0].get("Status.Code"));

        // The data-manager failure is nested two causes deep, and the expected description ends
        // with "check country.".
        failure = new MapMarkerException("no data", new GeocodableAddressCreationException("no address",
                new MMJEDataManagerInitializationException("no dictionary")));
        assertTrue(((String) geocoder.geocode(FORWARD, address)[0].get("Status.Description")).endsWith("check country."));

        // The same exception gives a status record for reverse geocoding, but makes forward
        // geocoding throw GeocoderException.
        failure = new MapMarkerException("Country does not support reverse geocoding", new MapMarkerInternalException("x"));
        assertEquals("Country does not support reverse geocoding",
                geocoder.reverseGeocode(reverseOptions("Y", "1"), POINT)[0].get("Status.Code"));
        try {
            geocoder.geocode(FORWARD, address);
            fail();
        } catch (GeocoderException expected) {
        }

        // A fatal engine failure likewise gives a status record from the cause for reverse
        // geocoding and an exception for forward geocoding.
        failure = new MapMarkerFatalException("down", new IllegalStateException("engine"));
        assertEquals("MapMarkerFatalException: java.lang.IllegalStateException: engine",
                geocoder.reverseGeocode(reverseOptions("Y", "1"), POINT)[0].get("Status.Description"));
        try {
            geocoder.geocode(FORWARD, address);
            fail();
        } catch (GeocoderException expected) {
        }
    }
}
