/*
 * Serializable bean naming a registered database group and holding its per-country entries; the
 * manager test reads the country entry at position 0 of the array.
 */
package com.g1.component.igeocode.invoker;

import java.io.Serializable;

public class GeocodeAddressDatabasesEx implements Serializable {

    // for serialization.
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Null until setAddressDatabasesEx is called, including after the one-argument constructor.
     */
    private GeocodeAddressDatabaseEx[] addressDatabasesEx;

    public GeocodeAddressDatabasesEx() {
        super();
    }

    public GeocodeAddressDatabasesEx(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GeocodeAddressDatabaseEx[] getAddressDatabasesEx() {
        return addressDatabasesEx;
    }

    public void setAddressDatabasesEx(GeocodeAddressDatabaseEx[] addressDatabasesEx) {
        this.addressDatabasesEx = addressDatabasesEx;
    }
}
