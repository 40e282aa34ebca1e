/*
 * Pins ImageScaleUtils' sample sizes and scales for a 4000x3000 source shown in a 1000x1000
 * target.
 */
package com.lantemex.base.utils;

import static org.junit.Assert.assertEquals;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import org.junit.Test;

public class ImageScaleUtilsTest {
    static final ImageSize SOURCE = new ImageSize(4000, 3000);
    static final ImageSize TARGET = new ImageSize(1000, 1000);

    @Test
    public void sampleSizeKeepsOneSideForFitInsideAndBothForCrop() {
        // The side ratios are 4 and 3. Fitting inside needs the larger one, 4, which is already a
        // power of two, so both flags give 4.
        assertEquals(4, ImageScaleUtils.computeSampleSize(SOURCE, TARGET, ViewScaleType.FIT_INSIDE, true));
        assertEquals(4, ImageScaleUtils.computeSampleSize(SOURCE, TARGET, ViewScaleType.FIT_INSIDE, false));
        // Cropping needs the smaller ratio, 3, which rounded down to a power of two becomes 2.
        assertEquals(2, ImageScaleUtils.computeSampleSize(SOURCE, TARGET, ViewScaleType.CROP, true));
        assertEquals(3, ImageScaleUtils.computeSampleSize(SOURCE, TARGET, ViewScaleType.CROP, false));
        assertEquals(1, ImageScaleUtils.computeSampleSize(new ImageSize(500, 400), TARGET, ViewScaleType.CROP, false));
    }

    @Test
    public void scaleShrinksOnlyWhenBothSidesShrinkUnlessUpscaleIsAllowed() {
        // Fitting inside, the width limits: 1000 / 4000 = 0.25. Cropping, the height must fill,
        // giving 4000 * 1000 / 3000 = 1333 wide.
        assertEquals(0.25f, ImageScaleUtils.computeScale(SOURCE, TARGET, ViewScaleType.FIT_INSIDE, false), 1e-6);
        assertEquals(1333f / 4000, ImageScaleUtils.computeScale(SOURCE, TARGET, ViewScaleType.CROP, false), 1e-6);
        ImageSize small = new ImageSize(500, 250);
        // A 500x250 source would need a scale of 2 to fit; without upscale the scale is held at 1.
        assertEquals(1f, ImageScaleUtils.computeScale(small, TARGET, ViewScaleType.FIT_INSIDE, false), 1e-6);
        assertEquals(2f, ImageScaleUtils.computeScale(small, TARGET, ViewScaleType.FIT_INSIDE, true), 1e-6);
    }
}
