/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage;

public class StageException extends Exception {
	private static final long serialVersionUID = 1L;

	public StageException(Throwable cause) {
		super(cause);
	}
}
