/*
 * Checks how GeoCodingOptions finds its XML inside a new-style database jar: a country-specific
 * file first, then a common file, with range options taken from a default file. It also checks
 * that names, labels, dependent options and the country placeholder are rewritten for the country,
 * and that output fields come only from the jar.
 */
package com.g1.component.igeocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.g1.dcg.stage.metadata.Field;
import com.g1.dcg.stage.metadata.Option;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoCodingOptionsTest {

    private static final String DIR = "com/g1/component/igeocode/mapmarker/";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static String options(String name) {
        return "<o><options><option><name>" + name + "</name><label>L</label><defaultValue>Y</defaultValue>"
                + "<legalValues><legalValue><value>Y</value><label>Yes</label></legalValue></legalValues>"
                + "<dependentOption><name>Other</name><enabledValue>N</enabledValue></dependentOption>"
                + "<dependentExpression>@COUNTYCODE@</dependentExpression></option></options></o>";
    }

    /**
     * Writes a new-style "USA" database with API version 5.1 whose spectrum jar holds the given
     * name/text pairs, and returns its lib folder.
     */
    private Path lib(String... entries) throws Exception {
        return new File(TestFiles.newDatabase(temp.newFolder(), "USA", "5.1", entries), "lib").toPath();
    }

    @Test
    public void countryFileInTheJarThenCommonFileThenDefaultFile() throws Exception {
        GeoCodingOptions reader = new GeoCodingOptions("USA");
        // The jar holds both the country file under "USA/" and the common file, so the first
        // option named "USA.Country" shows the country file wins.
        ArrayList<Option> options = reader.getGeoCodingOptions("USA",
                lib("USA/" + DIR + "GeocodingOptions.xml", options("Country"), DIR + "GeocodingOptions.xml", options("Common")));
        assertEquals("USA.Country", options.get(0).getName());
        // the range options always come from the default file
        assertEquals("USA.ReturnRanges", options.get(1).getName());

        // With only the common file, "Common" becomes "USA.Common", label "L" becomes "USA L", the
        // dependent option becomes "USA.Other" and the placeholder becomes the quoted code
        // "\"USA\"".
        options = reader.getGeoCodingOptions("USA", lib(DIR + "GeocodingOptions.xml", options("Common")));
        Option common = options.get(0);
        assertEquals("USA.Common", common.getName());
        assertEquals("USA L", common.getLabel());
        assertEquals("USA.Other", common.getDependentOption().getName());
        assertEquals("N", common.getDependentOption().getEnabledValue());
        assertEquals("\"USA\"", common.getDependentExpression());
        assertEquals("Yes", common.getLegalValues().get(0).getLabel());

        // A null lib path still yields reverse options from the default file, from
        // OverrideDefaultOptions to MaxRangeUnits, the last depending on ReturnRanges.
        options = reader.getReverseGeocodingOptions("USA", null);
        assertEquals("USA.OverrideDefaultOptions", options.get(0).getName());
        assertEquals("USA.MaxRangeUnits", options.get(options.size() - 1).getName());
        assertEquals("USA.ReturnRanges", options.get(options.size() - 1).getDependentOption().getName());
    }

    @Test
    public void outputFieldsOnlyFromTheJar() throws Exception {
        GeoCodingOptions reader = new GeoCodingOptions("USA");
        // A field without a fieldType element gets a null type, while Latitude keeps "double".
        ArrayList<Field> fields = reader.getOutputFields("USA", lib(DIR + "OutputFields.xml",
                "<f><outputPort><field><name>Latitude</name><fieldType><name>double</name></fieldType></field>"
                        + "<field><name>City</name></field></outputPort></f>"));
        assertEquals(2, fields.size());
        assertEquals("double", fields.get(0).getType().getName());
        assertNull(fields.get(1).getType());
        // Unlike the options, output fields have no fallback: a null lib path gives null.
        assertNull(reader.getOutputFields("USA", null));
    }
}
