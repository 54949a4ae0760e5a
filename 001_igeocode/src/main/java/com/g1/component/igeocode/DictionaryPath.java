package com.g1.component.igeocode;

import java.io.Serializable;

/**
 * A dictionary configured for a country: its name and its folder.
 */
public class DictionaryPath implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds no index; a dictionary's position within its country is not kept here.
     */
    private String countryCode;
    private String name;
    private String path;

    /**
     * Creates an instance of this class.
     *
     * @param countryCode country code.
     * @param name dictionary name, or null.
     * @param path dictionary folder.
     */
    public DictionaryPath(String countryCode, String name, String path) {
        this.countryCode = countryCode;
        // May be null; nothing here checks any of the three values.
        this.name = name;
        this.path = path;
    }

    /**
     * @return the country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }
}
