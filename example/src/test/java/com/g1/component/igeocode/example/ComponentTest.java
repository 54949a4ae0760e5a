/*
 * Tests the geocoding component end to end. A class-level setup builds a new-style USA database,
 * whose streets dictionary also lists PRI, and a classic CAN database in a temporary folder. It
 * records their dictionary paths in one Properties object and starts one shared RemoteGeocoder
 * from it. The tests run forward and reverse geocoding with the shared FORWARD and REVERSE option
 * maps, read dictionary and version information, run both stages in memory under a licence that
 * refuses every code, and drive the dictionary manager through an in-memory resource manager.
 * Tests that dispose a geocoder or break its reload start their own, so the shared one stays
 * usable whatever order the tests run in.
 */
package com.g1.component.igeocode.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.component.igeocode.DictionaryInfo;
import com.g1.component.igeocode.DictionaryPath;
import com.g1.component.igeocode.GeocoderException;
import com.g1.component.igeocode.InternationalGeocoderStage;
import com.g1.component.igeocode.RemoteGeocoder;
import com.g1.component.igeocode.ReverseGeocodeStage;
import com.g1.component.igeocode.TestFiles;
import com.g1.component.igeocode.invoker.GeocodeAddressDatabase;
import com.g1.component.igeocode.invoker.GeocodeAddressDatabaseEx;
import com.g1.component.igeocode.invoker.GeocodeAddressDatabaseInfo;
import com.g1.component.igeocode.invoker.GeocodeAddressDatabases;
import com.g1.component.igeocode.invoker.GeocodeDictionaryManagerImpl;
import com.g1.dcg.component.resource.InMemoryResourceManager;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.DynamicStage;
import com.g1.dcg.stage.InMemoryStageContext;
import com.g1.dcg.stage.License;
import com.g1.dcg.stage.RefusingLicense;
import com.g1.dcg.stage.metadata.Field;
import com.g1.dcg.stage.metadata.Option;
import com.g1.dcg.stage.metadata.Port;
import com.g1.dcg.stage.metadata.StageInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The component's calls, through RemoteGeocoder, its class loader, MapMarkerGeocoder and the engine
 * stand-in, on a database of USA (new-style, also serving PRI) and CAN (classic), with the modules
 * folder shipped under modules/.
 */
