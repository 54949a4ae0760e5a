/*
 * Command-line driver for the geocoder component, dispatching on the first argument. geocode and
 * reverse call RemoteGeocoder once per row. stage-geocode and stage-reverse wrap it in a stage and
 * run all rows through an in-memory stage context. info, update and databases start or manage
 * geocoders from a properties file, and country-info asks the dictionary manager about one path.
 * Each result is printed to standard output.
 */
package com.g1.component.igeocode.example;

import com.g1.component.igeocode.DictionaryInfo;
import com.g1.component.igeocode.DictionaryPath;
import com.g1.component.igeocode.InternationalGeocoderStage;
import com.g1.component.igeocode.RemoteGeocoder;
import com.g1.component.igeocode.ReverseGeocodeStage;
import com.g1.component.igeocode.invoker.CountryInfo;
import com.g1.component.igeocode.invoker.GeocodeAddressDatabase;
import com.g1.component.igeocode.invoker.GeocodeAddressDatabaseEx;
import com.g1.component.igeocode.invoker.GeocodeAddressDatabaseInfo;
import com.g1.component.igeocode.invoker.GeocodeAddressDatabases;
import com.g1.component.igeocode.invoker.GeocodeAddressDatabasesEx;
import com.g1.component.igeocode.invoker.GeocodeDictionaryManagerImpl;
import com.g1.dcg.component.VersionInfo;
import com.g1.dcg.component.resource.InMemoryResourceManager;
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Does the platform's part with the stand-ins from stubs/: starts the component on a database
 * configuration, hands it to the stages and the manager service, and prints what they answer.
 * Rows are given as Key=Value;Key=Value.
 */
public class Example {

	private static final String USAGE = "usage: geocode|reverse|stage-geocode|stage-reverse DB OPTIONS ROW... | info DB"
			+ " | update DB COUNTRY:NAME:PATH... | databases NAME DB | country-info PATH";

	public static void main(String[] args) throws Exception {
		// Only two arguments are checked here; commands that need more fail at rest.get(0) with
		// IndexOutOfBoundsException.
		if (args.length < 2) {
			System.err.println(USAGE);
			System.exit(2);
		}
		// The default "modules" is relative to the working directory; the property is written back
		// as an absolute path, so later readers get the same directory wherever they resolve it.
		File modulesDir = new File(System.getProperty("g1.server.modules.dir", "modules"));
		System.setProperty("g1.server.modules.dir", modulesDir.getAbsolutePath());

		// rest holds everything after the command and its second argument.
		List<String> rest = Arrays.asList(args).subList(2, args.length);
		switch (args[0]) {
		case "geocode":
		case "reverse":
		case "stage-geocode":
		case "stage-reverse":
			// For example, geocode db.properties opts.properties "Country=USA;AddressLine1=1 Main
			// St": the database configuration, then the options file, then one argument per row.
			run(args[0], start(load(args[1])), toMap(load(rest.get(0))), rows(rest.subList(1, rest.size())));
			break;
		case "info":
			info(start(load(args[1])));
			break;
		case "update":
			update(start(load(args[1])), rest);
			break;
		case "databases":
			// Here args[1] is the name of the database set, and the properties file comes after
			// it.
			databases(args[1], load(rest.get(0)));
			break;
		case "country-info":
			// A null result means no database was found at the path.
			CountryInfo info = new GeocodeDictionaryManagerImpl().getCountryInfo(args[1]);
			if (info == null) {
				System.out.println("no database found at " + args[1]);
				break;
			}
			System.out.println("CountryCode = " + info.getCountryCode());
			System.out.println("IsUserDicSupported = " + info.getIsUserDicSupported());
			break;
		default:
			System.err.println(USAGE);
			System.exit(2);
		}
	}

