package com.larvalabs.svgandroid;

import android.graphics.Picture;

/**
 * Stand-in for svg-android's parsed drawing (svg-android is not served): the picture androidsvg
 * rendered.
 */
public class SVG {
    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}
