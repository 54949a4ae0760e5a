package com.g1.component.igeocode.mapmarker;

import com.g1.component.igeocode.DictionaryInfo;
import com.g1.component.igeocode.DictionaryPath;
import com.g1.component.igeocode.GeocoderException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This utility class manages MapMarker dictionaries
 */
public class MapMarkerDictionaryManager {

    /** Name of the global property defining the number of configured dictionaries */
    public final static String DICTIONARY_COUNT = "DICTIONARY_COUNT";

    /** Prefix of the global property defining path values for configured dictionaries */
    public final static String DICTIONARY_PATH_PREFIX = "DICTIONARY_PATH";
    public final static String DICTIONARY_PATH_NAME_PREFIX = "DICTIONARY_PATH_NAME";
         
    /** The name of the dictionary description text file */
    public final static String DICTIONARY_DESC_TXT_FILE = "dictionarydesc.txt";
    
    /** The name of the dictionary description properties file*/
    public final static String DICTIONARY_DESC_PROPERTIES_FILE = "dictionarydesc.properties"; 
    
    /** Property key for the server modules directory */
    public final static String G1_SERVER_MODULES_DIR = "g1.server.modules.dir";
    
    private static final String DICTIONARY_DESC_PROP_DESCRIPTION = "description"; 
        
    /** the local logger for this class */
    private static final Log log = LogFactory.getLog(MapMarkerDictionaryManager.class);

    /**
     * Array containing information on all loaded and available MapMarker dictionaries
     */
    private DictionaryInfo[] dictionaryInfos;

    /**
     * Constructor
     * @param properties
     */
    public MapMarkerDictionaryManager(Properties properties) throws GeocoderException {
        load(properties);
    }
    
    /**
     * Each map entry gives a country namespace and its dictionaries in order. Indexes start at 1
     * within each country, so two countries can both have a dictionary 1.
     */
    public MapMarkerDictionaryManager( HashMap<String,List<DictionaryPath>> countriesToDictionaries ) throws GeocoderException {
    	
    	List<DictionaryInfo> dinfos = new ArrayList<DictionaryInfo>();
    	
    	
    	// A null map is refused outright; an empty map gives an empty array.
    	if( countriesToDictionaries != null )
    	{
    		Iterator<Entry<String, List<DictionaryPath>>> i = countriesToDictionaries.entrySet().iterator();
    		while(i.hasNext())
    		{
    			Entry<String, List<DictionaryPath>> e = i.next();
        		String country_ns = e.getKey();
        				        		
        		List<DictionaryPath> dps = e.getValue();
        		
        		for (int index = 0; index < dps.size(); index++) 
        		{
        			// Every path must exist on disk, or readDictionaryType throws and the whole
        			// load fails.
        			String path = dps.get(index).getPath();
        			
        			String dtype =  readDictionaryType(dps.get(index).getPath() );
        			String name = dps.get(index).getName();
        			// With no name configured, the dictionary's description stands in as its name.
        			if (name == null) {
        			    name = dtype;
        			}
            		
        			DictionaryInfo dinfo = new DictionaryInfo(country_ns, index + 1, name, dtype, path);
        			if (log.isDebugEnabled()) {
        			    log.debug(dinfo.toString());
        			}
        			dinfos.add(dinfo);
        			
        		}
        		
    		}
    		
    		// The order follows the map's iteration order, which a HashMap does not fix.
    		dictionaryInfos = dinfos.toArray( new DictionaryInfo[dinfos.size()] );
    		
    	}
    	else
    	{
    		throw new GeocoderException("Unable to load data sets from properties file.");
    	}    	
    }
    
    /**
     * Returns an array of DictionaryInfo specifying which dictionaries are available to MapMarker
     * @return the configured dictionaries
     */
    public synchronized DictionaryInfo[] getDictionaryInfos() throws GeocoderException {
        return dictionaryInfos;
    }
    
    /**
     * Updates an array of DictionaryInfo specifying which dictionaries are available to MapMarker
     * @return the updated dictionaries
     */
    public synchronized DictionaryInfo[] updateDictionaryInfos(DictionaryPath[] paths) throws GeocoderException {
        // The old array is replaced entirely, once every path has been read, so a path that fails
        // keeps it; indexes restart at 1 and follow the order of paths.
        DictionaryInfo[] updatedInfos = new DictionaryInfo[paths.length];
        int index = 1;
        for (DictionaryPath dp:paths) {
            String dtype = readDictionaryType(dp.getPath());
            // Unlike the loaders, a null name is kept here and not swapped for the description.
            updatedInfos[index-1] = new DictionaryInfo(dp.getCountryCode(), index, dp.getName(), dtype, dp.getPath());
            index++;
        }
        dictionaryInfos = updatedInfos;
        return getDictionaryInfos();
    }
    
