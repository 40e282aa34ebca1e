package com.larvalabs.svgandroid;

/**
 * Stand-in for svg-android's parse failure (svg-android is not served); the cause comes from
 * androidsvg.
 */
public class SVGParseException extends Exception {
    public SVGParseException(Throwable cause) {
        super(cause);
    }
}