public class ComponentTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    /**
     * Shared with the tests: dictionaries() and the manager test read the CAN and USA dictionary
     * paths back from it.
     */
    private static Properties database = new Properties();
    /**
     * Started once for the whole class; no test disposes or reloads it in a way that leaves it
     * unusable for the others.
     */
    private static RemoteGeocoder geocoder;

    @BeforeClass
    public static void startOnADatabase() throws Exception {
        // The XML placed in the USA database declares a single output field, Latitude, which
        // startAndDispose expects as the first output field.
        File usa = TestFiles.newDatabase(temp.newFolder("usa"), "USA", "5.1", "com/g1/component/igeocode/mapmarker/OutputFields.xml",
                "<f><outputPort><field><name>Latitude</name></field></outputPort></f>");
        // Springfield rows 100-198 and 101-199 differ by 0.0001 degrees of latitude and 0.0002 of
        // longitude; the forward, centroid and reverse expectations below are all derived from
        // these two rows.
        File streets = TestFiles.dictionary(new File(usa, "streets"), "USA streets dictionary: Springfield", "USA,PRI",
                "100|198|MAIN ST|SPRINGFIELD|IL|62701|39.80100|-89.64400",
                "101|199|MAIN ST|SPRINGFIELD|IL|62701|39.80110|-89.64420",
                "1|99|CALLE SOL|SAN JUAN|PR|00901|18.46500|-66.11700");
        // The test expects this extra field to show up as the output field "USA.RoadClass", after
        // Latitude.
        TestFiles.write(new File(streets, "fields.cnf"), "ADDITIONALFIELD1=mm.road_class\n");
        // The licence codes are given as one string, "C1, C2"; startAndDispose expects both codes
        // in the CAN licence list.
        File can = TestFiles.classicDatabase(temp.newFolder("can"), "CAN", "C1, C2");
        File ottawa = TestFiles.dictionary(new File(can, "streets"), "CAN streets dictionary: Ottawa", "CAN",
                "1|99|BANK ST|OTTAWA|ON|K1P 5N2|45.41900|-75.69900");
        // Keys are numbered per country (COUNTRY_CODE1, COUNTRY_CODE2) and per dictionary
        // (USA_DICTIONARY_PATH1); only the USA dictionary is given a display name here.
        database.setProperty("resource.name", "TestDB");
        database.setProperty("COUNTRY_CODE1", "USA");
        database.setProperty("USA_DICTIONARY_PATH1", streets.getPath());
        database.setProperty("USA_DICTIONARY_PATH_NAME1", "Streets");
        database.setProperty("COUNTRY_CODE2", "CAN");
        database.setProperty("CAN_DICTIONARY_PATH1", ottawa.getPath());
        geocoder = Example.start(database);
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static final HashMap<String, String> FORWARD = map("GeocodeLevel", "StreetAddress", "FallbackToPostal", "Y",
            "KeepMultimatch", "Y", "MaxCandidates", "5");
    /**
     * Searches within 100 ft. reverseGeocoding changes KeepMultimatch in this shared map and puts
     * it back in a finally block.
     */
    private static final HashMap<String, String> REVERSE = map("SearchDistance", "100", "SearchDistanceUnits", "ft",
            "OffsetFromStreet", "0", "OffsetFromCorner", "0", "KeepMultimatch", "Y", "MaxCandidates", "5");

    /**
     * Each element must be an Option or a Field; any other type fails with a ClassCastException.
     */
    private static List<String> names(List<?> options) {
        List<String> names = new ArrayList<String>();
        for (Object each : options) {
            names.add(each instanceof Option ? ((Option) each).getName() : ((Field) each).getName());
        }
        return names;
    }

    @Test
    public void startAndDispose() throws Exception {
        // Uses its own geocoder, because the dispose call at the end of this test would otherwise
        // break the shared one.
        RemoteGeocoder started = Example.start(database);
        List<String> options = names(started.getOptions());
        assertTrue(options.containsAll(Arrays.asList("USA.GeocodeLevel", "CAN.MaxRanges")));
        // Half of all option names start with "USA."; with USA and CAN configured, each country
        // contributes the same number of options.
        assertEquals(options.size(), 2 * options.stream().filter(name -> name.startsWith("USA.")).count());
        assertTrue(names(started.getReverseGeocodeOptions()).contains("CAN.SearchDistanceUnits"));
        assertEquals(Arrays.asList("Latitude", "USA.RoadClass"), names(started.getOutputFields()));
        assertEquals(Collections.singleton("USA-1"), started.getInternalLicense().get("USA").getLicenseList());
        assertTrue(started.getInternalLicense().get("CAN").getLicenseList().containsAll(Arrays.asList("C1", "C2")));

        started.dispose();
        // After dispose, geocode still returns a row rather than throwing, and its status reports
        // that initialization failed.
        assertEquals("Unable to initialize Geocoder", started.geocode(FORWARD, map("Country", "USA"))[0].get("Status.Code"));
    }

    @Test
    public void forwardGeocoding() throws Exception {
        // The country is given by its full name rather than a code; 150 is even, and its latitude
        // 39.801 is that of the 100-198 row.
        Map<?, ?> springfield = geocoder.geocode(FORWARD,
                map("AddressLine1", "150 Main St", "City", "Springfield", "Country", "United States"))[0];
        assertEquals("39.801", springfield.get("Latitude"));
        assertEquals("-89.644", springfield.get("Longitude"));
        assertEquals("E", springfield.get("HouseNumberParity"));

        // a sub-territory, served by the USA's data, and a country found by postal code and state
        assertEquals("PRI", geocoder.geocode(FORWARD, map("AddressLine1", "7 Calle Sol", "Country", "Puerto Rico"))[0].get("Country"));
        // No country is given, so the match comes from postal code 62701 and state IL. Match code
        // Z and latitude 39.80105, the midpoint of 39.80100 and 39.80110, show a postal centroid
        // taken over both Springfield rows.
        Map<?, ?> centroid = geocoder.geocode(FORWARD, map("AddressLine1", "9 Elm St", "PostalCode", "62701", "StateProvince", "IL"))[0];
        assertEquals("Z", centroid.get("Geocoder.MatchCode"));
        assertEquals(39.80105, Double.parseDouble((String) centroid.get("Latitude")), 1e-9);

        // CAN has only Bank St, so Elm St finds nothing; Japan has no database configured at all.
        assertEquals("No Match Found", geocoder.geocode(FORWARD, map("AddressLine1", "9 Elm St", "Country", "CAN"))[0].get("Status.Code"));
        assertEquals("Non-existing country", geocoder.geocode(FORWARD, map("Country", "Japan"))[0].get("Status.Code"));
    }

    @Test
    public void reverseGeocoding() throws Exception {
        // The point is exactly the 101-199 row, so that row comes first at distance 0. The other
        // row is 0.0001 degrees of latitude away (about 11.1 m) and 0.0002 degrees of longitude
        // away (about 17.1 m at 39.8 degrees north), about 20.39 m in total, which is 66.88 ft.
        Map<?, ?>[] found = geocoder.reverseGeocode(REVERSE, map("Latitude", "39.8011", "Longitude", "-89.6442", "Country", "USA"));
        assertEquals(2, found.length);
        assertEquals("101", found[0].get("HouseNumber"));
        assertEquals(0.0, Double.parseDouble((String) found[0].get("Distance")), 1e-6);
        assertEquals(66.88, Double.parseDouble((String) found[1].get("Distance")), 0.05);
        assertEquals("39.801", found[1].get("Latitude"));

        // With KeepMultimatch set to N, the two candidates give a single status row instead; the
        // finally block restores the shared map for the other tests.
        REVERSE.put("KeepMultimatch", "N");
        try {
            assertEquals("Multiple Matches Found", geocoder.reverseGeocode(REVERSE,
                    map("Latitude", "39.8011", "Longitude", "-89.6442", "Country", "USA"))[0].get("Status.Code"));
        } finally {
            REVERSE.put("KeepMultimatch", "Y");
        }
        // An empty latitude gives a status row; the expected text, with its spelling, is the exact
        // status string.
        assertEquals("Invalid Longitude/Lattitude value.", geocoder.reverseGeocode(REVERSE,
                map("Latitude", "", "Longitude", "-89.6442", "Country", "USA"))[0].get("Status.Code"));

        // without units, the search distance and the distances found are in meters
        HashMap<String, String> inMeters = new HashMap<String, String>(REVERSE);
        // Removing the units switches to meters, so the second distance computed above is expected
        // as 20.39.
        inMeters.remove("SearchDistanceUnits");
        assertEquals(20.39, Double.parseDouble((String) geocoder.reverseGeocode(inMeters,
                map("Latitude", "39.8011", "Longitude", "-89.6442", "Country", "USA"))[1].get("Distance")), 0.05);
    }

    @Test
    public void dictionaries() throws Exception {
        // One dictionary per configured country.
        DictionaryInfo[] infos = geocoder.getDictionaryInfos();
        assertEquals(2, infos.length);
        // The update returns only the dictionary it names: its description comes from the
        // dictionary folder and its name from the DictionaryPath.
        DictionaryInfo[] updated = geocoder.updateDictionaryInfos(new DictionaryPath[] {
                new DictionaryPath("CAN", "Ottawa", database.getProperty("CAN_DICTIONARY_PATH1")) });
        assertEquals(1, updated.length);
        assertEquals("CAN streets dictionary: Ottawa", updated[0].getDescription());
        assertEquals("Ottawa", updated[0].getName());

        // an update with a path that is not there keeps the dictionaries
        try {
            // A path that does not exist throws a GeocoderException, and the count of 2 checked
            // afterwards shows the old dictionaries still in place.
            geocoder.updateDictionaryInfos(new DictionaryPath[] { new DictionaryPath("CAN", "Gone", "/no/such/path") });
            fail();
        } catch (GeocoderException expected) {
        }
        assertEquals(2, geocoder.getDictionaryInfos().length);

        // a reload whose init fails leaves no half-built geocoder behind
        File moved = TestFiles.dictionary(new File(TestFiles.classicDatabase(temp.newFolder("moved"), "CAN", "C1"), "streets"),
                "CAN streets dictionary: Ottawa", "CAN", "1|99|BANK ST|OTTAWA|ON|K1P 5N2|45.41900|-75.69900");
        // A separate geocoder on its own CAN copy, so that the failing reload below cannot break
        // the shared geocoder.
        Properties movedDatabase = new Properties();
        movedDatabase.setProperty("COUNTRY_CODE1", "CAN");
        movedDatabase.setProperty("CAN_DICTIONARY_PATH1", moved.getPath());
        RemoteGeocoder started = Example.start(movedDatabase);
        // Deleting this file from the copied dictionary makes the reload fail; the test then
        // expects a GeocoderException and no dictionaries left.
        new File(moved, "dictionarydesc.properties").delete();
        try {
            started.updateDictionaryInfos(new DictionaryPath[] {
                    new DictionaryPath("CAN", "Ottawa", database.getProperty("CAN_DICTIONARY_PATH1")) });
            fail();
        } catch (GeocoderException expected) {
        }
        assertEquals(0, started.getDictionaryInfos().length);
    }

    @Test
    public void versionInformation() {
        List<String> attributes = new ArrayList<String>();
        // Each attribute is a name and value pair, joined here as "name=value" so the whole list
        // can be checked with containsAll.
        for (String[] attribute : geocoder.getVersionInfo().getAttributes()) {
            attributes.add(attribute[0] + "=" + attribute[1]);
        }
        assertTrue(attributes.containsAll(Arrays.asList("USA=5.1.0 (USA)", "CAN=5.1.0 (CAN)", "API Version=5.1.0",
                "Streets Database=Springfield", "Streets Database=Ottawa")));
    }

    /**
     * Adds one output port before updateInterface, so the stage can fill in that port's schema
     * fields. The same row goes in twice, with its keys as the input field names. RefusingLicense
     * makes every licence check fail, so each row comes back as a licence status row.
     */
    private static List<DataMap> execute(DynamicStage stage, StageInterface stageInterface, Map<String, String> row)
            throws Exception {
        stageInterface.getOutputPorts().add(new Port());
        stage.updateInterface(stageInterface);
        InMemoryStageContext context = new InMemoryStageContext(new HashMap<String, String>(),
                new ArrayList<String>(row.keySet()), Arrays.asList(row, row));
        context.putInterface(License.class, new RefusingLicense());
        context.putInterface(DataMapFactory.class, new DataMapFactory());
        stage.execute(context);
        return context.getOutput();
    }

    @Test
    public void geocodeStageAnswersTheLicenceRefusal() throws Exception {
        InternationalGeocoderStage stage = new InternationalGeocoderStage();
        stage.setGeocoder(geocoder);
        StageInterface stageInterface = new StageInterface();
        // The lower-case country "usa" is still matched to the USA options and licence.
        List<DataMap> rows = execute(stage, stageInterface, map("AddressLine1", "150 Main St", "Country", "usa"));
        assertTrue(names(stageInterface.getOptions()).contains("USA.FallbackToPostal"));
        assertEquals(Arrays.asList("Latitude", "USA.RoadClass"), names(stageInterface.getOutputPorts().get(0).getSchema().getFields()));
        assertEquals(2, rows.size());
        // The description is the licence refusal message for the forward code IIG, followed by the
        // country code; this is checked on the second row of the two.
        assertEquals("No license for code IIG. For country code USA", rows.get(1).get("Status.Description"));
    }

    @Test
    public void reverseStageAnswersTheLicenceRefusal() throws Exception {
        ReverseGeocodeStage stage = new ReverseGeocodeStage();
        stage.setGeocoder(geocoder);
        StageInterface stageInterface = new StageInterface();
        List<DataMap> rows = execute(stage, stageInterface, map("Latitude", "39.8", "Longitude", "-89.6", "Country", "CAN"));
        assertTrue(names(stageInterface.getOptions()).contains("CAN.SearchDistance"));
        // The reverse stage reports its own code, IRG, with the country of the row.
        assertEquals("No license for code IRG. For country code CAN", rows.get(0).get("Status.Description"));
    }

    @Test
    public void databaseManagerAnswersFromTheGeocoderElseTheProperties() throws Exception {
        InMemoryResourceManager resources = new InMemoryResourceManager();
        GeocodeDictionaryManagerImpl manager = new GeocodeDictionaryManagerImpl();
        manager.setResourceManager(resources);
        GeocodeAddressDatabases databases = new GeocodeAddressDatabases();
        databases.setName("TestDB");
        databases.setAddressDatabases(Arrays.asList(new GeocodeAddressDatabase("USA", Arrays.asList(
                new GeocodeAddressDatabaseInfo("Streets", database.getProperty("USA_DICTIONARY_PATH1"))))));
        // Registering TestDB must create that resource in the resource manager, because it is
        // fetched by name in the lines below.
        manager.registerDBProperties(databases);

        GeocodeAddressDatabaseEx usa = manager.getDBProperties("TestDB").getAddressDatabasesEx()[0];
        // With only the registered properties to go on, the dictionary has no description.
        assertNull(usa.getDictionaryInfos().get(0).getDescription());
        // Once a geocoder is attached to the resource under "geocoder", the manager answers from
        // it instead. It then reports both USA and CAN, although only USA was registered, with
        // descriptions filled in.
        resources.get("TestDB").put("geocoder", geocoder);
        GeocodeAddressDatabaseEx[] fromGeocoder = manager.getDBProperties("TestDB").getAddressDatabasesEx();
        assertEquals(2, fromGeocoder.length);
        assertNotNull(fromGeocoder[0].getDictionaryInfos().get(0).getDescription());

        // Unregistering the only database leaves no names at all.
        manager.unregisterDBProperties("TestDB");
        assertEquals(0, manager.getAllDBNames().length);
    }
}
