/*
 * Checks GeocodingHelper on both database layouts: finding the lib folder from a dictionary
 * folder, reading a file out of the jar in a lib folder, and reading licence codes from a classic
 * jar's version.properties.
 */
package com.g1.component.igeocode.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.g1.component.igeocode.GeocoderException;
import com.g1.component.igeocode.TestFiles;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeocodingHelperTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void libPathOfClassicAndNewLayouts() throws Exception {
        File classic = TestFiles.classicDatabase(temp.newFolder("classic"), "CAN", "C1");
        File dictionary = TestFiles.dictionary(new File(classic, "dict"), "d", "CAN");
        // A classic database keeps its jar in lib/lib, and the result is an absolute path.
        assertEquals(new File(classic, "lib/lib").getAbsoluteFile().toPath(), GeocodingHelper.getLibPath(dictionary.toPath()));

        File fresh = TestFiles.newDatabase(temp.newFolder("new"), "USA", "5.1");
        dictionary = TestFiles.dictionary(new File(fresh, "dict"), "d", "USA");
        // A new-style database keeps its jar in lib beside metadata.json.
        assertEquals(new File(fresh, "lib").getAbsoluteFile().toPath(), GeocodingHelper.getLibPath(dictionary.toPath()));

        // a new-style dictionary needs its description file
        assertNull(GeocodingHelper.getLibPath(temp.newFolder("new", "bare").toPath()));
    }

    @Test
    public void readFileFromJar() throws Exception {
        File lib = TestFiles.newDatabase(temp.newFolder("db"), "USA", "5.1", "a/b.txt", "hello");
        lib = new File(lib, "lib");
        // Reads the entry text back from the spectrum jar the database builder wrote.
        try (InputStream in = GeocodingHelper.readFileFromJar("a/b.txt", lib.getPath())) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A missing entry gives null, but a lib folder with no jar throws a GeocoderException.
        assertNull(GeocodingHelper.readFileFromJar("missing.txt", lib.getPath()));
        try {
            GeocodingHelper.readFileFromJar("a/b.txt", temp.newFolder("empty").getPath());
            fail();
        } catch (GeocoderException expected) {
        }
    }

    @Test
    public void licenceCodesFromVersionProperties() throws Exception {
        // "A1, B2,,C3" yields A1, B2, C3: codes are trimmed, empty ones dropped, and the list is
        // keyed by the country code.
        File db = TestFiles.classicDatabase(temp.newFolder("db"), "CAN", "A1, B2,,C3");
        Path dictionary = TestFiles.dictionary(new File(db, "dict"), "d", "CAN").toPath();
        assertEquals(Collections.singletonMap("CAN", Arrays.asList("A1", "B2", "C3")),
                GeocodingHelper.loadLicenseFromClassicJar(dictionary));

        // Rewrites the jar with a blank code, so no code is left and the message names the
        // dictionary path.
        TestFiles.classicDatabase(db, "CAN", " ");
        try {
            GeocodingHelper.loadLicenseFromClassicJar(dictionary);
            fail();
        } catch (GeocoderException e) {
            assertEquals("No license code found for: " + dictionary, e.getMessage());
        }
    }
}
