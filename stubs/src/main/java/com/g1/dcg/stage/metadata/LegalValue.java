/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage.metadata;

public class LegalValue {
	private final String value;
	private final String label;

	public LegalValue(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
