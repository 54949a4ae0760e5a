/*
 * Builds the class path for Match Maker libraries from a list of install paths and works out which
 * library version to use. addMMjars resolves each path to a lib directory and decides whether it
 * uses the newer layout. It reads the version from metadata.json or from the mmj jar manifest, and
 * keeps the jar and properties URLs of the highest version, preferring the newer layout. Every
 * path's first country jar is added, and its entries are scanned to map extra supported country
 * codes onto the jar's own code. All methods are static and share no state besides the logger.
 */
package com.g1.component.igeocode;

import com.g1.component.igeocode.invoker.GeocodingHelper;
import com.g1.component.igeocode.metadata.MetaData;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for loading the Match Maker classes as appropriate
 * class loaders
 */
public class MMClassLoader {

    /**
     * Name of the Implementation version In jar manifest.
     */
    private static final String IMPLEMENTATION_VERSION = "Implementation-Version";

    /**
     * Name of the Specification version In jar manifest.
     */
    private static final String SPECIFICATION_VERSION  = "Specification-Version";
    
    /**
     * Constant Name of the GeocodableAddressFactory Class in MM Lib jars.
     */
    private static final String GEOCODABLEADDRESSFACTORYCLASSNAME = "GEOCODABLEADDRESSFACTORY";
    
	/**
	 * Constant Name of the handler.properties file in MM Lib jars.
	 */
	private static final String HANDLER_PROPERTIES = "_HANDLER.PROPERTIES";
    
    private static Log log = LogFactory.getLog(MMClassLoader.class);
    
    /**
     * Appends to urlList the country jars of all paths plus the library URLs of the chosen path,
     * removes duplicates while keeping first order, and fills the supported-country map. Returns
     * the chosen version, or null when no paths are given.
     */
    public static String addMMjars (String[] paths,
    		                     List<URL> urlList,HashMap<String, String> SupportedCountry_CountryMap) throws GeocoderException {

        if (paths == null || paths.length == 0) 
        	return null;    

        List<URL> localURLList = new ArrayList<URL>();
        Map<String,File> countryName_FileMap = new HashMap<String,File>();
        String version = null;
        boolean prevNewLib = false;
        for (int i=0; i < paths.length; i++) {
	        // Validate the path of Match Maker, Jar file or Directory
       	  Path libPath = GeocodingHelper.getLibPath(Paths.get(paths[i]));
       	  // A path for which GeocodingHelper finds no lib directory is skipped silently.
       	  if(libPath != null){
	    	    File dir = libPath.toFile();	
	            if (!dir.isDirectory()) {
	                throw new GeocoderException(dir.getAbsolutePath() +
	                        " is not a valid MM libary directory");
	            }
	    	  
            // Every jar and properties file in this directory is a candidate for the library URL
            // list.
            File[] fileList = dir.listFiles();
            boolean currentNewLib = isNewLib(dir);
	    	 
            // Read versioning attributes from manifest  in MMJ jar
            String currentVersion = getCurrentVersion(dir,currentNewLib);
	        
            //uses the highest MMEPJ version found
            if (i == 0) {
            	// The first path's version is the starting point; if it is null, later paths can
            	// never raise it, because the comparison below needs both versions.
            	version = currentVersion;
            	for (File jarFile : fileList) {
	                if (jarFile.getName().endsWith("jar") || jarFile.getName().endsWith("properties")) {
	                	try {
							// A file whose URL cannot be formed is dropped without notice.
							localURLList.add(jarFile.toURI().toURL());
						} catch (MalformedURLException e) {
						}
	                }
            	}
            } else {
            	//check if the current version is higher than the earlier one
                boolean update = false;
                // compareVersions is true only when currentVersion is strictly higher; for
                // example, 4.1 followed by 4.2 sets update.
                if (version != null && currentVersion != null && compareVersions(version, currentVersion)) {
                	version = currentVersion;
                	update = true;
                }
                
                //check if the old lib has to be overriden with new lib
                //or with new lib with same or lower version
                //then update classpath with new urls and clear the old urls
                if ((update && (!prevNewLib || currentNewLib)) || (!prevNewLib && currentNewLib)) {
                	// The URLs are replaced when a higher version does not step from the newer
                	// layout back to the old one, or whenever the old layout is followed by the
                	// newer one, even at a lower version. For example, a previous newer layout at
                	// 5.0 followed by an old layout at 6.0 moves version to 6.0 but keeps the
                	// previous URLs.
                	localURLList.clear();
                	for (File jarFile : fileList) {
		                if (jarFile.getName().endsWith("jar") || jarFile.getName().endsWith("properties")) {
		                    	try {
									localURLList.add(jarFile.toURI().toURL());
								} catch (MalformedURLException e) {
								}
		                }
                	}
                }
            }
            
            // This path's layout becomes the baseline for the next path's decision.
            prevNewLib = currentNewLib;
	    	  
            File countryjar = null;
            // Only the first matching country jar per directory is used. It goes straight into
            // urlList rather than the replaceable local list, so the country jars of all paths are
            // kept.
            File[] jarList = dir.listFiles(new CountryJARFilter());
            if ((jarList != null) && (jarList.length > 0)) {
                countryjar = jarList[0];
                try {
					urlList.add(countryjar.toURI().toURL());
				} catch (MalformedURLException e) {
				}
                // The map is keyed by file name, so same-named jars from two paths keep only the
                // later file.
                countryName_FileMap.put(countryjar.getName(), countryjar);
            }
       	  }
         }
        
        populateSupportedCountryMap(SupportedCountry_CountryMap,countryName_FileMap);
        urlList.addAll(localURLList);
        // distinct keeps the first occurrence of each URL, so country jars stay ahead of library
        // jars, and duplicates already in the caller's list are removed too.
        List<URL> distinctURLList = urlList.stream().distinct().collect(Collectors.toList());
        urlList.clear();
        urlList.addAll(distinctURLList);
        
        return version;
    }    
    
