package com.g1.component.igeocode;

import java.io.Serializable;
import java.util.Set;

/**
 * Internal license information for data fulfilling one or multiple products
 */

public class InternalLicense  implements Serializable {

    /**
     * Serialized instances depend on this id; change it only when the serialized form changes
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;
    private String overridingLicense;
    private Set<String> licenseList;

    /**
     * Gets the "overriding" license.
     *
     * @return overiding license.
     */
    public String getOverridingLicense() {
        return overridingLicense;
    }

    /**
     * Sets the "overriding" license.
     *
     * @param overridingLicense to set
     */
    public void setOverridingLicense(String overridingLicense) {
        this.overridingLicense = overridingLicense;
    }

    /**
     * Gets the list of licenses and the list of products for this data
     *
     * @return List of licenses
     */
    public Set<String> getLicenseList() {
        // The set is returned as is, so callers that change it change this license's state.
        return licenseList;
    }

    /**
     * Sets the list of licenses and the list of products for this data
     *
     * @param licenseList of licenses
     */
    public void setLicenseList(Set<String> licenseList) {
        this.licenseList = licenseList;
    }

    @Override
    public String toString() {
        // Output looks like InternalLicense{overridingLicense='X', licenseList=[A, B]}, and null
        // fields print as "null".
        final StringBuilder sb = new StringBuilder("InternalLicense{");
        sb.append("overridingLicense='").append(overridingLicense).append('\'');
        sb.append(", licenseList=").append(licenseList);
        sb.append('}');
        return sb.toString();
    }

}
