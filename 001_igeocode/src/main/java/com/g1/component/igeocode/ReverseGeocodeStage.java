/*
 * Runs reverse geocoding as a dataflow stage. Each record read from input port 0 is cut down to
 * the port's declared fields. It is then checked against the license for its country and counted
 * as one use. Next it is passed, with the stage options, to the injected RemoteGeocoder, and every
 * result map that comes back is written to output port 0. A license failure becomes a single
 * failure record for that input, and the next record is processed. Any other exception stops the
 * stage as a StageException. setGeocoder must be called before execute or updateInterface, since
 * both use the geocoder without a null check.
 */
package com.g1.component.igeocode;

import com.g1.dcg.component.VersionInfo;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.DynamicStage;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.License;
import com.g1.dcg.stage.LicenseException;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.StageMetadataException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.annotations.ExposureSetting;
import com.g1.dcg.stage.metadata.StageInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The stage is registered under the annotation's name and exposed through REST GET and SOAP. The
 * geocoder and license validator are fields, so they are shared by every execute call on an
 * instance.
 */
@DataflowStage(name = "ReverseGeocodeGlobal", licenseModule = "KGL", exposureSettings = {
    @ExposureSetting(name = "REST.GET.Enabled", value = "true"),
    @ExposureSetting(name = "SOAP.Enabled", value = "true")})
public class ReverseGeocodeStage implements DynamicStage {
    private static final String IGEO_BEAN_NAME = "ResourceManager.IGEO";

    private static final Log log = LogFactory.getLog(ReverseGeocodeStage.class);

    // This geocoder supplies the internal license used for country checks, the reverse geocode
    // options and the geocoding calls themselves.
    private RemoteGeocoder geocoder;

    public void setGeocoder(RemoteGeocoder geocoder) {
        this.geocoder = geocoder;
    }

    private LicenseValidator licenseValidator = new LicenseValidator();

    public void execute(StageContext context) throws StageException {

        if (log.isTraceEnabled()) {
            log.trace("execute()");
        }

        try {
            // The options are copied once per execute call, and that one copy is passed to the
            // geocoder for every record.
            HashMap options = new HashMap(context.getOptions());

            License license = (License) context.getInterface(License.class);

            InputPort inputPort = context.getInputPort(0);
            OutputPort outputPort = context.getOutputPort(0);
            DataMapFactory dataMapFactory =
                (DataMapFactory) context.getInterface(DataMapFactory.class);

            DataMap inputMap;
            // This set holds the uppercase countries whose license was already checked. It is
            // created fresh in each execute call, so each distinct country is checked once per
            // call, not once per instance.
            Set<String> checkedSet = new HashSet<String>();

            List<String> declaredFieldNames = context.getInputPortFieldNames(0);
            while ((inputMap = inputPort.read()) != null) {
                // Fields the input port does not declare are dropped before geocoding, and
                // declared fields missing from the record become null.
                HashMap input = createInputMap(declaredFieldNames, inputMap);
                String country = (String) input.get("Country");
                // Uppercasing here makes "us" and "US" count as the same country when the checked
                // set is consulted.
                country = country != null ? country.toUpperCase() : country;
                try {
                    // A null or empty country is never reported as already checked. Records
                    // without a country are therefore validated every time, even though an empty
                    // string does get added to the set.
                    if (!isLicenseAlreadyChecked(country, checkedSet)) {
                        licenseValidator.checkLicense(license,
                            "IRG",
                            geocoder.getInternalLicense(), country);
                        if (country != null) {
                            checkedSet.add(country);
                        }
                    }
                    // Usage is counted for every input record, whether or not the country check
                    // ran, and before the geocoder is called.
                    licenseValidator.incrementLicense(license,
                        "IIG");

                    HashMap[] results = reverseGeocode(geocoder, options, input);
                    // An empty result array writes nothing for this record, while several results
                    // write several output records.
                    for (HashMap result : results) {
                        DataMap output = dataMapFactory.create(result);
                        outputPort.write(output);
                    }
                } catch (LicenseException e) {
                    HashMap<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("Status", "F");
                    resultMap.put("Status.Code", "No match found");
                    resultMap.put("Status.Description", e.getLocalizedMessage()
                        + "For country code " + country);
                    DataMap resultDataMap = dataMapFactory.create(resultMap);
                    outputPort.write(resultDataMap);
                }
            }
        } catch (Exception e) {
            // Any other failure ends the read loop, for example a geocoder error or a
            // ClassCastException from createInputMap.
            throw new StageException(e);
        }
    }

    // The comparison uppercases the country, so once "DE" is in the set, "de" also returns true.
    private boolean isLicenseAlreadyChecked(String country, Set<String> checkedSet) {
        if (country != null && country.length() > 0
            && checkedSet.contains(country.toUpperCase())) {
            return true;
        }
        return false;
    }

    protected DictionaryInfo[] getDictionaryInfos(Geocoder geocoder) throws GeocoderException {
        return geocoder.getDictionaryInfos();

    }

    private HashMap[] reverseGeocode(RemoteGeocoder geocoder, HashMap options, HashMap input)
        throws GeocoderException {
        return geocoder.reverseGeocode(options, input);
    }


    // Builds a map holding exactly the given field names. Each value is cast to String, so a
    // non-string field value throws ClassCastException.
    private HashMap<String, String> createInputMap(List<String> fieldNames, Map dataMap) {
        HashMap<String, String> inputMap = new HashMap<String, String>();
        for (String fieldName : fieldNames) {
            inputMap.put(fieldName, (String) dataMap.get(fieldName));
        }
        return inputMap;
    }

    public void updateInterface(StageInterface stageInterface) throws StageMetadataException {
        // Adds the geocoder's reverse geocode options to the options the stage interface already
        // lists.
        stageInterface.getOptions().addAll(geocoder.getReverseGeocodeOptions());
    }

    // Builds a VersionInfo under the given name. setVersion is called once per geocoder entry, in
    // array order. Every entry's attributes are added as pairs taken from the first two elements
    // of each array. A null array or null attribute collection adds nothing.
    private VersionInfo getGeocoderVersionInfo(String name, Geocoder geocoder) {
        GeocoderVersionInfo[] geocoderVersionInfos;
        geocoderVersionInfos = geocoder.getGeocoderVersionInfo();

        VersionInfo versionInfo = new VersionInfo(name);
        if (geocoderVersionInfos != null) {
            for (GeocoderVersionInfo geocoderVersionInfo : geocoderVersionInfos) {
                versionInfo.setVersion(geocoderVersionInfo.getVersion());
                Collection<String[]> attributes = geocoderVersionInfo.getAttributes();
                if (attributes != null) {
                    for (String[] s : attributes) {
                        versionInfo.addAttribute(s[0], s[1]);
                    }
                }
            }
        }
        return versionInfo;
    }

}
