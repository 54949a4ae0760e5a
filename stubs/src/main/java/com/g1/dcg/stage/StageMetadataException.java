/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage;

public class StageMetadataException extends Exception {
	private static final long serialVersionUID = 1L;

	public StageMetadataException(String message) {
		super(message);
	}
}
