package com.g1.component.igeocode.mapmarker;

/**
 * Constants shared by the converters and the geocoder.
 */
public final class GeocodeConverterConstants {

    /**
     * The class holds only constants, so it is never instantiated.
     */
    private GeocodeConverterConstants() {
    }

    /** The platform's line separator. */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    /** The additional-field keys under which the engine reports a segment id, in the order they are tried. */
    public static final String[] MM_SEGMENT_IDs = new String[]{"SEGMENT_ID", "SEGMENTID"};

}
