package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the native photo filter library (not available here), in plain Java: one effect
 * a filter index, 0 leaving the picture as it is, each returned as a new bitmap.
 */
public class PhotoProcessing {

    /** The filter of the given index, 0 to 11, over the source's pixels; the flag is not used. */
    public static Bitmap a(Bitmap source, int filter, boolean unused) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = filter(pixels[i], filter);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int filter(int p, int filter) {
        int a = Color.alpha(p), r = Color.red(p), g = Color.green(p), b = Color.blue(p);
        int grey = (r * 30 + g * 59 + b * 11) / 100;
        switch (filter) {
            case 1: // mono
                return Color.argb(a, grey, grey, grey);
            case 2: // sepia
                return Color.argb(a, clamp(grey + 40), clamp(grey + 20), clamp(grey - 20));
            case 3: // negative
                return Color.argb(a, 255 - r, 255 - g, 255 - b);
            case 4: // warm
                return Color.argb(a, clamp(r + 30), g, clamp(b - 30));
            case 5: // cool
                return Color.argb(a, clamp(r - 30), g, clamp(b + 30));
            case 6: // contrast
                return Color.argb(a, clamp((r - 128) * 3 / 2 + 128), clamp((g - 128) * 3 / 2 + 128), clamp((b - 128) * 3 / 2 + 128));
            case 7: // posterize
                return Color.argb(a, r / 64 * 85, g / 64 * 85, b / 64 * 85);
            case 8: // faded
                return Color.argb(a, clamp(r / 2 + 100), clamp(g / 2 + 90), clamp(b / 2 + 60));
            case 9: // vivid
                return Color.argb(a, clamp(grey + (r - grey) * 2), clamp(grey + (g - grey) * 2), clamp(grey + (b - grey) * 2));
            case 10: // channel swap
                return Color.argb(a, b, r, g);
            case 11: // ink
                return grey < 128 ? Color.argb(a, 0, 0, 0) : Color.argb(a, 255, 255, 255);
            default:
                return p;
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
