/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common;

/** The version of the engine's API that the stand-in implements. */
public class VersionInfo {
	public static int getMajorVersion() {
		return 5;
	}

	public static int getMinorVersion() {
		return 1;
	}
}
