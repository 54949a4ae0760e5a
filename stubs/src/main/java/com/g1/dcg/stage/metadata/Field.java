/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage.metadata;

public class Field {
	private final String name;
	private ConcreteFieldType type;

	public Field(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ConcreteFieldType getType() {
		return type;
	}

	public void setType(ConcreteFieldType type) {
		this.type = type;
	}
}
