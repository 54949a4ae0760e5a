/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.component.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteComponent {
	String name();

	String module();

	boolean threadsafe() default false;
}
