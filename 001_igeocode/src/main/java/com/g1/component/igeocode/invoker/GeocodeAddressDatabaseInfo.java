/*
 * A serializable bean holding one named dictionary and its path. GeocodeDictionaryManagerImpl
 * stores each instance as a pair of name and path properties, keyed by its country code and its
 * 1-based position within that country.
 */
package com.g1.component.igeocode.invoker;

import java.io.Serializable;

public class GeocodeAddressDatabaseInfo implements Serializable {

    // for serialization.
    private static final long serialVersionUID = 1L;

    private String name;
    private String dictionaryPath;

    public GeocodeAddressDatabaseInfo() {
        super();
    }

    public GeocodeAddressDatabaseInfo(String name,String dictionaryPath) {
        this.name = name;
        this.dictionaryPath = dictionaryPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDictionaryPath() {
        return dictionaryPath;
    }

    public void setDictionaryPath(String dictionaryPath) {
        this.dictionaryPath = dictionaryPath;
    }
}
