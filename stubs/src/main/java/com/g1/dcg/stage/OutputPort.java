/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage;

public interface OutputPort {
	void write(DataMap row) throws StageException;
}
