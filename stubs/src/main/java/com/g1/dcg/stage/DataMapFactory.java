/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage;

import java.util.Map;

/** Makes rows from maps, as the host hands it to a stage. */
public class DataMapFactory {
	public DataMap create(Map<String, ?> values) {
		return new DataMap(values);
	}
}
