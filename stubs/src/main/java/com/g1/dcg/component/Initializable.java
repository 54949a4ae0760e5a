/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.component;

public interface Initializable {
	void initialize();
}
