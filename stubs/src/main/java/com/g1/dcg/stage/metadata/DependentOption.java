/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage.metadata;

/** An option that is enabled only while another option holds a given value. */
public class DependentOption {
	private String name;
	private String enabledValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnabledValue() {
		return enabledValue;
	}

	public void setEnabledValue(String enabledValue) {
		this.enabledValue = enabledValue;
	}
}
