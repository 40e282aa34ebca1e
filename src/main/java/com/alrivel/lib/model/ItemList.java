/*
 * Gson wrapper holding the item list found under the JSON key "item".
 */
package com.alrivel.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemList {
    @SerializedName("item")
    public List<Item> items;
}
