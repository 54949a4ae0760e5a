package com.g1.component.igeocode;

/**
 * Thrown when geocoding, loading a database or reading its options fails.
 */
public class GeocoderException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public GeocoderException(String message) {
        super(message);
    }

    /**
     * @param cause the failure underneath
     */
    public GeocoderException(Throwable cause) {
        // Throwable then takes the cause's toString() as this exception's message, or null when
        // the cause is null.
        super(cause);
    }

    /**
     * @param message what failed
     * @param cause the failure underneath
     */
    public GeocoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
