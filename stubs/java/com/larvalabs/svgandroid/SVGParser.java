package com.larvalabs.svgandroid;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for svg-android's parser (svg-android is not served) that hands the parsing and
 * drawing on to androidsvg. As in svg-android, every use of searchColor in the file is drawn in
 * replaceColor.
 */
public class SVGParser {

    public static SVG getSVGFromAsset(AssetManager assets, String name, int searchColor, int replaceColor)
            throws SVGParseException, IOException {
        String text;
        try (InputStream in = assets.open(name)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String search = String.format(Locale.US, "#%06x", searchColor & 0xFFFFFF);
        String replace = String.format(Locale.US, "#%06x", replaceColor & 0xFFFFFF);
        // Colours are replaced as text, so only six-digit hex spellings match; svg-android
        // compares parsed colour values.
        text = text.replaceAll("(?i)" + search, replace);
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromString(text).renderToPicture());
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new SVGParseException(e);
        }
    }
}
