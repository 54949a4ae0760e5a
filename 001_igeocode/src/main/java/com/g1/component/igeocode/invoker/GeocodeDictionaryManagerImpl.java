/*
 * Manages geocoder dictionary registrations as named resources in a ResourceManager, exposed as a
 * web service. Register and update flatten a GeocodeAddressDatabases into numbered properties:
 * country codes, then per-country dictionary names and paths. Reads turn a resource back into a
 * GeocodeAddressDatabasesEx. They prefer the dictionary infos reported by a geocoder attached to
 * the resource, and fall back to the stored properties. getCountryInfo instead inspects an
 * installed database directory on disk, and it is the only method that works without
 * setResourceManager having been called.
 */
package com.g1.component.igeocode.invoker;

import com.g1.component.igeocode.DictionaryInfo;
import com.g1.component.igeocode.GeocoderException;
import com.g1.component.igeocode.RemoteGeocoder;
import com.g1.dcg.component.resource.Resource;
import com.g1.dcg.component.resource.ResourceException;
import com.g1.dcg.component.resource.ResourceManager;
import com.g1.dcg.manager.Manager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.jws.WebService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Manager
@WebService(serviceName = "GeocodeDictionaryManagerService", portName = "GeocodeDictionaryManagerServicePortType", endpointInterface = "com.g1.component.igeocode.invoker.GeocodeDictionaryManager")
public class GeocodeDictionaryManagerImpl implements GeocodeDictionaryManager {

    /**
     * Key in version.properties whose value becomes the user dictionary flag, with "N" used when
     * the key is absent.
     */
    private static final String ALLOW_USER_DICTIONARY_PROPERTY = "allow.user.dictionary";
    /**
     * Key in version.properties that must hold a non-blank country code, or reading fails.
     */
    private static final String COUNTRY_CODE_PROPERTY = "country.code";

    private static final String VERSION_PROPERTIES = "version.properties";

    /**
     * Suffixed with 1..n, one key per registered database, in the collection's iteration order.
     */
    private static final String COUNTRY_CODE = "COUNTRY_CODE";
    /**
     * Holds how many COUNTRY_CODE keys exist, and sets the size of the array the reader builds.
     */
    private static final String COUNTRY_COUNT = "COUNTRY_COUNT";
    /**
     * Used as "<country>_DICTIONARY_PATH<j>", for example "US_DICTIONARY_PATH1".
     */
    private static final String DICTIONARY_PATH_PREFIX = "DICTIONARY_PATH";
    /**
     * Used as "<country>_DICTIONARY_PATH_NAME<j>", which is the name paired with the path of the
     * same country and number.
     */
    private static final String DICTIONARY_PATH_NAME_PREFIX = "DICTIONARY_PATH_NAME";

    private static Log log = LogFactory.getLog(GeocodeDictionaryManagerImpl.class);

    public static Collection<String> registeredNames = null;

