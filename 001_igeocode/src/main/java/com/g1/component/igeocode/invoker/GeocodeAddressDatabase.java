/*
 * Serializable bean that pairs one country code with the info entries of its address databases;
 * the test helper builds one per group, always with country "USA".
 */
package com.g1.component.igeocode.invoker;

import java.io.Serializable;
import java.util.Collection;

public class GeocodeAddressDatabase implements Serializable {

    // for serialization.
    private static final long serialVersionUID = 1L;

    private String countryCode;
    private Collection<GeocodeAddressDatabaseInfo> addressDatabaseInfo;

    /**
     * Leaves both fields null, so callers must set them before any getter result is used.
     */
    public GeocodeAddressDatabase() {
        super();
    }

    /**
     * Stores the caller's collection reference without copying, so later changes the caller makes
     * to it show through getAddressDatabaseInfo.
     */
    public GeocodeAddressDatabase(String countryCode, Collection<GeocodeAddressDatabaseInfo> addressDatabaseInfo) {
        this.countryCode = countryCode;
        this.addressDatabaseInfo = addressDatabaseInfo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Collection<GeocodeAddressDatabaseInfo> getAddressDatabaseInfo() {
        return addressDatabaseInfo;
    }

    public void setAddressDatabaseInfo(Collection<GeocodeAddressDatabaseInfo> addressDatabaseInfo) {
        this.addressDatabaseInfo = addressDatabaseInfo;
    }
}
