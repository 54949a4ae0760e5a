/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.component.resource;

public class ResourceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ResourceException(String message) {
		super(message);
	}
}
