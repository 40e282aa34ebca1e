/*
 * Gson-mapped scene: a path and its layers under the "data" key.
 */
package com.alrivel.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Scene {
    @SerializedName("path")
    public String path;
    @SerializedName("data")
    public List<Layer> layers;
}
