/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.component;

import java.util.ArrayList;
import java.util.List;

/** A component's name, version and attributes, in the order they were added. */
public class VersionInfo {
	private final String name;
	private String version;
	private final List<String[]> attributes = new ArrayList<String[]>();

	public VersionInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void addAttribute(String name, String value) {
		attributes.add(new String[] { name, value });
	}

	public List<String[]> getAttributes() {
		return attributes;
	}
}
