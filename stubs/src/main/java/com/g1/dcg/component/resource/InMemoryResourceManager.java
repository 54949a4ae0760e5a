/* Stand-in for the platform's resource manager: resources held in memory by name. */
package com.g1.dcg.component.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class InMemoryResourceManager implements ResourceManager {
	private final Map<String, Resource> resources = new TreeMap<String, Resource>();

	public synchronized void create(String name, Properties properties) throws ResourceException {
		if (resources.containsKey(name))
			throw new ResourceException("Resource already exists: " + name);
		resources.put(name, new Resource(properties));
	}

	public synchronized void update(String name, Properties properties) throws ResourceException {
		existing(name).setProperties(properties);
	}

	public synchronized void remove(String name) throws ResourceException {
		existing(name);
		resources.remove(name);
	}

	public synchronized Resource get(String name) {
		return resources.get(name);
	}

	public synchronized Collection<String> listNames() {
		return new ArrayList<String>(resources.keySet());
	}

	private Resource existing(String name) throws ResourceException {
		Resource resource = resources.get(name);
		if (resource == null)
			throw new ResourceException("No such resource: " + name);
		return resource;
	}
}
