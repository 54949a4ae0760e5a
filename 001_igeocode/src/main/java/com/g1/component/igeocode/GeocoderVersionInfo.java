package com.g1.component.igeocode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Version information of a geocoder: a name, a version, and name/value attributes in the order
 * they were added.
 */
public class GeocoderVersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String version;
    /**
     * An ArrayList keeps the order of adding and allows the same name more than once; a later
     * attribute never replaces an earlier one.
     */
    private Collection<String[]> attributes = new ArrayList<String[]>();

    /**
     * @param name name of the geocoder, such as its country code.
     */
    public GeocoderVersionInfo(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Adds an attribute.
     *
     * @param name attribute name
     * @param value attribute value
     */
    public void addAttribute(String name, String value) {
        attributes.add(new String[] { name, value });
    }

    /**
     * Adds an attribute given as a name at index 0 and a value at index 1.
     *
     * @param attribute the name and value
     */
    public void addAttribute(String[] attribute) {
        // The array is stored as given, not copied or checked for length, so later changes to it
        // show in the attributes.
        attributes.add(attribute);
    }

    /**
     * @return the attributes, each a name and a value
     */
    public Collection<String[]> getAttributes() {
        // Returns the live list, so a caller adding to it changes this object.
        return attributes;
    }
}
