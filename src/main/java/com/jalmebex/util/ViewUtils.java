/*
 * Fits a view to an image's aspect ratio inside a given box by setting its layout size and
 * measuring it at once.
 */
package com.jalmebex.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizing help for the editor's views.
 */
public class ViewUtils {

    /**
     * Sizes the view to the largest area of the image's shape that fits in width x height, and
     * measures it at once so that its measured size is the new one.
     */
    public static void fitToSize(View view, int width, int height, int imageWidth, int imageHeight) {
        // A size of 0 or less leaves the view as it was.
        if (width <= 0 || height <= 0 || imageWidth <= 0 || imageHeight <= 0)
            return;
        // The smaller ratio fits the image; e.g. 1000x500 in a 300x300 box gives 0.3, so 300x150.
        float scale = Math.min((float) width / imageWidth, (float) height / imageHeight);
        int fitWidth = Math.round(imageWidth * scale), fitHeight = Math.round(imageHeight * scale);
        // The view must already have layout params; they are changed in place and set again.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = fitWidth;
        params.height = fitHeight;
        view.setLayoutParams(params);
        view.measure(View.MeasureSpec.makeMeasureSpec(fitWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(fitHeight, View.MeasureSpec.EXACTLY));
    }
}
