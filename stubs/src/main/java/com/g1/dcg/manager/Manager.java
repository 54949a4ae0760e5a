/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Manager {
}
