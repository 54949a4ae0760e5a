package com.g1.component.igeocode;

import com.g1.component.igeocode.invoker.GeocodingHelper;
import com.g1.dcg.component.Disposable;
import com.g1.dcg.component.Initializable;
import com.g1.dcg.component.VersionInfo;
import com.g1.dcg.component.Versionable;
import com.g1.dcg.component.remote.RemoteComponent;
import com.g1.dcg.stage.metadata.ConcreteFieldType;
import com.g1.dcg.stage.metadata.Field;
import com.g1.dcg.stage.metadata.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Remote Geocoder.
 * 
 * Instances of this class load and initialize the MapMarkerGeocoder class in
 * their own class loader, and pass through the {@link #geocode} and
 * {@link #getDictionaryInfos} methods to it.
 */
@RemoteComponent(name = "igeocode-global", module = "igeocode-global", threadsafe = true)
public class RemoteGeocoder implements Geocoder, Initializable, Disposable, Versionable {
	private static Log log = LogFactory.getLog(RemoteGeocoder.class);

	public static final String SEPARATOR = ".";

	/** The MapMarkerGeocoder object to pass geocode calls to; set only once it is initialized */
	private volatile Geocoder geocoder;

	/**
	 * These maps are static and shared. Every call made while the geocoder is missing returns the
	 * same array and the same map, with status "F".
	 */
	private static HashMap<String, String> GEOCODER_NOT_INSTALLED = new HashMap<String, String>();
	static {
		GEOCODER_NOT_INSTALLED.put("Status", "F");
		GEOCODER_NOT_INSTALLED.put("Status.Code", "Unable to initialize Geocoder");
		GEOCODER_NOT_INSTALLED.put("Status.Description",
				"There was a problem initializing a Geocoder. Make sure Geocoder is installed");
	}

	@SuppressWarnings("rawtypes")
	private static HashMap[] GEOCODER_NOT_INSTALLED_RETURN = new HashMap[] { GEOCODER_NOT_INSTALLED };

	/**
	 * Directory of the igeocode-global module.
	 */
	public static String igeocodeDir = null;

	/** The class loader that loads the Global MapMarker classes */
	private URLClassLoader loader;

	/** reference to the configuration object */
	private Properties configuration;

	// key : country code
	// value : list of DictionaryPath objects
	private HashMap<String, List<DictionaryPath>> countriesToDictionariesMap = new HashMap<String, List<DictionaryPath>>();

	HashMap<String, String> supportedCountriesMap = new HashMap<String, String>();

	// list of dictionary paths
	private List<String> dictionaryPathList = new ArrayList<String>();

	private VersionInfo versionInfo;

	private String versionInfoName;

	private String databaseName;

	/** maps MapMarker versions to the names of their geocoder converter classes */
	private static Map<String, String> geocoderConverters;
	static {
		geocoderConverters = new HashMap<String, String>();
		geocoderConverters.put("Default", "com.g1.component.igeocode.mapmarker.DefaultGeocoderConverter");
		geocoderConverters.put("4.8.1.51", "com.g1.component.igeocode.mapmarker.GeocoderConverter_v4_8_1_51");
		geocoderConverters.put("4.8.2.57", "com.g1.component.igeocode.mapmarker.GeocoderConverter_v4_8_2_57");
	}

	/**
	 * Sets the geocoder converters.
	 */
	public static void setGeocoderConverters(Map<String, String> converters) {
		geocoderConverters = converters;
	}

	private ArrayList<String> dataLicenseCodes;
	
	public RemoteGeocoder() {
	}

	/**
	 * Constructor. Initializes geocoder with configuration properties object
	 * 
	 * @param props
	 *            properties object
	 */
	public RemoteGeocoder(Properties props) {
		this.configuration = props;
	}

	/**
	 * Initialize Geocoder.
	 * 
	 */
	@Override
	public void initialize() {
		try {
			// The module directory is static, so it is shared by every instance and the last
			// instance to initialize sets it. initGeocoder builds the MapMarker paths from it.
			igeocodeDir = System.getProperty("g1.server.modules.dir") + "/igeocode-global";
			// The order matters. Dictionary info fills dictionaryPathList, supportedCountriesMap
			// and countriesToDictionariesMap, and initGeocoder reads all three. License codes are
			// pushed into the geocoder, so they must come after initGeocoder. Version info is read
			// from the geocoder and cached on the first call.
			initMMDictionaryInfo();
			initGeocoder();
			initCountrySpecificFields();
			initOEMAdditionalFields();
			initializeLicenseCodes();
			getVersionInfo();
		} catch (GeocoderException e) {
			// Checked geocoder failures are rethrown unchecked because the initialize() override
			// declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	private ArrayList<Option> allGeocodingOptions = new ArrayList<Option>();

	private ArrayList<Option> allRevGeocodingOptions = new ArrayList<Option>();

	private ArrayList<Field> allOutputFields = new ArrayList<Field>();

	/*
	 * Initialize the geocoding fields for all the countries
	 */
	private void initCountrySpecificFields() throws GeocoderException {

		Set<Map.Entry<String, List<DictionaryPath>>> entrySet = countriesToDictionariesMap.entrySet();
		for (Map.Entry<String, List<DictionaryPath>> entry : entrySet) {
			String countryCode = entry.getKey();
			// Only an empty country code is rejected here. The code keys come from COUNTRY_CODEn
			// values, which stop being read at the first missing key.
			if ("".equals(countryCode))
				throw new GeocoderException("country code is null.");

			List<DictionaryPath> dictionaryPaths = entry.getValue();
			Path libPath = getLibPath(dictionaryPaths);
			GeoCodingOptions geoCodingOptions = new GeoCodingOptions(countryCode);
			ArrayList<Option> options = geoCodingOptions.getGeoCodingOptions(countryCode, libPath);

			for (int i = 0; i < options.size(); i++) {
				allGeocodingOptions.add(options.get(i));
			}
			options = geoCodingOptions.getReverseGeocodingOptions(countryCode, libPath);

			for (int i = 0; i < options.size(); i++) {
				allRevGeocodingOptions.add(options.get(i));
			}

			ArrayList<Field> outputFields = geoCodingOptions.getOutputFields(countryCode, libPath);
			if (outputFields != null && outputFields.size() > 0) {
				for (int i = 0; i < outputFields.size(); i++) {
					allOutputFields.add(outputFields.get(i));
				}
			}

		}

	}

	/**
	 * Returns the lib path of the first dictionary whose lib path is not null, or null if there is
	 * none.
	 */
	private Path getLibPath(List<DictionaryPath> dictionaryPaths) {
		Path libPath = null;
		for (DictionaryPath dictionaryPath : dictionaryPaths) {
			libPath = GeocodingHelper.getLibPath(Paths.get(dictionaryPath.getPath()));
			if (libPath != null) {
				break;
			}
		}
		return libPath;
	}

	/**
	 * Disposes the Geocoder instance.
	 */
	@Override
	public void dispose() {
		// The instance is not reloaded after dispose. Afterwards the pass-through methods return
		// their "not installed" results, while updateDictionaryInfos rebuilds the geocoder and its
		// class loader. The loader is closed, releasing the jars it opened.
		geocoder = null;
		try {
			if (loader != null)
				loader.close();
		} catch (IOException e) {
			log.warn(e);
		}
		loader = null;
	}

	/**
	 * Wraps a {@link Geocoder#geocode} call to the MapMarkerGeocoder object.
	 * 
	 * @param options
	 *            hash map of geocoding options
	 * @param record
	 *            hash map of input fields
	 * 
	 * @return array of geocoded hash maps containing geocoded data
	 * 
	 * @see Geocoder#geocode
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap<String, Object>[] geocode(HashMap options, HashMap record) throws GeocoderException {
		// Read once, so a reload that replaces the field cannot null it between check and call.
		Geocoder geocoder = this.geocoder;
		if (geocoder == null)
			return GEOCODER_NOT_INSTALLED_RETURN;

		// Calls into the geocoder run with its own class loader as the thread context loader. The
		// finally block restores the caller's loader even when geocode throws.
		ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(loader);
			return geocoder.geocode(options, record);
		} finally {
			Thread.currentThread().setContextClassLoader(savedLoader);
		}
	}

	/**
	 * Wraps a {@link Geocoder#reverseGeocode} call to the MapMarkerGeocoder
	 * object.
	 * 
	 * @param options
	 *            hash map of reverse geocoding options
	 * @param record
	 *            hash map of input fields
	 * 
	 * @return array of geocoded hash maps containing geocoded data
	 * 
	 * @see Geocoder#reverseGeocode
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public HashMap[] reverseGeocode(HashMap options, HashMap record) throws GeocoderException {
		Geocoder geocoder = this.geocoder;
		if (geocoder == null)
			return GEOCODER_NOT_INSTALLED_RETURN;

		ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();

		try {
			Thread.currentThread().setContextClassLoader(loader);
			return geocoder.reverseGeocode(options, record);
		} finally {
			Thread.currentThread().setContextClassLoader(savedLoader);
		}
	}

	/**
	 * Wraps a {@link Geocoder#getDictionaryInfos} call to the MapMarkerGeocoder
	 * object.
	 * 
	 * @return array of DictionaryInfo objects with information about each of the
	 *         dictionaries installed
	 * 
	 * @see Geocoder#getDictionaryInfos
	 */
	@Override
	public DictionaryInfo[] getDictionaryInfos() throws GeocoderException {
		Geocoder geocoder = this.geocoder;
		if (geocoder == null)
			return (new DictionaryInfo[0]);

		ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(loader);
			return geocoder.getDictionaryInfos();
		} finally {
			Thread.currentThread().setContextClassLoader(savedLoader);
		}
	}

	@Override
	public DictionaryInfo[] updateDictionaryInfos(DictionaryPath[] dictionaryPaths) throws GeocoderException {
		// A missing geocoder is rebuilt before updating. A false result or a null geocoder is
		// reported as a failure with no fallback value.
		if (geocoder == null) {
			boolean geocodeInitialized = initGeocoder();
			if (geocoder == null || !geocodeInitialized)
				throw new GeocoderException("Geocoder initialization failed. Please check the data paths provided.");
		}
		ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(loader);
			DictionaryInfo[] infos = geocoder.updateDictionaryInfos(dictionaryPaths);
			// After the update, the geocoder is recreated with a fresh class loader so that later
			// calls use the new dictionaries. The infos returned are the ones from before the
			// reload.
			initGeocoder();
			return infos;
		} finally {
			Thread.currentThread().setContextClassLoader(savedLoader);
		}
	}

	@Override
	public GeocoderVersionInfo[] getGeocoderVersionInfo() {
		Geocoder geocoder = this.geocoder;
		if (geocoder == null) {
			GeocoderVersionInfo uninitialize_geocoder[] = new GeocoderVersionInfo[1];
			uninitialize_geocoder[0] = new GeocoderVersionInfo("Uninitialize Geocoder");
			return uninitialize_geocoder;
		}
		ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(loader);
			return geocoder.getGeocoderVersionInfo();
		} finally {
			Thread.currentThread().setContextClassLoader(savedLoader);
		}
	}

	/**
	 * Loads the Global MapMarker classes using a new class loader and initializes
	 * the MapMarkerGeocoder object.
	 * 
	 * @return true if geocoder initialized successfully
	 * @throws GeocoderException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	boolean initGeocoder() throws GeocoderException {

		// set as null to enable recreation of Geocoder instance when
		// datapath is updated
		geocoder = null;
		loader = null;
		databaseName = configuration.getProperty("resource.name", null);
		if (log.isDebugEnabled()) {
			log.debug("DB resource Name is: " + databaseName);
		}
		// mapmarker home and its lib directory
		String mmDir = igeocodeDir + "/mapmarker";
		String mmLibDir = mmDir + "/lib";

		ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
		try {
			// create the class loader with an array of jars and directories
			// in the mapmarker home /lib directory

			List<URL> urlList = new ArrayList<URL>(10);
			// mapmarker dir added so that new classes can override old
			urlList.add((new File(mmDir)).toURI().toURL());
			// add all the jars found in the lib directory
			File searchDir = new File(mmLibDir);
			if (!searchDir.isDirectory())
				throw new GeocoderException(searchDir.getAbsolutePath() + " is not a directory");
			urlList.add(searchDir.toURI().toURL());
			for (File file : searchDir.listFiles()) {
				if (!file.isDirectory()) {
					urlList.add(file.toURI().toURL());
				}
			}

			// This returns the MapMarker version used to choose the converter class. It may also
			// add to urlList and supportedCountriesMap before the loader is created.
			String mmjVersion = MMClassLoader.addMMjars(dictionaryPathList.toArray(new String[dictionaryPathList.size()]),
					urlList, supportedCountriesMap);

			if (log.isDebugEnabled()) {
				log.debug("Printing MM class loader :");
				for (URL url : urlList) {
					log.debug(url);
				}
			}

			URL urls[] = new URL[urlList.size()];
			urls = urlList.toArray(urls);
			// use the URL array to create a class loader
			loader = URLClassLoader.newInstance(urls);

			// create the Global MapMarker Geocoder object
			{
				Class mapMarkerGeocoderClass = loader.loadClass("com.g1.component.igeocode.mapmarker.MapMarkerGeocoder");
				Geocoder mapMarkerGeocoder = (Geocoder) mapMarkerGeocoderClass.newInstance();

				// use the "init" method the MapMarkerGeocoder class to correctly
				// initialize this class
				// (this class normally doesn't have an init method but in the
				// new class loader we need to call this explicitly)
				String convertorClassName = getAppropriateGeocoderConverter(mmjVersion);
				Class geocoderConvertorClass = loader.loadClass(convertorClassName);
				Class paramClasses[] = new Class[] { HashMap.class, Class.class, HashMap.class };
				// MapMarkerGeocoder is loaded in a separate loader, so it is set up through a
				// reflective init(HashMap, Class, HashMap) call. The converter Class must come
				// from the same loader.
				Method initMethod = mapMarkerGeocoder.getClass().getMethod("init", paramClasses);
				// initialize the classloader prior to calling init method.
				Thread.currentThread().setContextClassLoader(loader);
				initMethod.invoke(mapMarkerGeocoder, countriesToDictionariesMap, geocoderConvertorClass, supportedCountriesMap);
				// Published only once init has succeeded, so no caller sees a half-built geocoder.
				geocoder = mapMarkerGeocoder;
			}
			return true;
		} catch (MalformedURLException e) {
			throw new GeocoderException(e);
		} catch (NoClassDefFoundError e) {
			// A missing class at link time is treated as data that is not installed. It is logged
			// and reported as false instead of being thrown.
			log.error("Could not open the geocoding database. Install the database using the Database Load Utility and configure the database in Management Console. See the CDQ Platform Installation Guide for instructions on installing databases.");
			return false;
		} catch (ClassNotFoundException e) {
			throw new GeocoderException(e);
		} catch (IllegalAccessException e) {
			throw new GeocoderException(e);
		} catch (InstantiationException e) {
			throw new GeocoderException(e);
		} catch (NoSuchMethodException e) {
			throw new GeocoderException("Error getting com.g1.component.igeocode.mapmarker.MapMarkerGeocoder.init() method",
					e);
		} catch (InvocationTargetException e) {
			throw new GeocoderException("Error invoking com.g1.component.igeocode.mapmarker.MapMarkerGeocoder.init() method",
					e);
		} finally {
			Thread.currentThread().setContextClassLoader(savedLoader);
		}

	}

	/**
	 * Return the class that can convert the geocoding results of this version of
	 * MapMarker.
	 * 
	 * @param mmjVersion
	 *            The version of mapmarker being used.
	 * @return converter.
	 */
	public String getAppropriateGeocoderConverter(String mmjVersion) {
		// "0" means no candidate has been picked yet. An exact version key returns at once.
		// Otherwise a non-Default key replaces the current pick only when compareVersions accepts
		// both (current pick, key) and (key, mmjVersion). If nothing is picked, the "Default"
		// converter is used.
		String highestVersion = "0";
		for (Map.Entry<String, String> converterEntry : geocoderConverters.entrySet()) {
			String version = converterEntry.getKey();
			if (version.equals(mmjVersion)) {
				return converterEntry.getValue();
			} else if (!"Default".equals(version)) {
				if (MMClassLoader.compareVersions(highestVersion, version)
						&& MMClassLoader.compareVersions(version, mmjVersion)) {
					highestVersion = version;
				}
			}
		}

		if ("0".equals(highestVersion)) {
			return geocoderConverters.get("Default");
		} else {
			return geocoderConverters.get(highestVersion);
		}
	}

	public VersionInfo getVersionInfo() {
		// Version info is built once and cached. If the geocoder is missing on the first call, the
		// cache holds only the "Uninitialize Geocoder" entry. Each attribute array is read as a
		// name at index 0 and a value at index 1.
		if (versionInfo == null) {
			versionInfo = new VersionInfo(versionInfoName);
			GeocoderVersionInfo[] geocoderVersionInfos = getGeocoderVersionInfo();
			if (geocoderVersionInfos != null) {
				for (GeocoderVersionInfo gvi : geocoderVersionInfos) {
					versionInfo.addAttribute(gvi.getName(), gvi.getVersion());
					Collection<String[]> attributes = gvi.getAttributes();
					if (attributes != null) {
						for (String[] s : attributes) {
							versionInfo.addAttribute(s[0], s[1]);
						}
					}
				}
			}
		}
		return versionInfo;
	}

	protected void setVersionInfoName(String name) {
		this.versionInfoName = name;
	}

	/**
	 * Reads the country codes and their dictionary paths from the configuration.
	 */
	private void initMMDictionaryInfo() {
		// dynamically reading the number of countries and number of dictionaries
		// for that country from the configuration
		DictionaryPath dicPath = null;
		// Keys are 1-based and must run without gaps. For example, COUNTRY_CODE1=US with
		// US_DICTIONARY_PATH1 and US_DICTIONARY_PATH2. Reading stops at the first missing
		// COUNTRY_CODEn, and for each country at the first missing DICTIONARY_PATHn. A missing
		// DICTIONARY_PATH_NAMEn gives a null name.
		int countryIndex = 1;
		String countryCount = String.valueOf(countryIndex);
		while (configuration.getProperty("COUNTRY_CODE" + countryCount) != null) {
			String countryCode = configuration.getProperty("COUNTRY_CODE" + countryCount);
			List<DictionaryPath> perCountryDictionaryPaths = new ArrayList<DictionaryPath>();
			int dictionaryIndex = 1;
			String dictionaryCount = String.valueOf(dictionaryIndex);
			String dictionaryPath = configuration
					.getProperty(countryCode + "_" + "DICTIONARY_PATH" + dictionaryCount);
			String dictionaryPathName = configuration
					.getProperty(countryCode + "_" + "DICTIONARY_PATH_NAME" + dictionaryCount);
			while (dictionaryPath != null) {
				dictionaryPathList.add(dictionaryPath);
				dicPath = new DictionaryPath(countryCode, dictionaryPathName, dictionaryPath);
				perCountryDictionaryPaths.add(dicPath);
				populateSupportedCountries(dictionaryPath);
				dictionaryIndex++;
				dictionaryCount = String.valueOf(dictionaryIndex);
				dictionaryPath = configuration.getProperty(countryCode + "_" + "DICTIONARY_PATH" + dictionaryCount);
				dictionaryPathName = configuration
						.getProperty(countryCode + "_" + "DICTIONARY_PATH_NAME" + dictionaryCount);
			}
			// If the same country code is listed twice, the later list replaces the earlier one in
			// the map. Its paths stay in dictionaryPathList.
			countriesToDictionariesMap.put(countryCode, perCountryDictionaryPaths);
			countryIndex++;
			countryCount = String.valueOf(countryIndex);
		}
	}

	private void populateSupportedCountries(String dictionaryPath) {
		try {
			File file = Paths.get(
					Paths.get(dictionaryPath).toAbsolutePath().toString() + "/dictionarydesc.properties").toFile();
			Properties prop = GeocodingHelper.getProperties(file);
			String supportedCountries = prop.getProperty("supportedCountries", "");
			// The first country listed in a dictionary's dictionarydesc.properties is the primary
			// for all of them. For example, "CA,US" maps CA to CA and US to CA. A later dictionary
			// overwrites earlier entries for the same country.
			String[] list = supportedCountries.split(",");
			String primary = null;
			if (list.length > 0) {
				primary = list[0];
				for (String country : list) {
					supportedCountriesMap.put(country, primary);
				}
			}
		} catch (Exception e) {
			// do nothing for exception
		}
	}

	/**
	 * These getters return the live lists filled during initialize, not copies.
	 */
	public ArrayList<Option> getOptions() {
		return allGeocodingOptions;
	}

	public ArrayList<Field> getInputFields() {

		ArrayList<Field> fields = new ArrayList<Field>();
		return fields;
	}

	public ArrayList<Field> getOutputFields() {

		return allOutputFields;

	}

	public ArrayList<Option> getReverseGeocodeOptions() {
		return allRevGeocodingOptions;
	}

	@Override
	public void setDataBaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	@Override
	public String getDatabaseName() {

		return databaseName;
	}
	
	private void initializeLicenseCodes() throws GeocoderException {

		dataLicenseCodes = new ArrayList<String>();

		Set<Map.Entry<String, List<DictionaryPath>>> entrySet = countriesToDictionariesMap.entrySet();
		for (Map.Entry<String, List<DictionaryPath>> entry : entrySet) {
			List<DictionaryPath> dictionaryPaths = entry.getValue();
			for (DictionaryPath dictionaryPath : dictionaryPaths) {
				Path libPath = GeocodingHelper.getLibPath(Paths.get(dictionaryPath.getPath()));
				if (libPath != null) {
					File libFile = libPath.toFile();
					File metadata = new File(libFile.getParentFile().getAbsolutePath() + "/metadata.json");
					// Dictionaries that have a metadata.json beside their lib directory are
					// skipped here. License codes are read only from version.properties inside the
					// lib jar.
					if (!metadata.exists()) {
						InputStream inputStream = GeocodingHelper.readFileFromJar("version.properties",
								libPath.toAbsolutePath().toString());
						if (inputStream != null) {
							try {
								Properties prop = new Properties();
								prop.load(inputStream);
								String licenseCodeValue = prop.getProperty("data.license.code");
								// A missing or blank data.license.code or country.code stops
								// initialization. An IOException while reading is only logged.
								if (licenseCodeValue == null || licenseCodeValue.trim().length() == 0) {
									log.error("No license code found for: " + dictionaryPath.getPath());
									throw new GeocoderException("No license code found for: " + dictionaryPath.getPath());
								}
								String country = prop.getProperty("country.code");
								if (country == null || country.trim().length() == 0) {
									log.error("No country code found for: " + dictionaryPath.getPath());
									throw new GeocoderException("No country code found for: " + dictionaryPath.getPath());
								}
								ArrayList<String> licenseCodes = getLicenseCodes(licenseCodeValue);
								// If initGeocoder returned false, the geocoder is null and the
								// codes are logged instead of applied.
								if (geocoder != null) {

									geocoder.addLicenseClassicProducts(country, licenseCodes);

								} else {
									log.error(String.format(
											"geocoder for database \"%s\" has not been initialized",
											getDatabaseName()));
								}

							} catch (IOException e) {
								log.error("Error reading license code for: " + dictionaryPath.getPath(), e);
							} finally {
								try {
									if (inputStream != null) {
										inputStream.close();
									}
								} catch (IOException e) {
									// absorb this exception.
								}
							}
						}
					}
				}
			}
		}
	}

	private ArrayList<String> getLicenseCodes(String property) {
		ArrayList<String> licenseCodes = new ArrayList<String>();

		final String DELIMITER = ",";
		// StringTokenizer drops empty tokens, and each token is trimmed. For example, "A, B,,C"
		// gives [A, B, C].
		StringTokenizer stringTokenizer = new StringTokenizer(property, DELIMITER);
		while (stringTokenizer.hasMoreTokens()) {
			licenseCodes.add(stringTokenizer.nextToken().trim());
		}
		
		return licenseCodes;	
	}

	 /*
	 * Add the additional fields defined in the dictionaries.
	 */
	private void initOEMAdditionalFields() throws GeocoderException {
		String countryCode=null;
		for(Map.Entry<String, List<DictionaryPath>> entry:countriesToDictionariesMap.entrySet()){
			countryCode=entry.getKey();
			if("".equals(countryCode))
				throw new GeocoderException("country code is null.");
			List<DictionaryPath> list=entry.getValue();
			for(DictionaryPath dictionaryPath:list){
				File file=new File(dictionaryPath.getPath());
				if(file.exists()){				
					// Only .cnf files directly inside an existing dictionary directory are
					// scanned. Keys are matched case-insensitively on "ADDITIONALFIELD".
					File[] files=file.listFiles(new CNFFileNameFilter());
					if(files!=null&&files.length>0){
						for(File propertiesFile:files){
							Properties properties = new Properties();							
							try (InputStreamReader reader = new InputStreamReader(new FileInputStream(propertiesFile),"UTF-8")) {
								properties.load(reader);
								Iterator<Map.Entry<Object, Object>> entryIterator=properties.entrySet().iterator();
								while(entryIterator.hasNext()){
									Map.Entry<Object, Object> propertyEntry=entryIterator.next();
									String key=(String) propertyEntry.getKey();
									if(key!=null&&key.toUpperCase().contains("ADDITIONALFIELD")){
										StringBuilder builder=new StringBuilder();
										String additionalFieldValue=(String) propertyEntry.getValue();
										// The value must have a separator followed by at least one
										// character. The part after the first "." is converted and
										// prefixed with the upper-cased country code. For example,
										// country "us" and value "x.road_type" give the field
										// "US.RoadType".
										int index=additionalFieldValue.indexOf(SEPARATOR)+1;
										if(index>0&&index<additionalFieldValue.length()){
											builder.append(countryCode.toUpperCase());
											builder.append(SEPARATOR);
											builder.append(getExternalName(additionalFieldValue.substring(index)));
											Field outputField=new Field(getExternalName(builder.toString()));
											outputField.setType(new ConcreteFieldType("string"));
											allOutputFields.add(outputField);
										}
									}
								}
							} catch (UnsupportedEncodingException e) {
								// do nothing for exception
							} catch (FileNotFoundException e) {
								// do nothing for exception
							} catch (IOException e) {
								// do nothing for exception
							}
						}
					}
				}
			}
		}
	}	
	
	/**
	 * Converts input string into external name convention: the first character
	 * is uppercased, and each underscore is removed with the character after it
	 * uppercased.
	 * 
	 */
	public static String getExternalName(String name) {
		if (name == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder(name);
		// first character is always uppercase
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

		// subsequent capitals have to be uppercase after underline
		Pattern p = Pattern.compile("(_\\w)");
		Matcher m = p.matcher(sb);
		// delete later, start at the end
		List<Integer> delList = new ArrayList<Integer>();
		while (m.find()) {
			String group = m.group();
			sb.setCharAt(m.start() + 1, Character.toUpperCase(group.charAt(1)));
			// save _ for later
			delList.add(m.start());
		}
		// start at the end and delete
		Collections.reverse(delList);
		for (int index : delList) {
			sb.deleteCharAt(index);
		}
		return sb.toString();
	}
	
	/**
	 * Checks if the file is ends with *.cnf.
	 * 
	 */
	class CNFFileNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {

			// Requiring a dot after position 0 excludes names such as ".cnf". The extension check
			// is case-sensitive.
			if ((name.lastIndexOf('.') > 0)) {

				int lastIndex = name.lastIndexOf('.');

				String extension = name.substring(lastIndex);
				if (extension.equals(".cnf"))
					return true;
			}
			return false;
		}

	}

	/**
	 * This calls the geocoder directly, without a null check or a context loader switch.
	 */
	public HashMap<String, InternalLicense> getInternalLicense() {
		return geocoder.getInternalLicense();
	}

	public void addLicenseClassicProducts(String country, List<String> list) {
		geocoder.addLicenseClassicProducts(country, list);
	}

	
}
