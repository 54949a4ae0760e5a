/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage.metadata;

import java.util.ArrayList;
import java.util.List;

public class Port {
	private final Schema schema = new Schema();

	public Schema getSchema() {
		return schema;
	}

	/** The fields a port carries. */
	public static class Schema {
		private final List<Field> fields = new ArrayList<Field>();

		public List<Field> getFields() {
			return fields;
		}
	}
}
