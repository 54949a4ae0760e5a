/*
 * Checks the MMClassLoader version helpers: comparing dotted versions, reading a version from the
 * first jar's manifest or from metadata.json, and choosing the jars of the highest library among
 * several dictionaries.
 */
package com.g1.component.igeocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MMClassLoaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void compareVersionsIsTrueOnlyWhenTheFirstIsLower() {
        // Components compare as numbers, not text, so 5.2 is lower than 5.10.
        assertTrue(MMClassLoader.compareVersions("5.2", "5.10"));
        assertTrue(MMClassLoader.compareVersions("4.8-1", "4.8.2"));
        assertFalse(MMClassLoader.compareVersions("5.10", "5.2"));
        // A shorter version that is a prefix of the other does not count as lower.
        assertFalse(MMClassLoader.compareVersions("1.2", "1.2.5"));
        // "1.2" is not lower than "1-2"; a null first version is never lower.
        assertFalse(MMClassLoader.compareVersions("1.2", "1-2"));
        assertFalse(MMClassLoader.compareVersions(null, "1.0"));
    }

    @Test
    public void versionFromManifestPrefersSpecificationVersion() throws Exception {
        // Creates temp/lib/lib, which holds no jar yet, so no version is found and null comes
        // back.
        File dir = temp.newFolder("lib", "lib");
        assertNull(MMClassLoader.getCurrentVersion(dir, false));
        TestFiles.jar(new File(dir, "mmj.jar"), manifest("4.8.1.51", "9.9"));
        assertEquals("4.8.1.51", MMClassLoader.getCurrentVersion(dir, false));
        TestFiles.jar(new File(dir, "mmj.jar"), manifest(null, "4.8.2.57"));
        assertEquals("4.8.2.57", MMClassLoader.getCurrentVersion(dir, false));
        // A jar with no manifest gives "0" rather than null.
        TestFiles.jar(new File(dir, "mmj.jar"), null);
        assertEquals("0", MMClassLoader.getCurrentVersion(dir, false));
    }

    @Test
    public void versionFromMetadataPrefersApiVersion() throws Exception {
        File db = temp.newFolder("db");
        TestFiles.write(new File(db, "metadata.json"), "{\"ext\":{\"apiVersion\":\"5.1\",\"engineVersion\":\"9\"}}");
        // With the flag true, the version comes from metadata.json in the parent of the lib
        // folder, so the lib folder itself need not exist.
        assertEquals("5.1", MMClassLoader.getCurrentVersion(new File(db, "lib"), true));
        TestFiles.write(new File(db, "metadata.json"), "{\"ext\":{\"engineVersion\":\"9\"}}");
        // Without apiVersion the reader falls back to engineVersion.
        assertEquals("9", MMClassLoader.getCurrentVersion(new File(db, "lib"), true));
    }

    @Test
    public void addMMjarsKeepsTheHigherLibrary() throws Exception {
        File low = TestFiles.newDatabase(temp.newFolder("low"), "USA", "4.8.1.51");
        TestFiles.dictionary(new File(low, "dict"), "low", "USA");
        File high = TestFiles.newDatabase(temp.newFolder("high"), "CAN", "5.1");
        TestFiles.dictionary(new File(high, "dict"), "high", "CAN");

        List<URL> urls = new ArrayList<URL>();
        String version = MMClassLoader.addMMjars(new String[] { new File(low, "dict").getPath(),
                new File(high, "dict").getPath() }, urls, new HashMap<String, String>());

        assertEquals("5.1", version);
        assertEquals(1, urls.size());
        assertTrue(urls.get(0).toString().endsWith("high/lib/spectrum-CAN.jar"));
        // No dictionaries gives a null version.
        assertNull(MMClassLoader.addMMjars(new String[0], urls, new HashMap<String, String>()));
    }

    /**
     * Builds a manifest with Implementation-Version always set and Specification-Version only when
     * given.
     */
    private static Manifest manifest(String specification, String implementation) {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (specification != null)
            manifest.getMainAttributes().put(Attributes.Name.SPECIFICATION_VERSION, specification);
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, implementation);
        return manifest;
    }
}
