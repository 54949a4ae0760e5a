/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.component.resource;

import java.util.Collection;
import java.util.Properties;

public interface ResourceManager {
	void create(String name, Properties properties) throws ResourceException;

	void update(String name, Properties properties) throws ResourceException;

	void remove(String name) throws ResourceException;

	Resource get(String name) throws ResourceException;

	Collection<String> listNames() throws ResourceException;
}