    /**
     * Treats a directory as the newer layout unless its canonical path ends in /lib/lib.
     * Backslashes are first turned into slashes so that Windows paths match. An IOException leaves
     * the directory classed as the old layout.
     */
    protected static boolean isNewLib(File dir) {
    	boolean newLib = false;
		try {
			String path = dir.getCanonicalPath().replaceAll("\\\\", "/");
			newLib = !path.endsWith("/lib/lib");
		} catch (IOException e) {
			if (log.isDebugEnabled()) log.debug(e);
		}
		return newLib;
	}

	public static String getCurrentVersion(File dir, boolean isNewLib) {
		String version = null;
		
		if (isNewLib) {
			try {
				// The newer layout keeps metadata.json in the parent of the lib directory.
				File metaFile = new File(dir.getParentFile().getAbsolutePath()+"/metadata.json");
				MetaData metaData = readMetaData(metaFile);
				// Any failure here, such as a missing ext section, is logged at debug level and
				// leaves version null.
				version = (String) metaData.getExt().get("apiVersion");
				if (null == version) { // fall back to the engine version
					version = (String) metaData.getExt().get("engineVersion");
				}
			} catch (Exception e) {
				if (log.isDebugEnabled()) log.debug(e);
			}
		} else {
			File mmjjar = null;
			// The old layout takes its version from the manifest of the first mmj jar found;
			// finding none gives null.
			File[] jarList = dir.listFiles(new MMJJARFilter());
			if ((jarList != null) && (jarList.length > 0)) {
			    mmjjar = jarList[0];
			}
		
			version = readVersionFromManifest(mmjjar);
		}
		
		return version;
	}
	/**
	 * Returns an empty MetaData when the file cannot be read or parsed, so callers never see the
	 * parse exception itself.
	 */
	private static MetaData readMetaData(File file) {
	    MetaData prop = new MetaData();

	    try (FileReader reader = new FileReader(file)) {
	        // Parse the metadata JSON file
	    	Gson gson = new Gson();
	    	prop = gson.fromJson(reader, MetaData.class);
	    } catch (Exception ex) {
	    	if (log.isDebugEnabled()) log.debug(ex);
	    }

		return prop;
	}
    
