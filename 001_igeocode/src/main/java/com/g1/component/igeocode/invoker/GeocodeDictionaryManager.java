package com.g1.component.igeocode.invoker;

import com.g1.component.igeocode.GeocoderException;

import java.util.List;

import javax.jws.WebService;

/**
 * Exposed as a web service; every operation reports failures as GeocoderException. Names passed
 * here are resource names. Register creates a resource, update replaces its properties, and
 * unregister removes it. getDBProperties fails for an unknown name. getAllDBProperties fails as a
 * whole if any single resource fails. getCountryInfo rejects a blank path or one that does not
 * exist.
 */
@WebService
public interface GeocodeDictionaryManager {

    /**
     * Registers the dictionary properties for a specific geocoder with the specified address database.
     * @param addressDatabases
     *          Address database for a specific geocoder.
     *   The property contains the database path and other details about it.
     * @throws GeocoderException
     */
    void registerDBProperties(GeocodeAddressDatabases addressDatabases)
        throws GeocoderException;

    /**
     * Updates the dictionary properties for a specific geocoder with the specified address database.
     * @param addressDatabases
     *          Address database for a specific geocoder.
     *          The property contains the database path and other details about it. 
     * @throws GeocoderException
     */
    void updateDBProperties(GeocodeAddressDatabases addressDatabases)
                    throws GeocoderException;

    /**
     * Unregisters the dictionary properties for a specific geocoder.
     * @param assetName
     *          The name of the resource
     * @throws GeocoderException
     */
    void unregisterDBProperties(String assetName)
                    throws GeocoderException;

    /**
     * Obtain the merged resource for a set of properties by geocoder name
     * @param geocoderName
     *          
     * @return 
     *          The object that encompasses all resource belonging to a resource.
     * @throws GeocoderException
     */
    GeocodeAddressDatabasesEx getDBProperties(String geocoderName) throws GeocoderException;

    /**
     * Obtains all the properties for all the geocoders.
     * @return
     *          A collection containing all the properties.
     * @throws GeocoderException
     */
    List<GeocodeAddressDatabasesEx> getAllDBProperties() throws GeocoderException;

    /**
     * Obtain all geocoder names
     * @return
     *          An array containing all the registered names.
     * @throws GeocoderException
     */
    String[] getAllDBNames() throws GeocoderException;
    
    
    /**
     * Obtain the country information for a specified database Path
     * @return
     *          The country code and whether user dictionaries are supported.
     * @throws GeocoderException
     */
    CountryInfo getCountryInfo(String databasePath) throws GeocoderException;

}
