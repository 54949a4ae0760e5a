/*
 * Checks that CountryIdentifier finds a country from a code, from a name in English or in its own
 * language, from a misspelled or longer name, and from a state or province together with a postal
 * code. One identifier is shared and initialized once before all tests. The upu helper reduces
 * each answer to its UPU code, or to null when nothing is found.
 */
package com.g1.component.igeocode.countryidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On the tables shipped under modules/igeocode-global/countryidentifier.
 */
public class CountryIdentifierTest {

    /**
     * Static, so every test reads the same loaded tables; the tests only query it and never change
     * it.
     */
    private static CountryIdentifier identifier = new CountryIdentifier();

    @BeforeClass
    public static void initialize() {
        identifier.initialize();
    }

    /**
     * getCountryCode returns null when no country is found, and the helper passes that on, so
     * assertNull can express "not identified".
     */
    private static String upu(String stateProvince, String postalCode, String country) {
        CountryCodes codes = identifier.getCountryCode(stateProvince, postalCode, country);
        return codes == null ? null : codes.get(Code.UPU);
    }

    @Test
    public void byCode() {
        assertEquals("USA", upu(null, null, "usa"));
        assertEquals("GBR", upu(null, null, "GB"));
        assertEquals("GBR", upu(null, null, "826"));
        assertEquals("GBR", upu(null, null, "UK"));
        // This calls getCountryCode directly because upu returns only the UPU code; it would throw
        // a NullPointerException if "UK" were not found.
        assertEquals("UNITED KINGDOM", identifier.getCountryCode(null, null, "UK").get(Code.NAME));
    }

    @Test
    public void byNameInEnglishOrOwnLanguage() {
        assertEquals("DEU", upu(null, null, "Deutschland"));
        assertEquals("USA", upu(null, null, "United States of America"));
        // The inverted form with a comma is expected to give the same country as the full name.
        assertEquals("USA", upu(null, null, "America, United States of"));
        assertEquals("ESP", upu(null, null, "Espa\u00F1a"));
    }

    @Test
    public void misspellingByMetaphoneOrClosestMatch() {
        assertEquals("DEU", upu(null, null, "Germanny"));
        assertEquals("LIE", upu(null, null, "Lichtenstien"));
        assertEquals("DEU", upu(null, null, "Federal Republic of Germany"));
        assertNull(upu(null, null, "Atlantis"));
    }

    @Test
    public void postalCodeAndStateWhenUnambiguous() {
        assertEquals("AUS", upu("NSW", "2000", null));
        // The country field "Nowhere" and, on the next line, the empty string do not stop state
        // and postal code from deciding; the ZIP+4 form "98101-1234" is accepted as well.
        assertEquals("CAN", upu("on", "K1A 0A9", "Nowhere"));
        assertEquals("USA", upu("WA", "98101-1234", ""));
        // PR is a state of the USA and the code of Puerto Rico, and both use five digits
        assertNull(upu("PR", "00901", null));
        // A state without a postal code is not expected to be enough.
        assertNull(upu("NSW", null, null));
    }
}
