/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common.dp.descriptor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** What a new-style dataset's metadata.json tells of it; location is the dictionary folder. */
public class MetaData {
	private List<String> countries = new ArrayList<String>();
	private List<String> licenseCodes = new ArrayList<String>();
	private String ultraLicenseCode;
	private transient Path location;

	public List<String> getCountries() { return countries; }
	public List<String> getLicenseCodes() { return licenseCodes; }
	public String getUltraLicenseCode() { return ultraLicenseCode; }
	public Path getLocation() { return location; }

	void setLocation(Path location) { this.location = location; }
}
