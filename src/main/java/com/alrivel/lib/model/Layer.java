/*
 * Gson-mapped scene layer: an id, the down and bring-to-front fields, image size, small and large
 * image paths, text items and path points. Getters expose the private fields, and the file-name
 * helpers flatten image paths into single names. loadBitmap reads a bitmap from the storage folder
 * named by a string resource.
 */
package com.alrivel.lib.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.alrivel.gallery.res.StringIds;
import com.alrivel.lib.model.point.PathPoint;
import com.alrivel.lib.storage.StorageUtils;

import java.util.List;

public class Layer {
    @SerializedName("id")
    private int id;

    @SerializedName("down")
    private int down;

    @SerializedName("isBringToFront")
    private boolean bringToFront;

    @SerializedName("widthImage")
    private int imageWidth;

    /**
     * JSON keys must match exactly as written, including "heighImage" here and "heigh" in
     * TextItem.
     */
    @SerializedName("heighImage")
    private int imageHeight;

    @SerializedName("small")
    private String smallImage;

    @SerializedName("large")
    private String largeImage;

    @SerializedName("text")
    public List<TextItem> texts;

    @SerializedName("pathdata")
    public List<PathPoint> pathData;

    public boolean isBringToFront() {
        return bringToFront;
    }

    public int getId() {
        return id;
    }

    public int getDown() {
        return down;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public String getSmallImage() {
        return smallImage;
    }

    /**
     * Replaces every slash and dot with an underscore, e.g. "layers/a.png" becomes "layers_a_png".
     */
    public String getSmallFileName() {
        return smallImage.replace('/', '_').replace('.', '_');
    }

    public String getLargeFileName() {
        return largeImage.replace('/', '_').replace('.', '_');
    }

    /**
     * Loads the given path, not this layer's own image fields.
     */
    public Bitmap loadBitmap(Context context, String path) {
        return StorageUtils.loadBitmap(context.getString(StringIds.storageFolder), path);
    }

    public class TextItem{
        @SerializedName("content")
        String content;

        @SerializedName("x")
        int posX;

        @SerializedName("y")
        int posY;

        @SerializedName("mode")
        String mode;

        @SerializedName("color")
        String color;

        @SerializedName("heigh")
        int height;

        public int getPosX() {
            return posX;
        }

        public int getPosY() {
            return posY;
        }

        public String getMode() {
            return mode;
        }

        public String getColor() {
            return color;
        }

        public String getContent() {
            return content;
        }

        public int getHeight() {
            return height;
        }
    }
}
