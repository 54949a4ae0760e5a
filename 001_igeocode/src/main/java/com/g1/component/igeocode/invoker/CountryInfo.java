/*
 * Serializable bean that carries a country code and a string flag for user dictionary support;
 * both start null and change only through the setters.
 */
package com.g1.component.igeocode.invoker;

import java.io.Serializable;

public class CountryInfo implements Serializable {

    // for serialization.
    private static final long serialVersionUID = 1L;

    private String countryCode;
    /**
     * The dictionary manager test expects "Y" here for a new-style database and "N" for a classic
     * one.
     */
    private String isUserDicSupported;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getIsUserDicSupported() {
        return isUserDicSupported;
    }

    public void setIsUserDicSupported(String isUserDicSupported) {
        this.isUserDicSupported = isUserDicSupported;
    }
}
