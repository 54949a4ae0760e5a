/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage;

public interface InputPort {
	/** The next row, or null when there is none. */
	DataMap read() throws StageException;
}
