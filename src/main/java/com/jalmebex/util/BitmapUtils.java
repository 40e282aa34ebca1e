/*
 * Blurs a bitmap by copying its pixels into an int array, running box-blur passes that each
 * average along rows and then along columns, swapping between two arrays, and writing the result
 * into a new ARGB_8888 bitmap. Each channel is averaged on its own with running sums, so a pixel
 * costs the same whatever the radius.
 */
package com.jalmebex.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The editor's blurs: box blurs over the pixels, each giving a new ARGB bitmap.
 */
public class BitmapUtils {

    /** One box blur of the given radius across and down. */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        return boxBlur(source, radius, 1);
    }

    /** A stronger blur: three box blurs of radius level, close to a gaussian. */
    public static Bitmap fastBlur(Bitmap source, int level) {
        return boxBlur(source, level, 3);
    }

    private static Bitmap boxBlur(Bitmap source, int radius, int passes) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // A radius of 0 or less skips every pass and returns an unblurred copy; each pass goes
        // rows from pixels into buffer, then columns back, so the result always ends in pixels.
        for (int pass = 0; pass < passes && radius > 0; pass++) {
            blurLines(pixels, buffer, width, height, radius, 1, width);
            // Columns here: length is the height, neighbours are width apart, and columns start
            // one apart.
            blurLines(buffer, pixels, height, width, radius, width, 1);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each line of length pixels over a window of 2 * radius + 1, clamped at the ends.
     * step is the distance between neighbours on a line, lineStep between lines.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // E.g. radius 2 averages 5 pixels.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            // Long sums cannot overflow here; clamping repeats the edge pixel, so with radius 2
            // the first sum holds pixel 0 three times plus pixels 1 and 2.
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // Unsigned shift, because alpha sits in the sign bit.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each average down.
                out[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                // After writing pixel i the window slides to i + 1: pixel i - radius leaves and i
                // + radius + 1 enters, both clamped so the ends repeat.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
