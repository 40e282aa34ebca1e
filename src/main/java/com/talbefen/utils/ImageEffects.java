/*
 * Per-pixel bitmap filters: the filter row's four named effects and three slider adjustments. Each
 * one reads the source into an ARGB int array in row order, computes every pixel with each channel
 * rounded and clamped to 0..255, and writes the result into a new ARGB_8888 bitmap of the same
 * size. Alpha is always carried over from the source pixel.
 */
package com.talbefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The editor's adjustments and the filter panel's named effects. Each returns a new bitmap and
 * leaves its source as it was.
 */
public class ImageEffects {

    /** One of FilterPanel.filterNames; an unknown name gives an unchanged copy. */
    public static Bitmap applyEffect(Context context, String name, Bitmap source) {
        // Matching is exact and case-sensitive; a null name throws NullPointerException, because a
        // switch on a String dereferences it.
        switch (name) {
            case "Emboss":
                // The weights sum to 1, so flat areas keep their colour while one diagonal side of
                // each edge brightens and the other darkens.
                return convolve(source, new float[] {-2, -1, 0, -1, 1, 1, 0, 1, 2});
            case "Edges":
                // The weights sum to 0, so flat areas turn black and only changes in brightness
                // remain.
                return convolve(source, new float[] {-1, -1, -1, -1, 8, -1, -1, -1, -1});
            case "Sharpen":
                // The weights sum to 1: flat areas stay as they are, and edges gain contrast
                // because the centre weighs five times against its four neighbours.
                return convolve(source, new float[] {0, -1, 0, -1, 5, -1, 0, -1, 0});
            case "Pixelate":
                // The block side is a fortieth of the shorter side, at least 2: an 800 x 600 image
                // gets 15-pixel blocks, and a 60 x 60 one gets 2.
                return pixelate(source, Math.max(2, Math.min(source.getWidth(), source.getHeight()) / 40));
            default:
                // A copy, so the caller gets a new mutable bitmap even for the empty entry.
                return source.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /** Lightens by 8 levels a step, 0 to 20. */
    public static Bitmap applyBrightness(Context context, Bitmap source, int value) {
        // Adds value * 8 to red, green and blue alike; at value 10, a red of 200 becomes 280 and
        // clamps to 255.
        int[] pixels = pixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), clamp(Color.red(p) + value * 8),
                    clamp(Color.green(p) + value * 8), clamp(Color.blue(p) + value * 8));
        }
        return bitmap(source, pixels);
    }

    /** Moves colours away from their grey by value percent, 0 to 100. */
    public static Bitmap applySaturation(Context context, Bitmap source, int value) {
        // amount runs from 1 at value 0, which leaves colours as they are, to 2 at value 100,
        // which doubles each channel's distance from grey.
        float amount = 1 + value / 100f;
        int[] pixels = pixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Weighted grey: (200, 100, 100) gives 60 + 59 + 11 = 130. At value 50 the red becomes
            // 130 + 70 * 1.5 = 235 and the green 130 - 30 * 1.5 = 85.
            float grey = 0.3f * Color.red(p) + 0.59f * Color.green(p) + 0.11f * Color.blue(p);
            pixels[i] = Color.argb(Color.alpha(p), clamp(grey + (Color.red(p) - grey) * amount),
                    clamp(grey + (Color.green(p) - grey) * amount), clamp(grey + (Color.blue(p) - grey) * amount));
        }
        return bitmap(source, pixels);
    }

    /** Darkens towards the corners, more a step, 0 to 20; the centre keeps its colour. */
    public static Bitmap applyVignette(Context context, Bitmap source, int value) {
        int width = source.getWidth(), height = source.getHeight();
        // reach is half the diagonal, so d below runs from 0 at the centre to 1 at the corners.
        float cx = width / 2f, cy = height / 2f, reach = (float) Math.hypot(cx, cy);
        int[] pixels = pixels(source);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float d = (float) Math.hypot(x - cx, y - cy) / reach;
                // keep falls with the square of d. At value 20 a corner goes black and a point
                // halfway out keeps 0.75; at value 10 a corner keeps half its brightness.
                float keep = 1 - value / 20f * d * d;
                int p = pixels[y * width + x];
                pixels[y * width + x] = Color.argb(Color.alpha(p), clamp(Color.red(p) * keep),
                        clamp(Color.green(p) * keep), clamp(Color.blue(p) * keep));
            }
        }
        return bitmap(source, pixels);
    }

    private static Bitmap convolve(Bitmap source, float[] kernel) {
        int width = source.getWidth(), height = source.getHeight();
        int[] in = pixels(source), out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    // k % 3 - 1 and k / 3 - 1 walk the 3 x 3 neighbourhood row by row. Neighbours
                    // past the border are clamped to the edge pixel, so border pixels still get
                    // all nine samples.
                    int sx = Math.max(0, Math.min(width - 1, x + k % 3 - 1));
                    int sy = Math.max(0, Math.min(height - 1, y + k / 3 - 1));
                    int p = in[sy * width + sx];
                    r += Color.red(p) * kernel[k];
                    g += Color.green(p) * kernel[k];
                    b += Color.blue(p) * kernel[k];
                }
                // Results go to a separate array, so every sum reads original pixels; alpha comes
                // from the centre pixel unchanged.
                out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]), clamp(r), clamp(g), clamp(b));
            }
        }
        return bitmap(source, out);
    }

    private static Bitmap pixelate(Bitmap source, int block) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = pixels(source);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                pixels[y * width + x] = pixels[(y / block * block) * width + x / block * block];
        return bitmap(source, pixels);
    }

    private static int[] pixels(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        // The stride equals the width, so pixel (x, y) sits at y * width + x, the index every loop
        // here uses.
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return pixels;
    }

    private static Bitmap bitmap(Bitmap source, int[] pixels) {
        // Always a new ARGB_8888 bitmap whatever the source's config, so the source is never
        // written.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return result;
    }

    private static int clamp(float value) {
        // Rounds first, then limits to a channel's range: 255.6 rounds to 256 and clamps to 255,
        // and -3 clamps to 0.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
