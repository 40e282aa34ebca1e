/*
 * Gson-mapped sub item: an id plus an untyped extra object.
 */
package com.alrivel.lib.model;

import com.google.gson.annotations.SerializedName;

public class SubItem {
    @SerializedName("id")
    public int id;
    public Object extra;
}
