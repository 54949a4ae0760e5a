package com.g1.component.igeocode;

import java.io.Serializable;

/**
 * Information about a loaded dictionary: its country, its index within the country (from 1), its
 * name, its description and its folder.
 */
public class DictionaryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String countryCode;
    /**
     * Counts from 1, so the second dictionary of a country has index 2.
     */
    private int index;
    private String name;
    private String description;
    private String path;

    /**
     * Creates an instance of this class.
     *
     * @param countryCode country code.
     * @param index index of the dictionary within its country, from 1.
     * @param name name.
     * @param description description.
     * @param path dictionary folder.
     */
    public DictionaryInfo(String countryCode, int index, String name, String description, String path) {
        // Delegates to the four-argument constructor and only then sets the country code, which
        // that constructor leaves null.
        this(index, name, description, path);
        this.countryCode = countryCode;
    }

    /**
     * Creates an instance of this class with no country code.
     *
     * @param index index of the dictionary, from 1.
     * @param name name.
     * @param description description.
     * @param path dictionary folder.
     */
    public DictionaryInfo(int index, String name, String description, String path) {
        this.index = index;
        this.name = name;
        this.description = description;
        this.path = path;
    }

    /**
     * @return the country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        // Fields are joined with single spaces and a null prints as "null", e.g. ("USA", 2, "B",
        // "d", "/b") gives "DictionaryInfo [USA 2 B d /b]".
        return "DictionaryInfo [" + countryCode + " " + index + " " + name + " " + description + " " + path + "]";
    }
}
