package com.g1.component.igeocode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Writes the files, jars and databases that tests need.
 */
public class TestFiles {

    public static File write(File file, String text) throws IOException {
        // Creates missing parent folders and writes UTF-8, replacing any existing file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A jar with an optional manifest and entries given as name, text, name, text...
     */
    public static File jar(File file, Manifest manifest, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        // A null manifest gives a jar with no manifest, which MMClassLoader reports as version
        // "0".
        try (JarOutputStream out = manifest == null ? new JarOutputStream(new FileOutputStream(file))
                : new JarOutputStream(new FileOutputStream(file), manifest)) {
            // Entries must come in pairs: an odd count throws ArrayIndexOutOfBoundsException after
            // the last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new JarEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /**
     * A dictionary folder of a database: its description, the countries it serves and its street
     * segments, low|high|street|city|state|postcode|latitude|longitude.
     */
    public static File dictionary(File folder, String description, String supportedCountries, String... segments)
            throws IOException {
        write(new File(folder, "dictionarydesc.properties"),
                "description=" + description + "\nsupportedCountries=" + supportedCountries + "\n");
        // One segment per line, ending in a newline; no segments gives a file holding only "\n".
        write(new File(folder, "addresses.txt"), String.join("\n", segments) + "\n");
        return folder;
    }

    /**
     * A new-style database: metadata.json with the API version and licence codes, and lib/ holding
     * its spectrum jar with the given entries.
     */
    public static File newDatabase(File folder, String country, String apiVersion, String... jarEntries)
            throws IOException {
        // The licence code is the country followed by "-1", e.g. "USA-1".
        write(new File(folder, "metadata.json"), "{\"countries\":[\"" + country + "\"],\"licenseCodes\":[\"" + country
                + "-1\"],\"ext\":{\"apiVersion\":\"" + apiVersion + "\"}}");
        // The jar sits directly in lib/, whereas the classic layout uses lib/lib/.
        jar(new File(folder, "lib/spectrum-" + country + ".jar"), null, jarEntries);
        return folder;
    }

    /**
     * A classic database: lib/lib holding its spectrum jar with version.properties.
     */
    public static File classicDatabase(File folder, String country, String licenseCodes) throws IOException {
        // licenseCodes is written as given, so tests can pass spaces and empty items between
        // commas.
        jar(new File(folder, "lib/lib/spectrum-" + country + ".jar"), null, "version.properties",
                "country.code=" + country + "\ndata.license.code=" + licenseCodes + "\n");
        return folder;
    }
}