    private ResourceManager resourceManager;

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }


    @Override
    public void registerDBProperties(GeocodeAddressDatabases databases)
        throws GeocoderException {
        try {
            // The properties are built before the store is touched, so a failure while flattening
            // creates nothing.
            Properties props = getDatabasesProperties(databases);
            resourceManager.create(databases.getName(), props);

        } catch (ResourceException e) {
            throw new GeocoderException(e);
        }

    }

    @Override
    public void updateDBProperties(GeocodeAddressDatabases databases)
                    throws GeocoderException {
        try {
            Properties props = getDatabasesProperties(databases);
            // The same flattening as register, stored under the existing resource name.
            resourceManager.update(databases.getName(), props);
        } catch (ResourceException e) {
            throw new GeocoderException(e);
        }
    }

    @Override
    public void unregisterDBProperties(String name)
                    throws GeocoderException {
        try {

            resourceManager.remove(name);

        } catch (ResourceException e) {
            throw new GeocoderException(e);
        }
    }

    @Override
    public GeocodeAddressDatabasesEx getDBProperties(String geocoderName) throws GeocoderException {

    	// Every exception raised in this block, including the GeocoderException for a missing
    	// resource, reaches the catch clauses and leaves wrapped in a new GeocoderException. The
    	// same holds for an unchecked NumberFormatException from a non-numeric COUNTRY_COUNT.
    	try {
            Resource resource = resourceManager.get(geocoderName);
            if (resource == null) {
                throw new GeocoderException("Invalid or non existing DB resource");
            }
            Properties props = resource.getProperties();
            return getGeocodeAddressDatabases(resource, geocoderName, props);

        } catch (ResourceException re) {
            throw new GeocoderException(re);
        } catch (Exception e) {
            throw new GeocoderException(e);
        }

    }

    @Override
    public List<GeocodeAddressDatabasesEx> getAllDBProperties()
                    throws GeocoderException {
        try {
            List<GeocodeAddressDatabasesEx> databases = new ArrayList<GeocodeAddressDatabasesEx>();
            Collection<String> names = resourceManager.listNames();

            // Names are processed in listNames order, and one resource that fails to load aborts
            // the whole list.
            for (String name : names) {
                GeocodeAddressDatabasesEx database = getDBProperties(name);
                databases.add(database);
            }
            return databases;

        } catch (ResourceException e) {
            throw new GeocoderException(e);
        }
    }

    @Override
    public String[] getAllDBNames()
                    throws GeocoderException {
        try {
            Collection<String> names = resourceManager.listNames();
            return names.toArray(new String[names.size()]);

        } catch (ResourceException e) {
            throw new GeocoderException("Not able to get the names of the registered DB resources", e);
        }
    }

    @Override
	public CountryInfo getCountryInfo(String databasePath) throws GeocoderException {
		CountryInfo countryInfo = null;
		// A null or blank path, or a path that does not exist, throws an exception. When no
		// library file is found, neither branch runs and null is returned.
		if(databasePath != null && databasePath.trim().length() > 0){
			if (!new File(databasePath).exists()) {
				throw new GeocoderException(databasePath + " is invalid. Install the database using the Database Load Utility.");
			}
			Path libPath = GeocodingHelper.getLibPath(Paths.get(databasePath));
			if(libPath != null && libPath.toFile().exists()){
				File libFile = libPath.toFile();
				// The presence of metadata.json in the library file's directory decides which
				// source supplies the country data.
				File meta = new File(libFile.getParentFile().getAbsolutePath()+"/metadata.json");
				if(meta.exists()){
					Properties properties = GeocodingHelper.getProperties(new File(databasePath + "/dictionarydesc.properties"));
					String supportedCountries = properties.getProperty("supportedCountries");
                    countryInfo = new CountryInfo();
                    // Use the first supported country.
                    if (supportedCountries != null) {
                        // Only the first entry of the comma-separated list is used, so "US,CA"
                        // yields "US". Without the property, the code stays unset.
                        String country = supportedCountries.split(",")[0];
                        countryInfo.setCountryCode(country);
                    }
                    // Databases described by metadata.json always report user dictionaries as
                    // supported.
                    countryInfo.setIsUserDicSupported("Y");
                } else {
                    // Without metadata.json, the country data comes from version.properties inside
                    // the library jar.
                    InputStream inputStream = GeocodingHelper.readFileFromJar(VERSION_PROPERTIES, libPath
                        .toAbsolutePath().toString());
                    if (inputStream == null) {
                        log.error(databasePath + " is an invalid database path. " + VERSION_PROPERTIES
                            + " is missing in spectrum-<countrycode>.jar");
                        throw new GeocoderException(databasePath
                            + " is an invalid database path. Install the database using the Database Load Utility.");
                    }
                    try {
                        countryInfo = getCountryInfo(inputStream, databasePath);
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException ie) {
                            // do nothing.
                        }
                    }
                }
            }
        } else {
            throw new GeocoderException("Invalid database path : " + databasePath);
        }

        return countryInfo;
    }

    /**
     * Groups dictionary infos into one database per country, in order of first appearance. For
     * example, infos [US a, CA b, US c] give US with [a, c], then CA with [b].
     */
    private void createDBResponse(GeocodeAddressDatabasesEx addressDatabases, DictionaryInfo[] dictionaryInfoA) {

        // Create list with populated country codes
        ArrayList<String> countryCodes = new ArrayList<String>();
        ArrayList<GeocodeAddressDatabaseEx> addressDatabaseList = new ArrayList<GeocodeAddressDatabaseEx>();
        // For loop to populate list
        for (DictionaryInfo dicInfo : dictionaryInfoA) {

            // One country code may have several dictionaries; group them per country.
            String countryCode = dicInfo.getCountryCode();
            if (!countryCodes.contains(countryCode)) {
                countryCodes.add(dicInfo.getCountryCode());
                GeocodeAddressDatabaseEx addressDatabase = new GeocodeAddressDatabaseEx(countryCode);
                ArrayList<DictionaryInfo> perCountrydicInfos = new ArrayList<DictionaryInfo>();
                for (DictionaryInfo di : dictionaryInfoA) {
                    if (countryCode.equalsIgnoreCase(di.getCountryCode())) {
                        perCountrydicInfos.add(di);
                    }
                    addressDatabase.setDictionaryInfos(perCountrydicInfos);
                }
                addressDatabaseList.add(addressDatabase);
            }
        }
        // set DB list to object
        addressDatabases.setAddressDatabasesEx(addressDatabaseList
            .toArray(new GeocodeAddressDatabaseEx[addressDatabaseList.size()]));
    }


	private GeocodeAddressDatabasesEx getGeocodeAddressDatabases(Resource resource, String name, Properties props)
        throws GeocoderException {

        GeocodeAddressDatabasesEx addressDatabases = new GeocodeAddressDatabasesEx(name);

        // With null properties, the returned object carries only the name and no address
        // databases.
        if (props != null) {

            RemoteGeocoder geocoder = null;
            Object obj = resource.get("geocoder");
            if (obj instanceof RemoteGeocoder) {
                geocoder = (RemoteGeocoder) obj;
            }

            // Without a geocoder on the resource, build the response from the properties.
            if(geocoder == null){
                createDBResponse(addressDatabases, name, props);
            } else {
                DictionaryInfo[] dictionaryInfoA = null;

                // get dictionaryInfo from geocoder and if null or empty then go with properties file
                try {
                    // A failure here is logged only at debug level, and the stored properties are
                    // used instead.
                    dictionaryInfoA = geocoder.getDictionaryInfos();
                } catch (GeocoderException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Error while getting dictionaryInfo from geocoder. Trying properties file now.\n"
                            + e);
                    }
                }

                // An empty array is treated the same as null and falls back to the properties.
                if (dictionaryInfoA == null || dictionaryInfoA.length == 0) {
                    createDBResponse(addressDatabases, name, props);
                } else {
                    createDBResponse(addressDatabases, dictionaryInfoA);
                }
            }
        }
		return addressDatabases;
    }

    /**
     * Rebuilds the databases from the keys written by getDatabasesProperties. For example,
     * COUNTRY_COUNT=1, COUNTRY_CODE1=US, US_DICTIONARY_PATH1 and US_DICTIONARY_PATH_NAME1 give one
     * US database holding a single DictionaryInfo with id 1.
     */
    private void createDBResponse(GeocodeAddressDatabasesEx addressDatabases, String name, Properties props)
        throws GeocoderException {

        // A missing COUNTRY_COUNT throws a GeocoderException, and a missing COUNTRY_CODE<i> for
        // any i up to that count does too.
        int countryCount = readPropertyAsInt(COUNTRY_COUNT, props);
        String countryCode = null;
        GeocodeAddressDatabaseEx[] addressDatabaseArray = new GeocodeAddressDatabaseEx[countryCount];
        // For loop to populate list
        for (int i = 1; i <= countryCount; i++) {
            countryCode = readPropertyAsString(COUNTRY_CODE + i, props);

            addressDatabaseArray[i - 1] = new GeocodeAddressDatabaseEx();
            addressDatabaseArray[i - 1].setCountryCode(countryCode);
            String dictionaryPathName = null;
            String path = null;
            ArrayList<DictionaryInfo> perCountryDicInfos = new ArrayList<DictionaryInfo>();
            int pathCounter = 1;
            // Paths are read from 1 upward and stop at the first missing number. If only paths 1
            // and 3 exist, only path 1 is returned.
            while ((path = props.getProperty(countryCode + "_" + DICTIONARY_PATH_PREFIX + pathCounter)) != null) {

                // Every path read needs its matching name key, or a "Missing property" exception
                // is thrown.
                dictionaryPathName = readPropertyAsString(countryCode + "_" + DICTIONARY_PATH_NAME_PREFIX + pathCounter,
                    props);

                // The info's id is its 1-based position among the country's paths.
                DictionaryInfo dictionaryInfo = new DictionaryInfo(pathCounter, dictionaryPathName, null, path);
                perCountryDicInfos.add(dictionaryInfo);
                pathCounter++;
            }
            addressDatabaseArray[i - 1].setDictionaryInfos(perCountryDicInfos);
        }
        addressDatabases.setAddressDatabasesEx(addressDatabaseArray);
    }

    /**
     * Flattens the databases into properties. US with two dictionaries and CA with one give
     * COUNTRY_CODE1=US, US_DICTIONARY_PATH_NAME1/US_DICTIONARY_PATH1, the same keys with 2,
     * COUNTRY_CODE2=CA, CA_DICTIONARY_PATH_NAME1/CA_DICTIONARY_PATH1, and COUNTRY_COUNT=2.
     */
    private Properties getDatabasesProperties(GeocodeAddressDatabases databases) {

        Properties props = new Properties();

        Collection<GeocodeAddressDatabase> addressDatabases = databases.getAddressDatabases();

        int i = 1;
        for (Iterator<GeocodeAddressDatabase> addressDatabase = addressDatabases.iterator(); addressDatabase
            .hasNext();) {

            GeocodeAddressDatabase geocodeAddressDatabase = addressDatabase.next();
            String countryCode = geocodeAddressDatabase.getCountryCode();

            props.setProperty(COUNTRY_CODE + i, countryCode);
            int j = 1;
            Collection<GeocodeAddressDatabaseInfo> addressDatabaseInfos = geocodeAddressDatabase
                .getAddressDatabaseInfo();
            for (Iterator<GeocodeAddressDatabaseInfo> iterator = addressDatabaseInfos.iterator(); iterator.hasNext();) {
                GeocodeAddressDatabaseInfo addressDatabaseInfo = iterator.next();
                // Dictionary keys are prefixed by country code rather than by database index, so
                // the reader finds the paths from the country code alone.
                props.setProperty(countryCode + "_" + DICTIONARY_PATH_NAME_PREFIX + j, addressDatabaseInfo.getName());
                props.setProperty(countryCode + "_" + DICTIONARY_PATH_PREFIX + j, addressDatabaseInfo
                    .getDictionaryPath());
                j++;
            }

            i++;
        }

        // The count equals the collection size, which matches the number of COUNTRY_CODE keys
        // written above.
        props.put(COUNTRY_COUNT, Integer.toString(addressDatabases.size()));

        return props;
    }

    private String readPropertyAsString(String name, Properties properties)
                    throws GeocoderException {
        final String value = properties.getProperty(name);
        if (value == null) {
            throw new GeocoderException("Missing property: " + name);
        }
        return value;
    }

    private int readPropertyAsInt(String name, Properties properties)
        throws GeocoderException {
        String valueStr = readPropertyAsString(name, properties);
        // A non-numeric value throws the unchecked NumberFormatException, not a GeocoderException.
        return Integer.valueOf(valueStr);
    }

    /**
     * Reads country data from a version.properties stream. An unreadable stream or a blank country
     * code becomes a GeocoderException.
     */
    private CountryInfo getCountryInfo(InputStream inputStream, String databasePath) throws GeocoderException {
        CountryInfo countryInfo = new CountryInfo();
        try {
            Properties props = new Properties();
            props.load(inputStream);
            String cc = props.getProperty(COUNTRY_CODE_PROPERTY);
            if(cc == null || cc.trim().length() == 0){
                throw new GeocoderException("The database:["+databasePath+"] doesn't contain the country code.");
            }
            countryInfo.setCountryCode(cc);
            countryInfo.setIsUserDicSupported(props.getProperty(ALLOW_USER_DICTIONARY_PROPERTY, "N"));
        } catch (IOException e) {
            throw new GeocoderException("Not able to read the country meta data information from: " + databasePath, e);
        }
        return countryInfo;
    }

}
