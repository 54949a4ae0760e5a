/* Stand-in for the platform's stage runner: a stage context over rows held in memory. */
package com.g1.dcg.stage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InMemoryStageContext implements StageContext {
	private final Map<String, String> options;
	private final List<String> fieldNames;
	private final Iterator<? extends Map<String, ?>> input;
	private final List<DataMap> output = new ArrayList<DataMap>();
	private final Map<Class<?>, Object> interfaces = new HashMap<Class<?>, Object>();

	/**
	 * @param options the stage's options
	 * @param fieldNames the names of the fields declared on the input port
	 * @param rows the input rows
	 */
	public InMemoryStageContext(Map<String, String> options, List<String> fieldNames, List<? extends Map<String, ?>> rows) {
		this.options = options;
		this.fieldNames = fieldNames;
		this.input = rows.iterator();
	}

	/** Hands the stage an interface of the host, such as its License or DataMapFactory. */
	public <T> void putInterface(Class<T> type, T implementation) {
		interfaces.put(type, implementation);
	}

	/** The rows the stage wrote, in order. */
	public List<DataMap> getOutput() {
		return output;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public Object getInterface(Class<?> type) {
		return interfaces.get(type);
	}

	public InputPort getInputPort(int index) {
		return () -> input.hasNext() ? new DataMap(input.next()) : null;
	}

	public OutputPort getOutputPort(int index) {
		return output::add;
	}

	public List<String> getInputPortFieldNames(int index) {
		return fieldNames;
	}
}