    /**
     * Search method that finds an <code>DictionaryInfo</code> by its <code>name</code>
     * @param name <code>String</code> representing the name of a dictionary
     * @return <code>DictionaryInfo</code> if found
     */
    public synchronized DictionaryInfo getDictionaryInfo(String name) {
    	// The first dictionary with a matching name wins, so duplicate names hide the later ones.
    	// Returns null when nothing matches.
    	assert ( name != null );

    	DictionaryInfo theDictionary = null;
    	for (DictionaryInfo info : dictionaryInfos) {
    		if (name.equals(info.getName())) {
    			theDictionary = info;
    			break;
    		}
    	}
    	return theDictionary;
    }
    
    /**
     * Retrieves MapMarker dictionary information from properties.
     *
     * @param properties <code>Property</code> object containing dictionary information
     */
    private void load(Properties properties) throws GeocoderException {
        if (properties != null) {
            // The number of configured dictionaries
            int count = readPropertyAsInt(DICTIONARY_COUNT, properties);
            dictionaryInfos = new DictionaryInfo[count];
            // Keys are numbered from 1, for example DICTIONARY_PATH1 up to DICTIONARY_PATH3 when
            // the count is 3. A gap in the numbering stops the load with a missing property.
            for (int x = 1; x <= count; x++) {
                String path = readPropertyAsString(DICTIONARY_PATH_PREFIX + x, properties);
                // load a human readable decription of the dictionary for display in MapMarker tool
                String dtype = readDictionaryType(path);
                // The name is optional, unlike the path.
                String name = properties.getProperty(DICTIONARY_PATH_NAME_PREFIX + x);
                if (name == null) {
                    name = dtype;
                }
                DictionaryInfo dinfo = new DictionaryInfo(x, name, dtype, path);
                dictionaryInfos[x - 1] = dinfo;
            }
        } else {
            throw new GeocoderException("Unable to load data sets from properties file.");
        }
    }

    /**
     * Returns the string representation of configured property
     *
     * @param name <code>String</code> representing a property key
     * @param properties <code>Properties</code> object
     * @return <code>String</code> representation of the specified property
     * @throws GeocoderException thrown if specified property is not found
     */
    private String readPropertyAsString(String name, Properties properties) throws GeocoderException {
        String value = properties.getProperty(name);
        if (value == null) throw new GeocoderException("Missing property: " + name);
        return value;
    }

    /**
     * Returns the integer representation of configured property
     *
     * @param name <code>String</code> representing a property key
     * @param properties <code>Properties</code> object
     * @return <code>int</code> representation of the specified property
     * @throws GeocoderException thrown if specified property is not found
     */
    private int readPropertyAsInt(String name, Properties properties) throws GeocoderException {
        String str = readPropertyAsString(name, properties);
        // Leading or trailing spaces in the value make the parse fail.
        return Integer.valueOf(str);
    }

    private String readDictionaryType(String path) throws GeocoderException {
        String desc = null;
        File dir = new File(path);
        if (!dir.exists()) throw new GeocoderException("Path does not exist: " + path);
        // The properties file is preferred; the text file is read only when it is absent.
        File descriptionFile = new  File(dir.getAbsolutePath() + "/" + DICTIONARY_DESC_PROPERTIES_FILE);
        if (descriptionFile.exists()) {
            desc = readFromPropertiesFile(descriptionFile);
            // A description holding GNAF gets the MAPMARKER_AU_GNAF_ prefix, so "GNAF 2" becomes
            // "MAPMARKER_AU_GNAF_GNAF 2".
            if (desc != null && desc.length()>0 && desc.contains("GNAF")){
                desc = "MAPMARKER_AU_GNAF_" + desc;
            }
        } else { 
            descriptionFile = new  File(dir.getAbsolutePath() + "/" + DICTIONARY_DESC_TXT_FILE);
            // A missing text file also throws here, since FileReader cannot open it.
            desc = readFromTxtFile(descriptionFile);
        }
        // Covers a properties file with no description key. An empty text file returns an empty
        // string, which is kept.
        if (desc == null) desc = "User dictionary: no description";
        return desc;
    }
    
    private String readFromTxtFile(File descriptionFile) throws GeocoderException {
        StringBuilder sb = new StringBuilder();
        FileReader reader = null;
        try {
            // FileReader uses the platform default charset.
            reader = new FileReader(descriptionFile);
            char[] buffer = new char[256];
            int len;
            // Reads in 256-character chunks until end of stream, which read reports as -1.
            while((len = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }
        } catch (IOException e) {
            throw new GeocoderException("Unable to read dictionary file: " + descriptionFile.getAbsolutePath(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
        return sb.toString().trim();
    }
    
    private String readFromPropertiesFile(File descriptionFile) throws GeocoderException {
        String desc = null;
        FileReader reader = null;
        try {
            Properties p = new Properties();
            reader = new FileReader(descriptionFile);
            p.load(reader);
            // Returns null when the description key is absent.
            desc = p.getProperty(DICTIONARY_DESC_PROP_DESCRIPTION);
        } catch (IOException e) {
            throw new GeocoderException("Unable to read dictionary file: " + descriptionFile.getAbsolutePath(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
        return desc;
    }
}
