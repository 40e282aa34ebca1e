/*
 * Checks the image effects on a made 16x16 gradient. Every filter name after the first must change
 * pixels, brightness, saturation and vignette must give worked values, and the source bitmap must
 * come out untouched.
 */
package com.talbefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talbefen.custom.FilterPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageEffectsTest {

    /** 16x16, red rising to the right, green rising downwards. */
    static Bitmap made() {
        // For example, pixel (3, 3) is rgb(48, 48, 90) and pixel (15, 0) is rgb(240, 0, 90); blue
        // is 90 everywhere.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                bitmap.setPixel(x, y, Color.rgb(x * 16, y * 16, 90));
        return bitmap;
    }

    /**
     * Compares all 256 pixels, so both bitmaps must be at least 16x16.
     */
    static boolean same(Bitmap a, Bitmap b) {
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                if (a.getPixel(x, y) != b.getPixel(x, y))
                    return false;
        return true;
    }

    @Test
    public void namedEffectsAndAdjustmentsChangeThePixels() {
        Bitmap source = made();
        // Starts at 1, so the first name is not required to change anything.
        for (int i = 1; i < FilterPanel.filterNames.length; i++)
            assertFalse(FilterPanel.filterNames[i], same(source, ImageEffects.applyEffect(null, FilterPanel.filterNames[i], source)));

        // Level 5 is expected to add 40 to each channel, so (48, 48, 90) becomes (88, 88, 130).
        int brighter = ImageEffects.applyBrightness(null, source, 5).getPixel(3, 3);
        assertEquals(Color.rgb(48 + 40, 48 + 40, 90 + 40), brighter);
        int grey = Color.rgb(100, 100, 100);
        Bitmap flat = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        flat.eraseColor(grey);
        // A flat grey has no colour to strengthen and must come back unchanged. The source's pixel
        // (15, 0), with red 240, must reach the 255 cap.
        assertEquals(grey, ImageEffects.applySaturation(null, flat, 100).getPixel(5, 5));
        assertTrue(Color.red(ImageEffects.applySaturation(null, source, 100).getPixel(15, 0)) == 255);
        // The vignette must leave the centre (8, 8) as it is and darken the corner (0, 0) to red
        // under 10.
        Bitmap vignette = ImageEffects.applyVignette(null, flat, 20);
        assertEquals(grey, vignette.getPixel(8, 8));
        assertTrue(Color.red(vignette.getPixel(0, 0)) < 10);
        // A freshly made bitmap still matches the source, so no effect wrote into its input.
        assertTrue(same(made(), source));
    }
}
