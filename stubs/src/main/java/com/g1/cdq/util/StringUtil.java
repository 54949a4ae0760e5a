/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.cdq.util;

public class StringUtil {

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** True when the string holds no lower-case letter. */
	public static boolean isUpperCase(String s) {
		return s.chars().noneMatch(Character::isLowerCase);
	}
}
