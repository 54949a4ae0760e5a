package com.g1.component.igeocode.invoker;

import com.g1.component.igeocode.DictionaryPath;
import com.g1.component.igeocode.GeoCodingOptions;
import com.g1.component.igeocode.GeocoderException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers that locate a dictionary's lib directory, read entries from the spectrum jar
 * inside it and collect license codes keyed by country code.
 */
public class GeocodingHelper {
    /**
     * The logger is registered under GeoCodingOptions, so its output appears under that category.
     */
    static final Log log = LogFactory.getLog(GeoCodingOptions.class);

    /**
     * Base name of the dictionary description file.
     */
    private static final String DICTIONARY_DESC = "dictionarydesc";

    /**
     * Method to read any file from jar file path Example: Path LibPath:
     * </your/app/folder/spectrum-GBR.jar> and you want to read the "metadata.json" file from the jar
     * 
     * @param relativeFilePath
     *            : The file path relative path found in jar [for metadata.json - use metadata.json as filepath]
     * @param libPath
     *            : The libPath should contain spectrum-<countrycode>.jar reside in it
     * @return InputStream - Returns inputstream for given file found in jar file
     * @throws GeocoderException
     */
    public static InputStream readFileFromJar(String relativeFilePath, String libPath) throws GeocoderException {
        InputStream inputStream = null;
        if (libPath == null) {
            return null;
        }

        File path = new File(libPath);
        if (path.exists()) {
            SpectrumFileFilter spectrumFileFilter = new SpectrumFileFilter();
            String[] jarFileNames = path.list(spectrumFileFilter);

            JarFile jarFile = null;
            // Only the first name the filter returns is checked; directory listing order is not
            // guaranteed, so with several matches any one of them may be used.
            if ((jarFileNames == null) || (jarFileNames.length == 0) || !jarFileNames[0].endsWith("jar")) {
                throw new GeocoderException("Invalid database path. " + path.getAbsoluteFile()
                        + " doesn't contain spectrum-<countrycode>.jar file.");
            }

            try {
                // The directory is joined with "/" by hand, so libPath itself needs no trailing
                // separator.
                jarFile = new JarFile(path + "/" + jarFileNames[0]);
                JarEntry entry = jarFile.getJarEntry(relativeFilePath);
                if (entry != null) {
                    // The entry is read whole and the jar closed, so the caller's stream holds no
                    // jar open.
                    try {
                        inputStream = new ByteArrayInputStream(jarFile.getInputStream(entry).readAllBytes());
                    } finally {
                        jarFile.close();
                    }
                    return inputStream;
                }
                // When the entry is absent the jar is closed and null is returned, the same result
                // as a null or missing libPath.
                try {
                    jarFile.close();
                } catch (IOException e) {
                    // ignore
                }
            } catch (IOException e) {
                throw new GeocoderException("Not able to read the spectrum-<countrycode>.jar file from: "
                        + path.getAbsolutePath(), e);
            }
        }
        return null;
    }

    /**
     * Gets the lib path.
     *
     * @param dictionaryPath
     *            the dictionary path
     * @return the lib path
     */
    public static Path getLibPath(Path dictionaryPath) {
        Path libDir = null;
        File file = dictionaryPath.toFile();
        // This is evaluated once for the dictionary directory itself, not for each ancestor
        // visited below.
        boolean isValidData = isValidDataDirectory(file);
        if (file.exists()) {
            File parentDir = file.getAbsoluteFile().getParentFile();
            boolean libNotFound = true;
            // The walk goes from the parent of the dictionary upward to the filesystem root and
            // stops at the first usable lib directory.
            while (libNotFound) {
                String libPathName = parentDir.getAbsolutePath() + "/lib";
                File libFile = new File(libPathName);
                if (libFile.exists()) {
                    File metadataFile = new File(parentDir.getAbsolutePath() +
                            "/metadata.json");
                    // With metadata.json beside lib, jars must sit directly in lib and the
                    // dictionary must carry a description file; without it, jars are looked for in
                    // lib/lib.
                    if (metadataFile.exists()) {
                        if (foundLibJars(libFile) && isValidData) {
                            libDir = libFile.toPath();
                            libNotFound = false;
                        }
                    }
                    else if (foundLibJars(new File(libFile.getAbsolutePath() +
                            "/lib"))) {
                        libDir = Paths.get(libFile.getAbsolutePath() + "/lib");
                        libNotFound = false;
                    }
                }
                // At the root the loop returns, so it cannot run past the top of the tree.
                if (parentDir.getParentFile() == null) {
                    return libDir;
                }
                parentDir = parentDir.getParentFile();
            }
        }
        return libDir;
    }

