/*
 * Checks GeocodeDictionaryManagerImpl: registering, updating, listing and unregistering named
 * database groups against an in-memory resource store, and reading country info from new-style and
 * classic dictionary folders.
 */
package com.g1.component.igeocode.invoker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.g1.component.igeocode.GeocoderException;
import com.g1.component.igeocode.TestFiles;
import com.g1.dcg.component.resource.InMemoryResourceManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeocodeDictionaryManagerImplTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Takes name/path pairs, so an odd trailing element is dropped, and places every pair under
     * one "USA" country entry.
     */
    private static GeocodeAddressDatabases databases(String name, String... namesAndPaths) {
        GeocodeAddressDatabaseInfo[] infos = new GeocodeAddressDatabaseInfo[namesAndPaths.length / 2];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new GeocodeAddressDatabaseInfo(namesAndPaths[2 * i], namesAndPaths[2 * i + 1]);
        }
        GeocodeAddressDatabases databases = new GeocodeAddressDatabases();
        databases.setName(name);
        databases.setAddressDatabases(Arrays.asList(new GeocodeAddressDatabase("USA", Arrays.asList(infos))));
        return databases;
    }

    @Test
    public void registerGetUpdateUnregister() throws Exception {
        GeocodeDictionaryManagerImpl manager = new GeocodeDictionaryManagerImpl();
        // The manager stores registrations through this resource manager, so it is set before any
        // register call.
        manager.setResourceManager(new InMemoryResourceManager());
        manager.registerDBProperties(databases("db", "A", "/a"));
        try {
            // Registering a name that is already registered throws a GeocoderException.
            manager.registerDBProperties(databases("db", "A", "/a"));
            fail();
        } catch (GeocoderException expected) {
        }
        // Updating replaces the group's contents under the same name, so the name list still holds
        // only "db".
        manager.updateDBProperties(databases("db", "A", "/a", "B", "/b"));
        assertArrayEquals(new String[] { "db" }, manager.getAllDBNames());

        // The second database "B" comes back with index 2, as indexes count from 1.
        GeocodeAddressDatabaseEx usa = manager.getDBProperties("db").getAddressDatabasesEx()[0];
        assertEquals("USA", usa.getCountryCode());
        assertEquals(2, usa.getDictionaryInfos().get(1).getIndex());
        assertEquals("B", usa.getDictionaryInfos().get(1).getName());
        assertEquals("/b", usa.getDictionaryInfos().get(1).getPath());
        assertEquals(1, manager.getAllDBProperties().size());

        manager.unregisterDBProperties("db");
        assertEquals(0, manager.getAllDBNames().length);
        try {
            // After unregistering, reading the name throws rather than returning null.
            manager.getDBProperties("db");
            fail();
        } catch (GeocoderException expected) {
        }
    }

    @Test
    public void countryInfoOfNewAndClassicDatabases() throws Exception {
        GeocodeDictionaryManagerImpl manager = new GeocodeDictionaryManagerImpl();
        File fresh = TestFiles.newDatabase(temp.newFolder("new"), "USA", "5.1");
        // The dictionary serves "USA,PRI", and the country info reports "USA" with user
        // dictionaries supported ("Y").
        CountryInfo info = manager.getCountryInfo(TestFiles.dictionary(new File(fresh, "d"), "d", "USA,PRI").getPath());
        assertEquals("USA", info.getCountryCode());
        assertEquals("Y", info.getIsUserDicSupported());

        File classic = TestFiles.classicDatabase(temp.newFolder("classic"), "CAN", "C1");
        // A classic database reports its country from the jar's version.properties and "N" for
        // user dictionaries.
        info = manager.getCountryInfo(TestFiles.dictionary(new File(classic, "d"), "d", "CAN").getPath());
        assertEquals("CAN", info.getCountryCode());
        assertEquals("N", info.getIsUserDicSupported());

        // A folder with no database layout gives null, while a blank path or a missing folder
        // throws.
        assertNull(manager.getCountryInfo(temp.newFolder("nolib").getPath()));
        for (String bad : new String[] { " ", new File(temp.getRoot(), "missing").getPath() }) {
            try {
                manager.getCountryInfo(bad);
                fail();
            } catch (GeocoderException expected) {
            }
        }
    }
}