	/** Starts the component on a database configuration, as the platform does. */
	static RemoteGeocoder start(Properties database) {
		// initialize() must run before the geocoder answers any request.
		RemoteGeocoder geocoder = new RemoteGeocoder(database);
		geocoder.initialize();
		return geocoder;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void run(String command, RemoteGeocoder geocoder, Map<String, String> options, List<Map<String, String>> rows)
			throws Exception {
		if (command.startsWith("stage-")) {
			DynamicStage stage;
			if (command.equals("stage-geocode")) {
				InternationalGeocoderStage geocodeStage = new InternationalGeocoderStage();
				geocodeStage.setGeocoder(geocoder);
				stage = geocodeStage;
			} else {
				ReverseGeocodeStage reverseStage = new ReverseGeocodeStage();
				reverseStage.setGeocoder(geocoder);
				stage = reverseStage;
			}
			// An output port is added before updateInterface, because the loop below reads port 0
			// and get(0) would throw on an empty list.
			StageInterface stageInterface = new StageInterface();
			stageInterface.getOutputPorts().add(new Port());
			stage.updateInterface(stageInterface);
			for (Option option : stageInterface.getOptions()) {
				System.out.println("option: " + option.getName());
			}
			for (Field field : stageInterface.getOutputPorts().get(0).getSchema().getFields()) {
				System.out.println("output field: " + field.getName());
			}
			// The input field list is the union of all row keys, in first-seen order. For example,
			// rows {A,B} and {B,C} give A, B, C.
			Set<String> fieldNames = new LinkedHashSet<String>();
			for (Map<String, String> row : rows) {
				fieldNames.addAll(row.keySet());
			}
			InMemoryStageContext context = new InMemoryStageContext(options, new ArrayList<String>(fieldNames), rows);
			// The context gets its License and DataMapFactory registered by interface before
			// execute, which runs every row at once.
			context.putInterface(License.class, new RefusingLicense());
			context.putInterface(DataMapFactory.class, new DataMapFactory());
			stage.execute(context);
			print(context.getOutput().toArray(new Map[0]));
		} else {
			for (Map<String, String> row : rows) {
				// geocode and reverseGeocode take HashMaps, so the options and each row are copied
				// into new ones for every call; each row's results are printed before the next row
				// runs.
				HashMap[] results = command.equals("geocode")
						? geocoder.geocode(new HashMap(options), new HashMap(row))
						: geocoder.reverseGeocode(new HashMap(options), new HashMap(row));
				print(results);
			}
		}
	}

	/**
	 * The counts come from the option and field lists. The dictionary count is printed again after
	 * dispose() to show what dispose leaves.
	 */
	static void info(RemoteGeocoder geocoder) throws Exception {
		print(geocoder.getDictionaryInfos());
		VersionInfo versionInfo = geocoder.getVersionInfo();
		for (String[] attribute : versionInfo.getAttributes()) {
			System.out.println("version: " + attribute[0] + " = " + attribute[1]);
		}
		System.out.println("geocoding options: " + geocoder.getOptions().size());
		System.out.println("reverse geocoding options: " + geocoder.getReverseGeocodeOptions().size());
		System.out.println("output fields: " + geocoder.getOutputFields().size());
		geocoder.dispose();
		System.out.println("disposed; dictionaries now: " + geocoder.getDictionaryInfos().length);
	}

	/**
	 * Each argument is COUNTRY:NAME:PATH, split with limit 3 so the path may hold colons. For
	 * example, "USA:Streets:C:\data" gives the path "C:\data". Fewer than three parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static void update(RemoteGeocoder geocoder, List<String> paths) throws Exception {
		DictionaryPath[] dictionaryPaths = new DictionaryPath[paths.size()];
		for (int i = 0; i < paths.size(); i++) {
			String[] parts = paths.get(i).split(":", 3);
			dictionaryPaths[i] = new DictionaryPath(parts[0], parts[1], parts[2]);
		}
		System.out.println("updated:");
		print(geocoder.updateDictionaryInfos(dictionaryPaths));
		System.out.println("afterwards:");
		print(geocoder.getDictionaryInfos());
	}

	/** The manager service on an in-memory resource manager: register, get, update, unregister. */
	static void databases(String name, Properties database) throws Exception {
		InMemoryResourceManager resourceManager = new InMemoryResourceManager();
		GeocodeDictionaryManagerImpl manager = new GeocodeDictionaryManagerImpl();
		manager.setResourceManager(resourceManager);

		List<GeocodeAddressDatabase> countries = new ArrayList<GeocodeAddressDatabase>();
		// Numbered keys are read until the first missing number, for example COUNTRY_CODE1=USA
		// with USA_DICTIONARY_PATH1 and USA_DICTIONARY_PATH_NAME1, then USA_DICTIONARY_PATH2 and
		// so on; a gap ends the list.
		for (int i = 1; database.getProperty("COUNTRY_CODE" + i) != null; i++) {
			String country = database.getProperty("COUNTRY_CODE" + i);
			List<GeocodeAddressDatabaseInfo> infos = new ArrayList<GeocodeAddressDatabaseInfo>();
			for (int j = 1; database.getProperty(country + "_DICTIONARY_PATH" + j) != null; j++) {
				infos.add(new GeocodeAddressDatabaseInfo(database.getProperty(country + "_DICTIONARY_PATH_NAME" + j),
						database.getProperty(country + "_DICTIONARY_PATH" + j)));
			}
			countries.add(new GeocodeAddressDatabase(country, infos));
		}
		GeocodeAddressDatabases databases = new GeocodeAddressDatabases();
		databases.setName(name);
		databases.setAddressDatabases(countries);

		// The first getDBProperties runs before any geocoder exists for the name, and the second
		// after one is stored, so the two printouts can be compared.
		manager.registerDBProperties(databases);
		System.out.println("names: " + Arrays.toString(manager.getAllDBNames()));
		System.out.println("from the properties:");
		print(manager.getDBProperties(name));

		// The properties the resource manager stored on registration, plus resource.name, start a
		// geocoder, which is put under "geocoder" in the same resource.
		Properties properties = new Properties();
		properties.putAll(resourceManager.get(name).getProperties());
		properties.setProperty("resource.name", name);
		resourceManager.get(name).put("geocoder", start(properties));
		System.out.println("from the geocoder:");
		print(manager.getDBProperties(name));

		// Update, list everything, then unregister; the final name list shows whether the name was
		// removed.
		manager.updateDBProperties(databases);
		System.out.println("all, after update:");
		for (GeocodeAddressDatabasesEx each : manager.getAllDBProperties()) {
			print(each);
		}
		manager.unregisterDBProperties(name);
		System.out.println("names: " + Arrays.toString(manager.getAllDBNames()));
	}

	private static void print(GeocodeAddressDatabasesEx databases) {
		System.out.println("database " + databases.getName());
		for (GeocodeAddressDatabaseEx country : databases.getAddressDatabasesEx()) {
			System.out.println("  country " + country.getCountryCode());
			print(country.getDictionaryInfos().toArray(new DictionaryInfo[0]));
		}
	}

	private static void print(DictionaryInfo[] infos) {
		for (DictionaryInfo info : infos) {
			System.out.println("    " + info);
		}
	}

	/** Each record with its keys sorted, keys without a value left out, a blank line after it. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void print(Map[] records) {
		for (Map record : records) {
			// A TreeMap sorts the keys by natural order; with that ordering it throws
			// NullPointerException on a null key.
			for (Map.Entry entry : (Set<Map.Entry>) new TreeMap(record).entrySet()) {
				if (entry.getValue() != null) {
					System.out.println(entry);
				}
			}
			System.out.println();
		}
	}

	/**
	 * Parses each argument as Key=Value pairs separated by ";". Only the first "=" splits, so
	 * values may contain "=". Keys are trimmed and values are not, and a pair without "=" gets "".
	 * For example, "A=1;B" gives {A=1, B=}, and an empty argument gives a single "" key.
	 */
	static List<Map<String, String>> rows(List<String> args) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String arg : args) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String pair : arg.split(";")) {
				String[] keyValue = pair.split("=", 2);
				row.put(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	static Properties load(String file) throws IOException {
		Properties properties = new Properties();
		// try-with-resources closes the file even when load throws.
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	static Map<String, String> toMap(Properties properties) {
		Map<String, String> map = new HashMap<String, String>();
		// stringPropertyNames covers only entries whose key and value are both strings, including
		// any defaults.
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
		return map;
	}
}
