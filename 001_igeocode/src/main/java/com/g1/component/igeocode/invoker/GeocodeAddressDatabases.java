/*
 * A serializable bean naming a set of per-country address databases. Register and update use its
 * name as the resource name and flatten its collection into resource properties.
 */
package com.g1.component.igeocode.invoker;

import java.io.Serializable;
import java.util.Collection;

public class GeocodeAddressDatabases implements Serializable {

    // for serialization.
    private static final long serialVersionUID = 1L;

    private String name;
    private Collection<GeocodeAddressDatabase> addressDatabases;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection<GeocodeAddressDatabase> getAddressDatabases() {
        return addressDatabases;
    }

    public void setAddressDatabases(Collection<GeocodeAddressDatabase> addressDatabases) {
        this.addressDatabases = addressDatabases;
    }
}
