/*
 * Gson-mapped asset id and path. getXmlPath replaces every ".png" in the path with ".xml", e.g.
 * "a/b.png" gives "a/b.xml".
 */
package com.alrivel.lib.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class Asset {
    @SerializedName("id")
    public int id;

    @SerializedName("path")
    public String path;

    public Object extra;

    public Bitmap bitmap;

    public String getXmlPath() {
        return path.replace(".png", ".xml");
    }
}
