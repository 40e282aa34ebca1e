/*
 * Holds one polygon that Gson fills from the "points" array, and turns its corners into android
 * Point objects scaled for the editor, one per stored corner in stored order.
 */
package com.alrivel.lib.model.point;

import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One clip of a layer: a polygon whose corners come from the JSON "points" array, in the layer
 * image's pixels.
 */
public class PathPoint {
    @SerializedName("points")
    private List<ScaledPoint> points;

    /** The corners scaled to the editor, as ScaledPoint.scale gives them. */
    public List<Point> getScaledPoints(float scale) {
        // Builds a new list on each call, so the stored list is never handed out.
        List<Point> scaled = new ArrayList<Point>();
        for (ScaledPoint point : points)
            scaled.add(point.scale(scale));
        return scaled;
    }
}
