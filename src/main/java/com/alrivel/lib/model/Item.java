/*
 * Gson-mapped item with an id, a name and its sub items under "data". The selected, extra and
 * scene fields carry no annotation, so Gson matches them by field name.
 */
package com.alrivel.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Item {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("data")
    public List<SubItem> subItems;

    public boolean selected = false;

    public Object extra;

    public Scene scene = null;

    public Item(int id, String name){
        this.id = id;
        this.name = name;
    }
}
