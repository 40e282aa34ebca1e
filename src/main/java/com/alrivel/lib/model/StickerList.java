/*
 * Gson wrapper for the sticker list under the JSON key "item".
 */
package com.alrivel.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickerList {
    @SerializedName("item")
    public List<Sticker> stickers;
}
