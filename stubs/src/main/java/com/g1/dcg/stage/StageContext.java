/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage;

import java.util.List;
import java.util.Map;

public interface StageContext {
	Map<String, String> getOptions();

	Object getInterface(Class<?> type);

	InputPort getInputPort(int index);

	OutputPort getOutputPort(int index);

	List<String> getInputPortFieldNames(int index);
}
