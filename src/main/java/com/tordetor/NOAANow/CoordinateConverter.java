package com.tordetor.NOAANow;

/**
 * Reads one value of a KML coordinate tuple, which NDBC writes in decimal degrees.
 */
public final class CoordinateConverter {

    public static double convertToDecimal(String value) {
        return Double.parseDouble(value);
    }
}