    /**
     * Gets the properties.
     *
     * @param file
     *            the file
     * @return the properties
     */
    public static Properties getProperties(File file) {
        // Read or open failures are only logged at debug level, and an empty Properties is
        // returned.
        Properties prop = new Properties();
        InputStream input = null;

        try {
            input = new FileInputStream(file.getAbsolutePath());
            // load a properties file
            prop.load(input);

        } catch (IOException ex) {
            if (log.isDebugEnabled()) {
                log.debug(ex);
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    if (log.isDebugEnabled()) {
                        log.debug(e);
                    }
                }
            }
        }
        return prop;
    }

    /**
     * Checks if is valid data directory.
     *
     * @param file
     *            the file
     * @return true, if is valid data directory
     */
    private static boolean isValidDataDirectory(File file) {
        // Either dictionarydesc.properties or dictionarydesc.txt is enough; the .properties name
        // is tried first.
        File descriptionFile = new File(file.getAbsolutePath() + "/" + DICTIONARY_DESC +
                ".properties");
        boolean res = false;
        if (descriptionFile.exists()) {
            res = true;
        }
        else {
            descriptionFile = new File(file.getAbsolutePath() + "/" + DICTIONARY_DESC +
                    ".txt");
            res = (descriptionFile.exists());
        }
        return res;
    }

    /**
     * Found lib jars.
     *
     * @param file
     *            the file
     * @return true, if found lib jars
     */
    private static boolean foundLibJars(File file) {
        // listFiles returns null for a missing or unreadable path, such as a lib with no lib/lib
        // inside; that holds no jars.
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }
        for (File entry : files) {
            if (!entry.isDirectory()) {
                // The test is on the suffix "jar" without a dot, so any file name ending in those
                // letters counts.
                if (entry.getName().endsWith("jar")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Map<String, List<String>> loadClassicLicense(Map<String, List<DictionaryPath>> dictionaryMap) throws GeocoderException {
        Map<String, List<String>> map = new HashMap<>();
        for (String countryCode : dictionaryMap.keySet()) {
            List<DictionaryPath> dictionaryPaths = dictionaryMap.get(countryCode);
            // Codes from every dictionary path are appended under the country code its jar
            // reports, not under the map key, so duplicates can appear.
            if (dictionaryPaths != null && dictionaryPaths.size() > 0) {
                for (DictionaryPath path : dictionaryPaths) {
                    Path databasePath = Paths.get(path.getPath());
                    Map<String, List<String>> values = loadLicenseFromClassicJar(databasePath);
                    for (String key : values.keySet()) {
                        List<String> newList = map.containsKey(key) ? map.get(key) : new ArrayList<>();
                        newList.addAll(values.get(key));
                        map.put(key, newList);
                    }
                }
            }
        }
        return map;
    }


    /**
     * Loads the license codes from the version.properties of the classic jar.
     *
     * @param databasePath
     *            the databasePath
     * @return the license codes keyed by country code
     * @throws GeocoderException
     *             the geocoder exception
     */
    public static Map<String, List<String>> loadLicenseFromClassicJar(Path databasePath) throws GeocoderException {
        Map<String, List<String>> map = new HashMap<>();
        // A path that does not exist gives an empty map rather than an error.
        if (databasePath.toFile().exists()) {
            Path libPath = GeocodingHelper.getLibPath(databasePath);
            if (libPath == null) {
                throw new GeocoderException("Invalid database path: " + databasePath);
            }
            // readFileFromJar returns null when the jar has no version.properties; prop.load then
            // throws a NullPointerException, which this catch does not handle.
            try (InputStream inputStream = readFileFromJar("version.properties", libPath.toAbsolutePath().toString())) {
                Properties prop = new Properties();
                prop.load(inputStream);
                String licenseCodeValue = prop.getProperty("data.license.code");
                // Both data.license.code and country.code must be present and non-blank, or
                // loading fails.
                if (licenseCodeValue == null || licenseCodeValue.trim().length() == 0) {
                    throw new GeocoderException("No license code found for: " + databasePath);
                }
                String country = prop.getProperty("country.code");
                if (country == null || country.trim().length() == 0) {
                    throw new GeocoderException("No country code found for: " + databasePath);
                }
                List<String> licenseCodes = parseLicenseCodes(licenseCodeValue);
                map.put(country, licenseCodes);
            } catch (IOException ex) {
                throw new GeocoderException("unable to load license file", ex);
            }
        }
        return map;
    }

    public static ArrayList<String> parseLicenseCodes(String property) {
        ArrayList<String> licenseCodes = new ArrayList<>();
        // For example, "A1, B2,,C3" yields [A1, B2, C3]: empty tokens are skipped and each code is
        // trimmed.
        StringTokenizer stringTokenizer = new StringTokenizer(property, ",");
        while (stringTokenizer.hasMoreTokens()) {
            licenseCodes.add(stringTokenizer.nextToken().trim());
        }
        return licenseCodes;
    }

}
