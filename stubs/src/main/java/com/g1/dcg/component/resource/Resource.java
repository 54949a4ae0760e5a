/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.component.resource;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** A named resource: its properties, and the objects the host attaches to it by name. */
public class Resource {
	private Properties properties;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Resource(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

	void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Object get(String name) {
		return attributes.get(name);
	}

	public void put(String name, Object value) {
		attributes.put(name, value);
	}
}
