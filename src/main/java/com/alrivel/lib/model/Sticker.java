/*
 * Gson-mapped sticker id and name, with an unannotated category template and an extra object.
 */
package com.alrivel.lib.model;

import com.google.gson.annotations.SerializedName;

public class Sticker {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    public Template category;

    public Object extra;
}
