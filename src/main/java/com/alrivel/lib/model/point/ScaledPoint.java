/*
 * Gson-mapped x, y point. scale multiplies both by the ratio and truncates, e.g. (10, 15) at 1.5
 * gives (15, 22).
 */
package com.alrivel.lib.model.point;

import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

public class ScaledPoint {
    @SerializedName("x")
    private int posX;

    @SerializedName("y")
    private int posY;

    public Point scale(float scaleRatio) {
        return new Point((int)(posX * scaleRatio), (int)(posY * scaleRatio));
    }
}
