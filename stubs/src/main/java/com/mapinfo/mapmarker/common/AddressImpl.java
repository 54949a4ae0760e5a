/* Stand-in for the geocoding engine's API (not the engine): only the members igeocode calls. */
package com.mapinfo.mapmarker.common;

/** An address given to the engine. */
public class AddressImpl extends Address {
}
