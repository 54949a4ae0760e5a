/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage.metadata;

public class ConcreteFieldType {
	private final String name;

	public ConcreteFieldType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
