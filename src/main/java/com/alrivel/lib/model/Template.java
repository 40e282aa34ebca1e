/*
 * Gson-mapped template: a path and its assets under the "item" key.
 */
package com.alrivel.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Template {
    @SerializedName("path")
    public String path;
    @SerializedName("item")
    public List<Asset> assets;
}
