/*
 * Serializable bean that pairs a country code with the DictionaryInfo entries loaded for it, as
 * the dictionary manager returns them.
 */
package com.g1.component.igeocode.invoker;

import com.g1.component.igeocode.DictionaryInfo;

import java.io.Serializable;
import java.util.List;

public class GeocodeAddressDatabaseEx implements Serializable {

    // for serialization.
    private static final long serialVersionUID = 1L;

    private String countryCode;
    /**
     * Null until setDictionaryInfos is called; the manager test reads entries by list position and
     * expects indexes from 1, so the entry at position 1 has index 2.
     */
    private List<DictionaryInfo> dictionaryInfos;

    public GeocodeAddressDatabaseEx() {
        super();
    }

    public GeocodeAddressDatabaseEx(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public List<DictionaryInfo> getDictionaryInfos() {
        return dictionaryInfos;
    }

    public void setDictionaryInfos(List<DictionaryInfo> dictionaryInfos) {
        this.dictionaryInfos = dictionaryInfos;
    }
}
