/*
 * Checks how the licence checks treat bad feature codes: an empty or null code raises
 * IllegalArgumentException, and the site code is refused with a LicenseException before the
 * product map is read.
 */
package com.g1.component.igeocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.g1.dcg.stage.LicenseException;
import com.g1.dcg.stage.RefusingLicense;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LicenseCheckTest {

    @Test
    public void emptyFeatureCodeIsRejectedByBoth() throws Exception {
        // The empty product map is never reached, since the empty feature code is rejected first.
        Map<String, InternalLicense> none = new HashMap<String, InternalLicense>();
        try {
            new LicenseChecker().checkLicense(new RefusingLicense(), "", none, "USA");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A null feature code is rejected by incrementLicense just as an empty one is by
            // checkLicense.
            new LicenseValidator().incrementLicense(new RefusingLicense(), null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void siteCodeIsRefusedBeforeAnyProductCode() {
        // an empty product map would be an IllegalArgumentException, but the site check comes first
        Map<String, InternalLicense> none = Collections.emptyMap();
        try {
            new LicenseChecker().checkLicense(new RefusingLicense(), LicenseConstants.FEATURE_CODE_SITE, none, "USA");
            fail();
        } catch (LicenseException e) {
            // The expected message is "No license for code " followed by the site code and ". ",
            // trailing space included.
            assertEquals("No license for code IIG. ", e.getMessage());
        }
        try {
            new LicenseValidator().checkLicense(new RefusingLicense(), LicenseConstants.REV_FEATURE_CODE_SITE, none, null);
            fail();
        } catch (LicenseException e) {
            assertEquals("No license for code IRG. ", e.getMessage());
        }
    }
}
