/*
 * Stand-in for the geocoding engine; not the engine, which is not rebuilt. It does small real work
 * on plain dictionary folders, each holding dictionarydesc.properties (description,
 * supportedCountries) and addresses.txt: one street segment a line,
 * low|high|street|city|state|postcode|latitude|longitude; blank lines and # lines are skipped.
 */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.CandidateRange;
import com.mapinfo.mapmarker.GeocodableAddressCreationException;
import com.mapinfo.mapmarker.IGeocodeConstraints;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.AddressImpl;
import com.mapinfo.mapmarker.common.DictionarySearchOrder;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.mapmarker.common.ParsedInputAddress;
import com.mapinfo.mapmarker.common.dp.DataManagerSettingsProvider;
import com.mapinfo.mapmarker.common.dp.binary.MMJEDataManagerInitializationException;
import com.mapinfo.mapmarker.utils.VersionDescriptor;
import com.mapinfo.unit.Distance;
import com.mapinfo.unit.LinearUnit;
import com.mapinfo.util.DoublePoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MMJEngine {
	/** The stand-in's own version. */
	public static final String VERSION = "5.1.0";

	/** The key under which a candidate reports its segment: dictionary number, colon, line number. */
	public static final String SEGMENT_ID = "SEGMENT_ID";

	private static final Pattern NUMBER_AND_STREET = Pattern.compile("(\\d{1,9})\\s+(.+)");
	private static final double EARTH_RADIUS_METERS = 6371008.8;

	/** One entry a dictionary of the country: its description, search order = index, available. */
	public IDictionarySearchOrder getDictionaryInformation(String country, IGeocodeConstraints constraints)
			throws MapMarkerException, MapMarkerFatalException {
		List<Dictionary> dictionaries = dictionaries(country);
		DictionarySearchOrder order = new DictionarySearchOrder(dictionaries.size());
		for (int i = 1; i <= dictionaries.size(); i++) {
			order.addDictionary(i, true, dictionaries.get(i - 1).description, i, false);
		}
		return order;
	}

	/**
	 * Type 0 finds the segments of the street whose range holds the house number, in the postcode,
	 * else the city, where the address has one; types 1 and 4 give the centroid of the postcode or
	 * the city. A street that finds nothing falls back to postal, then geographic, when asked.
	 */
	public ClientGeocodeResponse geocode(int type, Address address, IGeocodeConstraints constraints)
			throws MapMarkerException, MapMarkerFatalException {
		List<Dictionary> dictionaries = searched(address.getCountry(), constraints.getDictionarySearchOrder());
		String main = address.getMainAddress() == null ? "" : normalize(address.getMainAddress());
		Matcher matcher = NUMBER_AND_STREET.matcher(main);
		String number = matcher.matches() ? matcher.group(1) : null;
		String street = matcher.matches() ? matcher.group(2) : main;

		List<CandidateAddress> candidates = type == 0
				? streets(dictionaries, address, number, street, constraints)
				: centroid(type, dictionaries, address, constraints);
		if (type == 0 && candidates.isEmpty() && constraints.isFallbackToPostal()) {
			candidates = centroid(1, dictionaries, address, constraints);
		}
		if (type == 0 && candidates.isEmpty() && constraints.isFallbackToGeographic()) {
			candidates = centroid(4, dictionaries, address, constraints);
		}
		if (candidates.size() > constraints.getMaxCandidates()) {
			candidates = candidates.subList(0, Math.max(constraints.getMaxCandidates(), 0));
		}
		return new ClientGeocodeResponse(candidates, new ParsedInputAddress(address, number, street));
	}

	/** The segments within the search distance (great-circle), nearest first. */
	public ReverseGeocodeResponse reverseGeocode(String country, ReverseGeocodeLocation location,
			IReverseGeocodeConstraints constraints) throws MapMarkerException, MapMarkerFatalException {
		double limit = location.getSearchDistance().getScalarValue(LinearUnit.meter);
		List<ReverseGeocodeCandidateAddress> found = new ArrayList<ReverseGeocodeCandidateAddress>();
		for (Dictionary dictionary : searched(country, constraints.getDictionarySearchOrder())) {
			for (Segment segment : dictionary.segments) {
				double meters = meters(location.getPoint(), segment.point);
				if (meters <= limit) {
					ReverseGeocodeCandidateAddress candidate = new ReverseGeocodeCandidateAddress(
							segment.address(country), String.valueOf(segment.low), segment.point, dictionary.number,
							location.getCoordSys(), List.of(segment.range(country)), 1,
							new Distance(meters, LinearUnit.meter));
					dictionary.describe(candidate, segment);
					found.add(candidate);
				}
			}
		}
		found.sort(Comparator.comparingDouble(candidate -> candidate.getDistance().getScalarValue()));
		return new ReverseGeocodeResponse(found);
	}

	public VersionDescriptor getSupportedVersions() {
		return new VersionDescriptor(VERSION);
	}

	private List<CandidateAddress> streets(List<Dictionary> dictionaries, Address address, String number,
			String street, IGeocodeConstraints constraints) {
		List<CandidateAddress> candidates = new ArrayList<CandidateAddress>();
		if (number == null) {
			return candidates;
		}
		int n = Integer.parseInt(number);
		for (Dictionary dictionary : dictionaries) {
			for (Segment segment : dictionary.segments) {
				if (segment.street.equals(street) && segment.isIn(address) && segment.holds(n, true)) {
					// the ranges of the block, the matched segment's first: every segment of the street
					// here that spans the number
					List<CandidateRange> ranges = new ArrayList<CandidateRange>();
					ranges.add(segment.range(address.getCountry()));
					for (Segment other : dictionary.segments) {
						if (other != segment && other.street.equals(street) && other.city.equals(segment.city)
								&& other.postcode.equals(segment.postcode) && other.holds(n, false)) {
							ranges.add(other.range(address.getCountry()));
						}
					}
					CandidateAddress candidate = new CandidateAddress(0, segment.address(address.getCountry()), number,
							segment.point, dictionary.number, coordSys(constraints), ranges, constraints.getMaxRanges());
					dictionary.describe(candidate, segment);
					candidates.add(candidate);
				}
			}
		}
		return candidates;
	}

	/** The average location of the segments in the address's postcode (type 1) or city (type 4). */
	private List<CandidateAddress> centroid(int type, List<Dictionary> dictionaries, Address address,
			IGeocodeConstraints constraints) {
		String key = normalize(type == 1 ? address.getPostCode1() : address.getAreaName3());
		for (Dictionary dictionary : dictionaries) {
			List<Segment> matches = new ArrayList<Segment>();
			for (Segment segment : dictionary.segments) {
				if (!key.isEmpty() && key.equals(type == 1 ? segment.postcode : segment.city)) {
					matches.add(segment);
				}
			}
			if (!matches.isEmpty()) {
				double x = matches.stream().mapToDouble(segment -> segment.point.x).average().getAsDouble();
				double y = matches.stream().mapToDouble(segment -> segment.point.y).average().getAsDouble();
				Address place = matches.get(0).address(address.getCountry());
				place.setMainAddress(null);
				if (type == 4) {
					place.setPostCode1(null);
				}
				return List.of(new CandidateAddress(type, place, null, new DoublePoint(x, y), dictionary.number,
						coordSys(constraints), List.of(), constraints.getMaxRanges()));
			}
		}
		return new ArrayList<CandidateAddress>();
	}

	private static String coordSys(IGeocodeConstraints constraints) {
		return constraints.getClientCoordinateSystem() == null ? "EPSG:4326" : constraints.getClientCoordinateSystem();
	}

	/** The dictionaries to search, in the search order; all of them, in their order, without one. */
	private List<Dictionary> searched(String country, IDictionarySearchOrder order)
			throws MapMarkerException, MapMarkerFatalException {
		List<Dictionary> dictionaries = dictionaries(country);
		if (order == null) {
			return dictionaries;
		}
		List<Dictionary> searched = new ArrayList<Dictionary>();
		for (int i = 1; i <= Math.min(order.getDictionaryCount(), dictionaries.size()); i++) {
			if (order.isDictionaryAvailableForSearch(i)) {
				searched.add(dictionaries.get(i - 1));
			}
		}
		searched.sort(Comparator.comparingInt(dictionary -> order.getSearchOrderForDictionary(dictionary.number)));
		return searched;
	}

	/**
	 * The dictionaries set up for the country, else those of a country whose dictionaries list it
	 * in supportedCountries.
	 */
	private List<Dictionary> dictionaries(String country) throws MapMarkerException, MapMarkerFatalException {
		List<Dictionary> dictionaries = load(DataManagerSettingsProvider.getInstance().getSettings().get(country));
		for (Properties settings : DataManagerSettingsProvider.getInstance().getSettings().values()) {
			if (!dictionaries.isEmpty()) {
				break;
			}
			List<Dictionary> other = load(settings);
			if (other.stream().anyMatch(dictionary -> dictionary.supportedCountries.contains(country))) {
				dictionaries = other;
			}
		}
		if (dictionaries.isEmpty()) {
			throw new MapMarkerException("No data for country " + country,
					new GeocodableAddressCreationException("Unable to create an address for country " + country,
							new MMJEDataManagerInitializationException("No dictionary is set up for " + country)));
		}
		return dictionaries;
	}

	private List<Dictionary> load(Properties settings) throws MapMarkerFatalException {
		List<Dictionary> dictionaries = new ArrayList<Dictionary>();
		int count = settings == null ? 0 : Integer.parseInt(settings.getProperty("DICTIONARY_COUNT", "0"));
		for (int i = 1; i <= count; i++) {
			dictionaries.add(new Dictionary(i, new File(settings.getProperty("DICTIONARY_PATH" + i))));
		}
		return dictionaries;
	}

	private static double meters(DoublePoint a, DoublePoint b) {
		double dLat = Math.toRadians(b.y - a.y);
		double dLon = Math.toRadians(b.x - a.x);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.y)) * Math.cos(Math.toRadians(b.y)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(h));
	}

	/** Upper case, single spaces, trimmed; "" for null. */
	private static String normalize(String s) {
		return s == null ? "" : s.trim().replaceAll("\\s+", " ").toUpperCase();
	}

	private static class Dictionary {
		final int number;
		final String description;
		final List<String> supportedCountries;
		final List<Segment> segments = new ArrayList<Segment>();

		Dictionary(int number, File folder) throws MapMarkerFatalException {
			this.number = number;
			Properties desc = new Properties();
			File addresses = new File(folder, "addresses.txt");
			try (InputStream in = new FileInputStream(new File(folder, "dictionarydesc.properties"))) {
				desc.load(in);
				int line = 0;
				for (String text : addresses.isFile() ? Files.readAllLines(addresses.toPath(), StandardCharsets.UTF_8)
						: List.<String>of()) {
					line++;
					if (!text.isBlank() && !text.trim().startsWith("#")) {
						segments.add(new Segment(text, line, addresses));
					}
				}
			} catch (IOException e) {
				throw new MapMarkerFatalException("Unable to read dictionary " + folder, e);
			}
			description = desc.getProperty("description", folder.getName());
			supportedCountries = Arrays.asList(desc.getProperty("supportedCountries", "").split(","));
		}

		/** Adds the segment id and the data type (the dictionary's description) to a candidate. */
		void describe(CandidateAddress candidate, Segment segment) {
			candidate.getAdditionalFields().put(SEGMENT_ID, number + ":" + segment.line);
			candidate.getAdditionalFields().put("StreetDataType", description);
		}
	}

	private static class Segment {
		final int low, high, line;
		final String street, city, state, postcode;
		final DoublePoint point;

		Segment(String text, int line, File file) throws MapMarkerFatalException {
			String[] fields = text.split("\\|", -1);
			try {
				low = Integer.parseInt(fields[0].trim());
				high = Integer.parseInt(fields[1].trim());
				street = normalize(fields[2]);
				city = normalize(fields[3]);
				state = normalize(fields[4]);
				postcode = normalize(fields[5]);
				point = new DoublePoint(Double.parseDouble(fields[7].trim()), Double.parseDouble(fields[6].trim()));
				this.line = line;
			} catch (RuntimeException e) {
				throw new MapMarkerFatalException("Malformed segment at line " + line + " of " + file, e);
			}
		}

		/** Whether the range holds n; a range with both ends even (or odd) holds even (odd) numbers only. */
		boolean holds(int n, boolean parity) {
			return low <= n && n <= high && (!parity || low % 2 != high % 2 || n % 2 == low % 2);
		}

		/** Whether the segment lies in the address's postcode, else its city, where it has one. */
		boolean isIn(Address address) {
			if (!normalize(address.getPostCode1()).isEmpty()) {
				return postcode.equals(normalize(address.getPostCode1()));
			}
			return normalize(address.getAreaName3()).isEmpty() || city.equals(normalize(address.getAreaName3()));
		}

		Address address(String country) {
			Address address = new AddressImpl();
			address.setMainAddress(street);
			address.setAreaName3(city);
			address.setAreaName1(state);
			address.setPostCode1(postcode);
			address.setCountry(country);
			return address;
		}

		CandidateRange range(String country) {
			return new CandidateRange(low, high, address(country));
		}
	}
}
