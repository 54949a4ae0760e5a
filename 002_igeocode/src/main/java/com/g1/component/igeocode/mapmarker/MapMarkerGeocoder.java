/*
 * Adapts a geocoding engine to the Geocoder interface. init registers per-country dictionary
 * settings, then builds the engine, the converter, the dictionary manager and the per-country
 * license map, and must run before geocode or reverseGeocode, which refuse to work while converter
 * is null. Each request resolves a UPU country code from the input fields, maps sub-territory
 * codes through the static COUNTRY_CODE_MAP, and has the converter turn options and input into
 * engine objects. After the engine call, the candidates become string-keyed result maps. Most
 * engine failures come back as one record whose Status is "F" rather than as an exception.
 */
package com.g1.component.igeocode.mapmarker;

import com.g1.component.igeocode.DictionaryInfo;
import com.g1.component.igeocode.DictionaryPath;
import com.g1.component.igeocode.Geocoder;
import com.g1.component.igeocode.GeocoderException;
import com.g1.component.igeocode.GeocoderVersionInfo;
import com.g1.component.igeocode.InternalLicense;
import com.g1.component.igeocode.countryidentifier.Code;
import com.g1.component.igeocode.countryidentifier.CountryCodes;
import com.g1.component.igeocode.countryidentifier.CountryIdentifier;
import com.g1.component.igeocode.invoker.GeocodingHelper;
import com.mapinfo.mapmarker.GeocodableAddressCreationException;
import com.mapinfo.mapmarker.IGeocodeConstraints;
import com.mapinfo.mapmarker.MMGeneralGeocoderException;
import com.mapinfo.mapmarker.MapMarkerInternalException;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.DictionarySearchOrder;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.mapmarker.common.ParsedInputAddress;
import com.mapinfo.mapmarker.common.VersionInfo;
import com.mapinfo.mapmarker.common.dp.DataManagerSettingsProvider;
import com.mapinfo.mapmarker.common.dp.binary.MMJEDataManagerInitializationException;
import com.mapinfo.mapmarker.common.dp.descriptor.DataDescriptorProvider;
import com.mapinfo.mapmarker.common.dp.descriptor.MetaData;
import com.mapinfo.mapmarker.core.parser.ParserException;
import com.mapinfo.mapmarker.user.ClientGeocodeResponse;
import com.mapinfo.mapmarker.user.GeocodeConstraints;
import com.mapinfo.mapmarker.user.IReverseGeocodeConstraints;
import com.mapinfo.mapmarker.user.MMJEngine;
import com.mapinfo.mapmarker.user.MapMarkerException;
import com.mapinfo.mapmarker.user.MapMarkerFatalException;
import com.mapinfo.mapmarker.user.ReverseGeocodeCandidateAddress;
import com.mapinfo.mapmarker.user.ReverseGeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeLocation;
import com.mapinfo.mapmarker.user.ReverseGeocodeResponse;
import com.mapinfo.mapmarker.utils.ISO3166;
import com.mapinfo.mapmarker.utils.VersionDescriptor;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapMarkerGeocoder implements Geocoder{	
	
	/**
	 * Shared by every instance: each init copies its SupportedCountry_CountryMap into it, so later
	 * inits add to or overwrite earlier entries. handlesSubTerritoriesCondition uses it to replace
	 * an input code with a configured one.
	 */
	public static Map<String, String> COUNTRY_CODE_MAP = new HashMap<String, String>();
	/**
	 * When the input code is one of these, results are labelled with the input code even if
	 * COUNTRY_CODE_MAP sent the request to another configured country.
	 */
	public static List<String> SPECIAL_COUNTRY_CODES = new ArrayList<String>();
	
	/**
	 * Added as-is to result lists, so every plain no-match result is this one instance;
	 * createGeocodedResponse copies it with putAll before adding parsed-address fields.
	 */
	public static final HashMap<String, Object> NO_MATCH_RECORD = new HashMap<String, Object>(3);
    static {
        NO_MATCH_RECORD.put("Status", "F");    
        NO_MATCH_RECORD.put("Status.Code", "No Match Found");
        NO_MATCH_RECORD.put("Status.Description", "No Candidates Returned");    
    }
    
	/**
	 * Used only by reverse geocoding, when there are several candidates and KeepMultimatch is not
	 * "Y".
	 */
	public static final HashMap<String, Object> MULTIPLE_MATCH_RECORD = new HashMap<String, Object>(3);
    static {
    	MULTIPLE_MATCH_RECORD.put("Status", "F");    
    	MULTIPLE_MATCH_RECORD.put("Status.Code", "Multiple Matches Found");
    	MULTIPLE_MATCH_RECORD.put("Status.Description", "Multiple Candidates Returned and Keep Multiple Matches not Selected");    
    }
	
	/**
	 * Filled in init in the iteration order of its input map; a request is served only if its
	 * resolved code is in this list, and version info follows this order.
	 */
	protected ArrayList<String> countryCodes = new ArrayList<String>();			// e.g. "USA", "GBR"...
	protected Map<String, String> dictionary_PathMap = new HashMap<String, String>();
	
	/**
	 * One license holder per country, filled by initLicenseMap and addLicenseClassicProducts;
	 * getInternalLicense hands out this map itself.
	 */
	protected HashMap<String, InternalLicense> countryLicenseMap = new HashMap<String, InternalLicense>();
	protected MMJEngine engine;
	protected GeocoderConverter converter;
	protected GBRGeocoderConverter gbrGeocoderConverter;
	/**
	 * Created and initialized in init; getCountryCode depends on it.
	 */
	private CountryIdentifier ci;
	protected MapMarkerDictionaryManager dictionaryManager;
	
	static {
		SPECIAL_COUNTRY_CODES.add("LUX");
		SPECIAL_COUNTRY_CODES.add("LIE");
	}
    static final Log log = LogFactory.getLog(MapMarkerGeocoder.class);

	/**
	 * For each country, the dictionary paths become numbered properties and are registered with
	 * the settings provider before the engine is built. Per-country search orders are then handed
	 * to the converter, overlap codes are merged into COUNTRY_CODE_MAP, and licenses are loaded
	 * last. For example, two paths give DICTIONARY_PATH1, DICTIONARY_PATH2 and DICTIONARY_COUNT=2.
	 */
	public void init(HashMap<String, List<DictionaryPath>> countriesToDictionariesMap, Class convertorClass,
			HashMap<String, String> SupportedCountry_CountryMap) throws GeocoderException {
		
		try {
			DataManagerSettingsProvider dmsprovider = DataManagerSettingsProvider.getInstance();
			String countryCode = null;

              ci = new CountryIdentifier();

              ci.initialize();

			for (Map.Entry<String, List<DictionaryPath>> entry : countriesToDictionariesMap.entrySet()) {
				countryCode = entry.getKey();

				// Reject an empty country code.
				if ("".equals(countryCode)) {
					if (log.isDebugEnabled()) {
						log.debug("country UPU code: " + countryCode + " is null or invalid for ");
					}
					throw new GeocoderException("country code is null or invalid");
				}

				countryCodes.add(countryCode);

				Properties perCountryProps = new Properties();
				// Japan alone gets these two transform flags; every other country gets only
				// dictionary properties.
				if (countryCode.equalsIgnoreCase("JPN")) {
					perCountryProps.setProperty("TRANSFORM_API", "FALSE");
					perCountryProps.setProperty("TRANSFORM_COORDSYS", "TRUE");
				}

				List<DictionaryPath> dictionaryPathList = entry.getValue();
				for (int i = 0; i < dictionaryPathList.size(); i++) {
					// Numbering starts at 1, so list index 0 becomes DICTIONARY_PATH1.
					perCountryProps.setProperty("DICTIONARY_PATH" + String.valueOf(i + 1), dictionaryPathList.get(i).getPath());
				}
				perCountryProps.setProperty("DICTIONARY_COUNT", String.valueOf(dictionaryPathList.size()));

				if (log.isDebugEnabled()) {
					log.debug("For " + countryCode + ", perCountryProps:" + perCountryProps);
				}
				// Register the per-country settings with the data manager.
				dmsprovider.setSettingsForCountry(countryCode, perCountryProps);
			}
			
			//Creating geocodeEngine.
			engine = new MMJEngine();

			try {
				// Reflective creation needs an accessible no-argument constructor; a class that is
				// not a GeocoderConverter fails the cast, and that error is wrapped like any
				// other.
				converter = (GeocoderConverter) convertorClass.newInstance();
			} catch (Exception e) {
				throw new GeocoderException(e);
			}

			gbrGeocoderConverter = new GBRGeocoderConverter();
			
			Map<String, IDictionarySearchOrder> dictionarySearchOrderMap = new HashMap<String, IDictionarySearchOrder>();
			
			dictionaryManager = new MapMarkerDictionaryManager(countriesToDictionariesMap);
			
			DictionaryInfo[] dictionaryInfos = dictionaryManager.getDictionaryInfos();
			
			for (int i = 0; i < countryCodes.size(); i++) {
				countryCode = countryCodes.get(i);
				
				// If the manager reports no dictionaries, the engine is not queried and each
				// country gets an empty search order of size 0.
				if (dictionaryInfos != null && dictionaryInfos.length != 0) {
					IDictionarySearchOrder perCountrydicSearchOrder = engine.getDictionaryInformation(countryCode, new GeocodeConstraints());
					dictionarySearchOrderMap.put(countryCode, perCountrydicSearchOrder);
				} else {
					dictionarySearchOrderMap.put(countryCode, new DictionarySearchOrder(0));
				}
			}

			// The converter receives the dictionary list and search orders only once, here at
			// startup.
			converter.configureDictionaries(dictionaryManager.getDictionaryInfos(), dictionarySearchOrderMap);

			// Add OverlappingCountryCode to countrycode map.
			for (Map.Entry<String, String> entry : SupportedCountry_CountryMap.entrySet()) {
				COUNTRY_CODE_MAP.put(entry.getKey(), entry.getValue());
			}

			// Runs after the engine exists, since the license metadata comes from the data
			// provider the engine set up.
			initLicenseMap(countriesToDictionariesMap);
		} catch (GeocoderException e) {
			throw new GeocoderException("Error while initializing and loading Dictionaries" + e);
		} catch (MapMarkerException e) {
			log.warn(e);
			// deepToString yields "[frame1, frame2, ...]"; swapping each ", " for a line break and
			// indent puts one frame per line in the log.
			log.warn(Arrays.deepToString(e.getStackTrace()).replaceAll(Pattern.quote(", "), GeocodeConverterConstants.LINE_SEPARATOR + "   "));
			throw new GeocoderException(e.getMessage());
		} catch (MapMarkerFatalException e) {
			log.warn(e);
			log.warn(Arrays.deepToString(e.getStackTrace()).replaceAll(Pattern.quote(", "), GeocodeConverterConstants.LINE_SEPARATOR + "   "));
			throw new GeocoderException(e.getMessage());
		}
	}
	

	
	/**
	 * The order matters. Options are converted for the mapped code, GBR adjustments follow, and
	 * the label code is switched back for LUX or LIE before output. The address itself is always
	 * converted with the raw input code. If COUNTRY_CODE_MAP sent LUX to BEL, constraints would be
	 * built for BEL and results labelled LUX.
	 */
	public HashMap<String, Object>[] geocode(HashMap<String, String> options, HashMap<String, String> input) throws GeocoderException {
		if (converter == null) {
			throw new GeocoderException("Geocoder has not been properly initialized");
		}
		
		String countryCode = null;
		try{			
			String inputCountryCode = getCountryCode(input);
			
			countryCode = handlesSubTerritoriesCondition(inputCountryCode); 

			// Null, blank and unconfigured codes all get a "Non-existing country" record instead
			// of an exception.
			if (countryCode == null || countryCode.trim().isEmpty() || !countryCodes.contains(countryCode)) {
				return handleNullCountryCondition(input, countryCode);
			}

			GeocodeConstraints constraints = converter.convertGeocodeOptions(options, countryCode);

			// Changes for special handling for GBR Geocode service.
			constraints = invokeGBRConverter(options, countryCode, constraints);

			countryCode = handlesSpecialCountryCondition(countryCode, inputCountryCode);

			Address address = converter.convertInput(input, inputCountryCode);
			
			ClientGeocodeResponse response = geocode(constraints, address);

			List<HashMap<String, Object>> outputs = createGeocodedResponse(countryCode, response);

			// The list becomes a raw HashMap array; with no candidates it still holds one no-match
			// record, so the array is never empty.
			return outputs.toArray(new HashMap[outputs.size()]);
		}catch(MapMarkerException e){			
			// A null cause passes the first test, because instanceof is false for null.
			// Non-internal, parser and general geocoder causes become a status record. An
			// address-creation cause whose own cause is a data-manager init failure becomes an
			// invalid-country record; any other internal cause is thrown.
			if((!(e.getCause() instanceof MapMarkerInternalException)) || (e.getCause() instanceof ParserException) || (e.getCause() instanceof MMGeneralGeocoderException)){
				return handlesMapMarkerException(e);				
			}else if(e.getCause() instanceof GeocodableAddressCreationException && e.getCause().getCause() instanceof MMJEDataManagerInitializationException){					
				return handlesInvalidCountryException(e);			
			}
			else{
				throw new GeocoderException(e.getMessage());
			}
		}catch(MapMarkerFatalException e){
			log.error(e);
			throw new GeocoderException(e.getMessage());
		}
	}

	/**
	 * Returns the mapped code, or the input unchanged when no mapping exists; a null input stays
	 * null unless the map holds a null key.
	 */
	private String handlesSubTerritoriesCondition(String inputCountryCode) {
		String countryCode = COUNTRY_CODE_MAP.get(inputCountryCode);
			
			if(null == countryCode){
			countryCode = inputCountryCode;
		}
		
		return countryCode;
	}

	private String handlesSpecialCountryCondition(String countryCode,
			String inputCountryCode) {
		if(SPECIAL_COUNTRY_CODES.contains(inputCountryCode)){
			countryCode = inputCountryCode;
		}

		return countryCode;
	}

	/**
	 * Parsed input addresses are requested only from engine version 5.1 on: 5.0 gives false, 5.1
	 * and 6.0 give true. With zero candidates, the result is still one record; if a parsed address
	 * exists, that record is a copy of the no-match record plus the converter's output for a null
	 * candidate.
	 */
	private List<HashMap<String, Object>> createGeocodedResponse(String countryCode, ClientGeocodeResponse response) {
		List<HashMap<String, Object>> outputs = new ArrayList<HashMap<String, Object>>();

		//setting the input address to parsed back to the client.
		//Getting parsed input address to be send back to client for MMJE 5.1 and above versions.
		ParsedInputAddress address = null;
		int majorVer = VersionInfo.getMajorVersion();
		int minorVer = VersionInfo.getMinorVersion();
		
		boolean canDoPia;
		if (majorVer > 5 || (majorVer == 5 && minorVer >= 1)){
			canDoPia = true;
		}else{
			canDoPia = false;
		}
		if(canDoPia){
			address = response.getParsedInputAddress();
		}

		int count = response.candidateCount();
		if (count == 0) {
			if(address != null){
				HashMap<String, Object> piaNoMatch = new HashMap<String, Object>();				
				piaNoMatch.putAll(NO_MATCH_RECORD);
				HashMap<String, Object> piaOutput = converter.convertGeocodeOutput(null, countryCode, address);
				// Added after the status fields, so a converter key with the same name replaces
				// the no-match value.
				piaNoMatch.putAll(piaOutput);
				outputs.add(piaNoMatch);
			}else{
				outputs.add(NO_MATCH_RECORD);
			}
		} else {
			for (int i = 0; i < count; i++) {
				// Geocoding may return multiple candidates
				HashMap<String, Object> output;
				if(address != null ){
					output = converter.convertGeocodeOutput(response.candidateAt(i), countryCode, address);
				}else{
					output = converter.convertGeocodeOutput(response.candidateAt(i), countryCode, null);
				}
				outputs.add(output);
			}
		}

		return outputs;
	}

	private GeocodeConstraints invokeGBRConverter(HashMap<String, String> options, String countryCode,
			GeocodeConstraints constraints) {
		// Only GBR gets the extra option handling; the comparison ignores case.
		if ("GBR".equalsIgnoreCase(countryCode)) {
			constraints = gbrGeocoderConverter.convertOptionsForGBR(options, countryCode, constraints);

		}
		return constraints;
	}

	/**
	 * The description quotes the raw Country input field, while the debug log shows the resolved
	 * code, which may be null.
	 */
	private HashMap<String, Object>[] handleNullCountryCondition(HashMap<String, String> input, String countryCode) {
		HashMap<String, Object>[] outputs = new HashMap[1];	
		outputs[0] = new HashMap<String, Object>();
		outputs[0].put("Status", "F");
		outputs[0].put("Status.Code", "Non-existing country");
		outputs[0].put("Status.Description", "country: " + input.get("Country") + " is not configured or invalid.");
		if (log.isDebugEnabled()) {
			log.debug("country: " + countryCode + " is not configured in this Service. Input address is : " + input);
		}

		return outputs;
	}

	/**
	 * The code is resolved from StateProvince, PostalCode and Country together. Any exception from
	 * the identifier is swallowed and treated as unresolved, so the caller sees null and answers
	 * with a non-existing-country record. Surrounding spaces are trimmed, which turns an all-space
	 * code into "".
	 */
	private String getCountryCode(HashMap<String, String> input){
		String countryCode = null;
		try{
			CountryCodes countryCodes = ci.getCountryCode(input.get("StateProvince"), input.get("PostalCode"), input.get("Country"));

			if (countryCodes != null) {
				countryCode = countryCodes.get(Code.UPU);
			}
		}catch(Exception ex){
			//Do nothing. 
		}
		
		if (countryCode == null) {
			if (log.isDebugEnabled()) {
				log.debug("Not able to resolve the UPU country code from input address: " + input);
			}
		}

		return countryCode != null ? countryCode.trim() : null;
	}
	
	/**
	 * Follows geocode, but it checks the coordinates and sets the client locale, and it passes the
	 * raw input code to the engine. Fatal engine errors come back as a status record instead of
	 * being thrown.
	 */
	public HashMap<String, Object>[] reverseGeocode(HashMap<String, String> options, HashMap<String, String> input) throws GeocoderException {
		if (converter == null) {
			throw new GeocoderException("Geocoder has not been properly initialized");
		}
		String countryCode = null;
		try{
			String inputCountryCode = getCountryCode(input);	
			countryCode = handlesSubTerritoriesCondition(inputCountryCode);
			// No blank check is needed here, since init never adds an empty code to countryCodes
			// and trimming has already removed spaces.
			if(countryCode == null ||  !countryCodes.contains(countryCode)){
				return handleNullCountryCondition(input, countryCode);				
			}
			// A missing coordinate fails isDouble and yields an invalid-coordinate record before
			// any conversion.
			if(!isDouble(input.get("Longitude")) || !isDouble(input.get("Latitude"))){
				return handlesInvalidLatitudeAndLongitude(input);
			}
			ReverseGeocodeConstraints geoCon = converter.convertReverseGeocodeOptions(options, countryCode);
			ReverseGeocodeLocation geocodeLocation = converter.convertReverseGeocodeInput(input, options, countryCode);			
			
			countryCode = handlesSpecialCountryCondition(countryCode, inputCountryCode);
			
			handlesClientLocale(input, geoCon);
			
			// The engine receives the input code, not the mapped one.
			ReverseGeocodeResponse response = reverseGeocode(inputCountryCode, geocodeLocation, geoCon);
						
			return createReverseGeocodingOutput(options, countryCode, response);	
		}catch(MapMarkerException e){			
			if((!(e.getCause() instanceof MapMarkerInternalException)) || (e.getCause() instanceof ParserException) || (e.getCause() instanceof MMGeneralGeocoderException)){
				HashMap<String, Object>[] outputs = new HashMap[1];
				outputs[0] = new HashMap<String, Object>();
				outputs[0].put("Status", "F");
				outputs[0].put("Status.Code", "Exception occurred");
				outputs[0].put("Status.Description", "MapMarkerException: " + e.getCause());	
				if (log.isDebugEnabled()) {
					log.debug(e);
				}
				return outputs;
				
			}else{
				// handling not supported for Reverse geocoding condition
				String errorMessage = e.getMessage();
				
				// Recognised only by this exact text inside the message; any other internal
				// failure is thrown.
				if(errorMessage.contains("Country does not support reverse geocoding")){
					return handlesReverseGeocodeNotSupported();
				}
				throw new GeocoderException(e.getMessage());
			}
		}catch(MapMarkerFatalException e){
			// The full stack trace is written to a string so it reaches the error log as one
			// entry.
			StringWriter writer = new StringWriter(50);
			e.printStackTrace(new PrintWriter(writer));
			log.error(writer.getBuffer().toString());
			HashMap<String, Object>[] outputs = new HashMap[1];
			outputs[0] = new HashMap<String, Object>();
			outputs[0].put("Status", "F");
			outputs[0].put("Status.Code", "Exception occurred");
			outputs[0].put("Status.Description", "MapMarkerFatalException: " + e.getCause());
			if (log.isDebugEnabled()) {
				log.debug(e);
			}
			return outputs;
		}
		
		
	}
	
	/**
	 * When the override option is on, option keys are prefixed with the country, so USA reads
	 * "USA.KeepMultimatch" and "USA.MaxCandidates". Zero candidates give the no-match record.
	 * Several candidates without KeepMultimatch "Y" give the multiple-match record. With "Y" and a
	 * positive maximum the list is capped, so 5 candidates with MaxCandidates 3 give 3 records.
	 * Otherwise every candidate is returned.
	 */
	private HashMap<String, Object>[] createReverseGeocodingOutput(HashMap<String, String> options, String countryCode,
			ReverseGeocodeResponse response) throws GeocoderException {

		List<HashMap<String, Object>> outputs = new ArrayList<HashMap<String, Object>>();

		int count = response.candidateCount();
		String country_ns = "";

		if (DefaultGeocoderConverter.useOverrideOption(countryCode, options)) {
				country_ns = countryCode + ".";
		}

		int maxCountRequested = 0;
		boolean keepMultiMatch = "Y".equals(options.get(country_ns + "KeepMultimatch"));

		String maxCand = options.get(country_ns + "MaxCandidates");
		// A non-numeric MaxCandidates makes parseInt throw NumberFormatException, which none of
		// the catch blocks handle; zero or a negative value means no cap.
		maxCountRequested = (null != maxCand && !maxCand.isEmpty()) ? Integer.parseInt(maxCand) : 0;
		if (count == 0) {
			outputs.add(NO_MATCH_RECORD);
		} else if (!keepMultiMatch && response.candidateCount() > 1) {
			outputs.add(MULTIPLE_MATCH_RECORD);
		} else if (keepMultiMatch && maxCountRequested > 0) {
			if (maxCountRequested < count) {
				count = maxCountRequested;
			}
			for (int i = 0; i < count; i++) {
				ReverseGeocodeCandidateAddress candidate = response.candidateAt(i);
				// Reverse Geocoding may return multiple candidates
				HashMap<String, Object> output = converter.convertReverseGeocodeOutput(candidate, options, countryCode);

				outputs.add(output);
			}
		} else {
			for (int i = 0; i < count; i++) {
				ReverseGeocodeCandidateAddress candidate = response.candidateAt(i);
				// Reverse Geocoding may return multiple candidates
				HashMap<String, Object> output = converter.convertReverseGeocodeOutput(candidate, options, countryCode);

				outputs.add(output);
			}
		}

		return outputs.toArray(new HashMap[outputs.size()]);
	}

	/**
	 * "en-US" or "en_US" becomes Locale("en","US") and "fr" becomes Locale("fr"). With three or
	 * more parts, only the first two are used. An empty string splits to one empty part and sets
	 * Locale("").
	 */
	private void handlesClientLocale(HashMap<String, String> input,
			ReverseGeocodeConstraints geoCon) {
		String clientLocale = input.get("ClientLocale");
		if(null != clientLocale){
			String[] locale = clientLocale.split("(-|_)");
			
			if(locale.length >= 2){
				geoCon.setClientLocale(new Locale(locale[0],locale[1]));
			}else if(locale.length == 1){
				geoCon.setClientLocale(new Locale(locale[0]));
			}
		}
	}

	private HashMap<String, Object>[] handlesReverseGeocodeNotSupported() {		
		HashMap<String, Object>[] outputs = new HashMap[1];
		outputs[0] = new HashMap<String, Object>();
		outputs[0].put("Status", "F");
		outputs[0].put("Status.Code", "Country does not support reverse geocoding");
		outputs[0].put("Status.Description", "Country does not support reverse geocoding");		
			
		return outputs;	
	}

	private HashMap<String, Object>[] handlesInvalidLatitudeAndLongitude(HashMap<String, String> input) {
		HashMap<String, Object>[] outputs = new HashMap[1];
		outputs[0] = new HashMap<String, Object>();
		outputs[0].put("Status", "F");
		outputs[0].put("Status.Code", "Invalid Longitude/Lattitude value.");
		outputs[0].put("Status.Description", "Longitude: "+input.get("Longitude") +" and/or Lattitude:"
					+input.get("Latitude")+" is Invalid.");	
		
		return outputs;	
	}
	
	/**
	 * Used when address creation failed because the data manager for the country could not be
	 * initialized.
	 */
	private HashMap<String, Object>[] handlesInvalidCountryException(MapMarkerException e) {	
				HashMap<String, Object>[] outputs = new HashMap[1];
				outputs[0] = new HashMap<String, Object>();
				outputs[0].put("Status", "F");
				outputs[0].put("Status.Code", "Exception occurred");
				outputs[0].put("Status.Description", "MapMarkerException: " + e.getCause()+"check country.");	
				if (log.isDebugEnabled()) {
					log.debug(e);
				}				
		
		return outputs;	
	}


	private HashMap<String, Object>[] handlesMapMarkerException(MapMarkerException e) {		
		HashMap<String, Object>[] outputs = new HashMap[1];
		outputs[0] = new HashMap<String, Object>();
		outputs[0].put("Status", "F");	
		// Only these two exact messages produce the unsupported-type status; any other message is
		// reported with its cause.
		if(e.getMessage().equals("Unsupported geocode type: {0}")||"Engine method not implemented.".equals(e.getMessage())){
			outputs[0].put("Status.Code", "Country does not support selected geocoding type.");
			outputs[0].put("Status.Description", "Country does not support selected geocoding type.");
		}else{
			outputs[0].put("Status.Code", "Exception occurred");
			outputs[0].put("Status.Description", "MapMarkerException: " + e.getCause());
		}
		if (log.isDebugEnabled()) {
			log.debug(e);
		}				
		
		return outputs;	
	}

	/**
	 * Any text Double.parseDouble accepts passes, including "NaN", "Infinity" and a trailing "d"
	 * or "f"; null is caught as a NullPointerException.
	 */
	private boolean isDouble(String value){
		try{
			Double.parseDouble(value);
		}catch(NullPointerException nullPointEx){
			return false;
		}catch(NumberFormatException ex){
			return false;
		}
		
		return true;
	}
	
	/**
	 * The geocode type comes from the converted constraints; being protected, both engine calls
	 * can be overridden by a subclass.
	 */
	protected ClientGeocodeResponse geocode(GeocodeConstraints constraints, Address address) throws MapMarkerException, MapMarkerFatalException {
		return engine.geocode(constraints.getGeocodeType(), address, constraints);
	}

	protected ReverseGeocodeResponse reverseGeocode(String country, ReverseGeocodeLocation location, IReverseGeocodeConstraints geoCon)
			throws MapMarkerException, MapMarkerFatalException {
		return engine.reverseGeocode(country, location, geoCon);
	}
	
	public DictionaryInfo[] getDictionaryInfos() throws GeocoderException{
		return dictionaryManager.getDictionaryInfos();
	} 
	
	/**
	 * Returns a new empty map for any code, so no per-country options are reported.
	 */
	public Map<String, String> getCountryOptions(String countryCode) throws GeocoderException {
		Map<String, String> countryToOptionsMap = new HashMap<String, String>();
		return countryToOptionsMap;
	}
	
	public DictionaryInfo[] updateDictionaryInfos(DictionaryPath[] dictionaryPaths)  throws GeocoderException{
		return dictionaryManager.updateDictionaryInfos(dictionaryPaths);		
	}
	
	/**
	 * For "USA street dictionary: v2" with code USA and label "Database", ": " is found at 21, and
	 * the prefix becomes "street Database", then "Street Database". Because it already holds the
	 * label, the result is {"Street Database", "v2"}. A null value, a missing ": ", or one at
	 * index 0 or 1 returns the pair unchanged.
	 */
	private String[] getLabelAndValue(String countryCode, String label, String value) {
		if (value != null) {
			// Split "prefix: rest" into a label built from the prefix and a value holding the rest
			int i = value.indexOf(": ");
			if (i > 1) {
				String s = value.substring(0, i); 
				// Remove UPU country code and "dictionary"
				s = s.replace(countryCode, "");
				s = s.replace("dictionary", "Database");
				s = s.trim();
				//Upper case first character
				if (s.length() > 1) {
					char c = s.charAt(0);
					if (!Character.isUpperCase(c)) {
						s = Character.toUpperCase(c) + s.substring(1);
					}
				}
				
				// Add missing "Database" in original label if it was not supplied in the value string
				if (s.indexOf(label) == -1) {		
					s = s + " " + label;
				}
				label = s;
				value = value.substring(i + 2); 
			}
		}
		return new String [] {label, value};
	}

	/**
	 * Builds one entry per configured code, in list order, or returns null when none are
	 * configured. The plugin version is looked up by ISO alpha-3 code and set to "Unknown" when no
	 * match exists. Failures are only trace-logged, so an entry may lack its version or database
	 * attributes.
	 */
	public synchronized GeocoderVersionInfo[] getGeocoderVersionInfo() {
		
		if (countryCodes != null && countryCodes.size() > 0) {
			GeocoderVersionInfo[] geocoderVersionInfos = new GeocoderVersionInfo[countryCodes.size()];
			
			// get the country codes
			for (int k = 0; k < countryCodes.size(); k++) {
			
				String countryCode = countryCodes.get(k);	
				geocoderVersionInfos[k] = new GeocoderVersionInfo(countryCode);
				
				// get the API or Plugin version
				try {
					VersionDescriptor versionDescriptor = engine.getSupportedVersions();
					if (versionDescriptor != null) {
						String coreVersion = versionDescriptor.getCoreVersion();
						geocoderVersionInfos[k].addAttribute("API Version", coreVersion);
						ISO3166 iso3166 = ISO3166.findCountryByISO3(countryCode);
						String pluginVersion = (iso3166 == null) ? "Unknown" : versionDescriptor.getVersion(iso3166);
						geocoderVersionInfos[k].setVersion(pluginVersion);
					}
				} catch (Exception e) {
					if (log.isTraceEnabled()) {
						log.trace("Error getting version description: " + e, e);
					}
				}
					
				// get the dictionary info for the country code
				try {
					IGeocodeConstraints geocodeConstraints = new GeocodeConstraints();
					IDictionarySearchOrder dictionarySearchOrder = engine.getDictionaryInformation(countryCode, geocodeConstraints);
					if (dictionarySearchOrder != null) {
						// Dictionary descriptions are numbered from 1 up to the count, inclusive.
						for (int i = 1; i <= dictionarySearchOrder.getDictionaryCount(); i++) {
							String label = "Database";
							String value = dictionarySearchOrder.getDictionaryDescription(i);
							geocoderVersionInfos[k].addAttribute(getLabelAndValue(countryCode, label, value));
						}
					}
				} catch (Exception e) {
					if (log.isTraceEnabled()) {
						log.trace("Error getting dictionary information: " + e, e);
					}
				}
			}			
			
			return geocoderVersionInfos;
		}
		
		return null;
	}
	
	
	
	/**
	 * Returns the live map, so callers see and can change the licenses held here.
	 */
	public HashMap<String,InternalLicense> getInternalLicense() {	
		
		return countryLicenseMap;
	}
	
	/*
	 * Add license product codes for Classic datasets.
	 */
	public void addLicenseClassicProducts(String country,List<String> licenseList){
		// An existing holder is reused, so codes from several sources accumulate; the HashSet
		// drops duplicates.
		InternalLicense il = countryLicenseMap.containsKey(country) ? countryLicenseMap.get(country) : new InternalLicense();
		if(il.getLicenseList()== null) il.setLicenseList(new HashSet<String>());
		il.getLicenseList().addAll(licenseList);
		countryLicenseMap.put(country,il);
	}
	
	/*
	 * Create Internal License object containing products associated with the dataset.
	 * Datasets without license codes get them from the Classic library.
	 */
	private void initLicenseMap(HashMap<String, List<DictionaryPath>> dictionaryMap) throws GeocoderException {		
		try {	
            // Acts as a probe: if the descriptor class cannot be loaded, the
            // ClassNotFoundException branch loads classic licenses from the configured dictionary
            // paths instead.
            Class.forName("com.mapinfo.mapmarker.common.dp.descriptor.DataDescriptorProvider");       
			DataDescriptorProvider provider = DataDescriptorProvider.getInstance();
			List<MetaData> metaDatas = provider.getMetaData();			
			for(MetaData metaData : metaDatas)
			{
				// Only the first country of each metadata entry receives its codes.
				String country=metaData.getCountries().get(0);		
				InternalLicense il = (countryLicenseMap.containsKey(country))? countryLicenseMap.get(country) : new InternalLicense();
				if(il.getLicenseList()==null) il.setLicenseList(new HashSet<String>());
				il.getLicenseList().addAll(metaData.getLicenseCodes());
				// Set on every pass, so the last metadata entry for a country decides its
				// overriding license.
				il.setOverridingLicense(metaData.getUltraLicenseCode());
				countryLicenseMap.put(country, il);
							
				// A dataset without codes reads them from the classic jar at its location, and
				// those may be filed under other country keys.
				if(metaData.getLicenseCodes() == null || metaData.getLicenseCodes().size() == 0){
					Path datasetPath = metaData.getLocation();
					Map<String, List<String>> licenseMap = GeocodingHelper.loadLicenseFromClassicJar(datasetPath);
					for (String key : licenseMap.keySet()) {				
						addLicenseClassicProducts(key, licenseMap.get(key));
					}
				}
			 }						
		}
		catch (ClassNotFoundException e){
			 log.info("Using legacy database");
			 // Try to retrieve Classic product codes
				Map<String, List<String>> licenseMap = GeocodingHelper.loadClassicLicense(dictionaryMap);
				for(String key : licenseMap.keySet()){				
					addLicenseClassicProducts(key, licenseMap.get(key));				
				}											
		}
		 catch(IOException e){
			// The IOException is kept as the cause; a missing descriptor class does not reach
			// here.
			throw new GeocoderException("Unable to load product codes", e);
		}	
	}
}
