/*
 * Runs a dataflow stage that reads address rows from input port 0, passes each row to an injected
 * RemoteGeocoder, and writes every returned result map to output port 0. The geocoder must be set
 * through setGeocoder before execute or updateInterface is called, because both use it without a
 * null check. For each row, the upper-cased Country value drives a license check that runs once
 * per distinct non-empty country, followed by a per-row license increment through LicenseChecker.
 * A LicenseException turns that row into a single failure record, while any other exception ends
 * the run as a StageException.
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
import com.g1.dcg.stage.metadata.Port;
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
 * Dataflow stage that geocodes addresses.
 */
@DataflowStage(
	name = "GeocodeAddressGlobal",
	licenseModule = "KGL",
	exposureSettings = {
		@ExposureSetting(name = "REST.GET.Enabled", value = "true"),
		@ExposureSetting(name = "SOAP.Enabled", value = "true") 
	}
)
public class InternationalGeocoderStage implements DynamicStage {
	
	private static final String IGEO_BEAN_NAME = "ResourceManager.IGEO";

    private static final Log log = LogFactory.getLog(InternationalGeocoderStage.class);
    
    // Supplies the per-country license map, the stage options, the output fields and the geocoding
    // call itself.
    private RemoteGeocoder geocoder;

	public void setGeocoder(RemoteGeocoder geocoder) {
		this.geocoder = geocoder;
	}

	// LicenseChecker has no fields, so this one instance serves every row.
	private LicenseChecker licenseChecker = new LicenseChecker();

    public void execute(StageContext context) throws StageException {
        if (log.isTraceEnabled()) {
            log.trace("execute()");
        }
        try {
            // Options are copied once into a mutable HashMap, and that same copy is passed to
            // every geocode call.
            HashMap options = new HashMap(context.getOptions());
            License license = (License) context.getInterface(License.class);
            geocoder.getInternalLicense();
            InputPort inputPort = context.getInputPort(0);
            OutputPort outputPort = context.getOutputPort(0);
            DataMapFactory dataMapFactory = (DataMapFactory) context.getInterface(DataMapFactory.class);
            DataMap dataMap;
            // Holds the upper-cased countries already checked in this execute call, so each
            // distinct country goes through the license check only once per run.
            Set<String> checkedSet = new HashSet<String>();
            //Collect the declared input fields once before reading the rows
            List<String> declaredFieldNames = context.getInputPortFieldNames(0);
            
            // read() returns null once the port is drained, which ends the loop.
            while ((dataMap = inputPort.read()) != null) {
                HashMap input = createInputMap(declaredFieldNames, dataMap);
                
                // A missing Country field yields null, which makes checkLicense verify the
                // licenses of every country in the map.
                String country = (String)input.get("Country");
                country = (country != null) ? country.toUpperCase():country;

                try {
                    // Check whether it is already get checked against site license
                    if (!isLicenseAlreadyChecked(country, checkedSet)) {          	
                    	// Checks the site feature code plus the country's product codes against
                    	// the geocoder's license map; a failure throws LicenseException and skips
                    	// geocoding for this row.
                    	licenseChecker.checkLicense(license, LicenseConstants.FEATURE_CODE_SITE, geocoder.getInternalLicense(), country);
                        // Add the checked country for future use
                        if (country != null)
                            checkedSet.add(country);
                    }                                  
                   
                    // Counts one use of the site feature on every row, including rows whose
                    // country check was skipped as a repeat.
                    licenseChecker.incrementLicense(license, LicenseConstants.FEATURE_CODE_SITE);

                    // Perform the geocoding with the input address field
                    HashMap[] results = geocode(geocoder, options, input);
                    
                    // One input row can produce zero or several output rows, one per result map.
                    for (HashMap result : results) {
                        DataMap output = dataMapFactory.create(result);
                        outputPort.write(output);
                    }
                } catch (LicenseException e) {
                    // The failure record carries only the three status fields, and the loop then
                    // goes on with the next row.
                    HashMap<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("Status", "F");
                    resultMap.put("Status.Code", "No match found");
                    resultMap.put("Status.Description", e.getLocalizedMessage()+"For country code "+ country);
                    DataMap resultDataMap = dataMapFactory.create(resultMap);
                    outputPort.write(resultDataMap);
                }
            }
        } catch (Exception e) {
            // Any non-license failure aborts the whole stage, including a geocoder error or a
            // field value that is not a String.
            throw new StageException(e);
        }
    }

    // The lookup upper-cases again, which matches the upper-cased values execute adds to the set.
    private boolean isLicenseAlreadyChecked(String country, Set<String> checkedSet) {
        // A null or empty country is never treated as already checked.
        if (null != country && country.length() > 0 && (checkedSet.contains(country.toUpperCase())))
            return true;
        else
            return false;
    }
    
    protected DictionaryInfo[] getDictionaryInfos(Geocoder geocoder) throws GeocoderException {
        return geocoder.getDictionaryInfos();
    }
    
    // Protected so that a subclass can replace the geocoding call; it returns one map per result.
    protected HashMap[] geocode(Geocoder geocoder, HashMap options, HashMap input) throws GeocoderException {
        return geocoder.geocode(options, input);
    }

    /*
     * Copies the declared input fields into a new map so that it can be modified as needed
     */
    private HashMap<String, String> createInputMap(List<String> fieldNames, Map dataMap) {
		HashMap<String, String> inputMap = new HashMap<String, String>();
		for (String fieldName : fieldNames) {
			// A field declared on the port but absent from the row maps to null, and a non-String
			// value throws ClassCastException.
			inputMap.put(fieldName, (String) dataMap.get(fieldName));
		}
		return inputMap;
	}

    // Appends the geocoder's options and output fields to what the interface already declares, so
    // output port 0 must exist.
    public void updateInterface(StageInterface stageInterface) throws StageMetadataException {
        stageInterface.getOptions().addAll(geocoder.getOptions());

        Port outputPort = stageInterface.getOutputPorts().get(0);
        outputPort.getSchema().getFields().addAll(geocoder.getOutputFields());
    }

    // Builds one VersionInfo under the given name. When there are several infos, each setVersion
    // overwrites the previous one, so the last info's version wins, while the attributes of all
    // infos accumulate.
    private VersionInfo getGeocoderVersionInfo(String name, Geocoder geocoder) {
        GeocoderVersionInfo[] geocoderVersionInfos = geocoder.getGeocoderVersionInfo();

        VersionInfo versionInfo = new VersionInfo(name);

        if (geocoderVersionInfos != null) {
            for (GeocoderVersionInfo geocoderVersionInfo : geocoderVersionInfos) {
                versionInfo.setVersion(geocoderVersionInfo.getVersion());

                Collection<String[]> attributes = geocoderVersionInfo.getAttributes();

                if (attributes != null) {
                    for (String[] s : attributes) {
                        // Each attribute is a name/value pair held at indexes 0 and 1.
                        versionInfo.addAttribute(s[0], s[1]);
                    }
                }
            }
        }
        return versionInfo;
    }


}