    /**
     * Fills the map from each supported country to the country code of the jar that serves it. Any
     * error, including a file name too short for the substring, becomes a GeocoderException that
     * carries only a fixed message.
     */
    private static void populateSupportedCountryMap(HashMap<String, String> SupportedCountry_CountryMap,
    		Map<String, File> countryName_FileMap) throws GeocoderException {
    	
    	Iterator<String> iter = countryName_FileMap.keySet().iterator();
    	while(iter.hasNext()){

    		File file = countryName_FileMap.get(iter.next());
    		try (JarFile jarFile = new JarFile (file)) {
    			
    			Enumeration<JarEntry> jarentryenum = jarFile.entries();
    		   
    			int startingIndexofCountryCode ;
    			String countryCode = null;
    			int index;
    			int startIndexOfCountryCode = -1;
    			
    			// The country code is the three characters after the last underscore, so
    			// abc_deu.jar gives DEU. Without an underscore it is characters 3 to 5, so
    			// geodeu.jar gives DEU.
    			startingIndexofCountryCode = file.getName().lastIndexOf("_");
    			if(startingIndexofCountryCode > -1){
    				startingIndexofCountryCode = startingIndexofCountryCode + 1;
    				if(startIndexOfCountryCode + 4 < file.getName().length()){
    					countryCode = file.getName().substring(startingIndexofCountryCode,startingIndexofCountryCode + 3).toUpperCase();
    				}
    					
    			}else{
    				countryCode = file.getName().substring(3,6).toUpperCase();
    			}
    			
    			while(jarentryenum.hasMoreElements()){
    				
    				JarEntry jarentry = jarentryenum.nextElement();
    				String entryName = jarentry.getName();
					String supportedCountry;
					
    				// An entry whose name contains the factory marker with at least three
    				// characters before it names a supported country by those three characters.
    				// For example, pkg/CANGeocodableAddressFactory.class in a USA jar maps CAN to
    				// USA.
    				index = entryName.toUpperCase().indexOf(GEOCODABLEADDRESSFACTORYCLASSNAME.toUpperCase());
    				if (index > -1 && index - 3 > -1) {
    					supportedCountry = entryName.substring((index - 3), index);
    					// Codes equal to the jar's own country are skipped. A later jar that
    					// serves the same country overwrites the earlier mapping, and keys keep
    					// the case used in the entry name.
    					if (!supportedCountry.equalsIgnoreCase(countryCode))
    						SupportedCountry_CountryMap.put(supportedCountry, countryCode);
    				}
                    
                    // The same rule applies to handler properties entries; for example,
                    // CAN_handler.properties yields CAN.
                    index = entryName.toUpperCase().indexOf(HANDLER_PROPERTIES.toUpperCase());
    				if (index > -1 && index - 3 > -1) {
    					supportedCountry = entryName.substring((index - 3), index);
    					if (!supportedCountry.equalsIgnoreCase(countryCode))
    						SupportedCountry_CountryMap.put(supportedCountry, countryCode);
    				}
    			}
			} catch (Exception e) {
				throw new GeocoderException("Error while processing");
			}
    	}    	
    }
    
    /**
     * Reads the version information from the manifest file of the mmj jar file
     */
    public static String readVersionFromManifest(File jarFile) {
    	// Returns null for a null file or an unreadable jar, and "0" for a jar without a manifest.
    	String implementationVersion = null;
    	
    	if(jarFile != null){     	


            JarFile jar = null;

        try {
            // Read the manifest from the jar file
        	jar = new JarFile(jarFile);
            Manifest manifest = jar.getManifest();
            if (manifest == null) {
            	//set the version as 0 when there is no manifest
            	implementationVersion = "0";
                return implementationVersion;
            }
            
            // Get main attributes from manifest
            Attributes mattr = manifest.getMainAttributes();
            
            // Specification-Version wins over Implementation-Version when both are present.
            implementationVersion = mattr.getValue(SPECIFICATION_VERSION);
            if (implementationVersion == null) {
                implementationVersion = mattr.getValue(IMPLEMENTATION_VERSION);
            }


        } catch (Exception e) {
        	if (log.isDebugEnabled()) log.debug("Failed to read manifest for " + jarFile.getAbsolutePath() + ": " + e.getMessage());
        } finally {
            // The jar is closed on every exit, including the early return for a missing manifest.
            if (jar != null) {
    			try {
    				jar.close();
    			} catch (IOException e) {
    			}
            }
        }
    	}
        return implementationVersion;
    }
    
    /**
     * Returns true only when version2 is strictly newer than version1. Hyphens count as dots, and
     * components are compared as integers from the left until one differs; for example, 1.2-3
     * against 1.2.4 compares 3 with 4 and returns true.
     */
    public static boolean compareVersions(String version1, String version2) {
    	boolean isHigher = false;
    	
    	if (null != version1 && null != version2) {
    		
    		version1 = version1.replace('-', '.');
    		version2 = version2.replace('-', '.');
    		
        	String versionValues1[] = version1.split("\\.");
        	String versionValues2[] = version2.split("\\.");
        	
        	int ver1 = 0;
        	int ver2 = 0;
        	
        	
        	// Only the common prefix is compared, so 1.2 against 1.2.1 gives false, as do equal
        	// versions.
        	for (int i = 0; i<versionValues1.length && i<versionValues2.length; i++) {
        			try {
        		    	ver1 = Integer.parseInt(versionValues1[i]);
        		    	ver2 = Integer.parseInt(versionValues2[i]);
        		    	
        		    	if (ver1 < ver2) {
        		    		//The first version (the current one) is OLDER than the new one
        		    		isHigher = true;
        		    		break;
        		    	}
        		    	if (ver1 > ver2) {
        		    		//the first version is more recent
        		    		isHigher = false;
        		    		break;
        		    	}
        		    	
        			} catch (NumberFormatException nfe) {
        				// A non-numeric component on either side skips that position, and the
        				// comparison goes on with the next one.
        				if (log.isDebugEnabled()) log.debug("Not able to parse integer value from implementation-version. "+nfe.getMessage());
        				
        			}
            }
        
    	}
		return isHigher;
    }
}
