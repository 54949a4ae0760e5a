/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage;

import java.util.HashMap;
import java.util.Map;

/** One row of a dataflow: field names to values. */
public class DataMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public DataMap(Map<String, ?> values) {
		super(values);
	}
}
