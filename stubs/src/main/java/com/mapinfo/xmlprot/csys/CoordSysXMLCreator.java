/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.xmlprot.csys;

/**
 * Coordinate systems are kept by name: the stand-in transforms no coordinates, so a location
 * stays in the system its data is in.
 */
public class CoordSysXMLCreator {
	public static String createCoordSys(String name) {
		return name;
	}
}
