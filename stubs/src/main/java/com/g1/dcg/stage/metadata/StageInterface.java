/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage.metadata;

import java.util.ArrayList;
import java.util.List;

/** What a stage shows the platform: its options and its output ports. */
public class StageInterface {
	private final List<Option> options = new ArrayList<Option>();
	private final List<Port> outputPorts = new ArrayList<Port>();

	public List<Option> getOptions() {
		return options;
	}

	public List<Port> getOutputPorts() {
		return outputPorts;
	}
}
