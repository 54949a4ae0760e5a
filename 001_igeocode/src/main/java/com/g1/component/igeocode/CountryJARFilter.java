package com.g1.component.igeocode;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * A file name filter which looks just for the country code format
 *
 */
class CountryJARFilter implements FilenameFilter {
	
	private static Pattern pattern = null;
	
	static
	{
		// The whole name must match, as "mmj" then three letters, optionally after an underscore,
		// then ".jar"; "s*" allows trailing s characters and the unescaped dot matches any
		// character.
		pattern = Pattern.compile("mmj(([A-Za-z]{3}|_[A-Za-z]{3})s*).jar");
	}

	@Override
	public boolean accept(File dir, String name) {
		return pattern.matcher(name).matches();
	}
}
