/*
 * Computes how far a source image should be shrunk for a target size, either as an integer sample
 * size or as a float scale factor. getTargetSize settles the target dimensions, falling back to
 * defaults for non-positive sides. The two compute methods share the FIT_INSIDE/CROP distinction:
 * fit keeps the whole image within the target, and crop lets one side overflow it.
 */
package com.lantemex.base.utils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageScaleUtils {
	public static ImageSize getTargetSize(ImageAware imageAware,
			ImageSize defaultSize) {
		// Each non-positive side is replaced on its own, so a 0x300 view with a 480x800 default
		// gives 480x300.
		int width = imageAware.getWidth();
		int height = imageAware.getHeight();
		if (width <= 0)
			width = defaultSize.getWidth();
		if (height <= 0)
			height = defaultSize.getHeight();
		return new ImageSize(width, height);
	}

	public static int computeSampleSize(ImageSize srcSize,
			ImageSize targetSize, ViewScaleType scaleType,
			boolean powerOf2) {
		int width = srcSize.getWidth();
		int height = srcSize.getHeight();
		int toWidth = targetSize.getWidth();
		int toHeight = targetSize.getHeight();

		int scale = 1;
		// Target sides must be positive because they are divisors here, and integer division
		// truncates.
		int widthScale = width / toWidth;
		int heightScale = height / toHeight;
		switch (scaleType) {
		case FIT_INSIDE:
			if (powerOf2) {
				// Halves while either side stays at or above target, so 1000x500 into 200x200 goes
				// 500x250 (2), then 250x125 (4), then stops.
				while (width / 2 >= toWidth || height / 2 >= toHeight) {
					width /= 2;
					height /= 2;
					scale *= 2;
				}
			} else {
				// The same 1000x500 into 200x200 gives max(5, 2) = 5.
				scale = Math.max(widthScale, heightScale);
			}
			break;

		case CROP:
			if (powerOf2) {
				// Stops once either side would drop below target, so 1000x500 into 200x200 stops
				// at 500x250 with scale 2.
				while (width / 2 >= toWidth && height / 2 >= toHeight) {
					width /= 2;
					height /= 2;
					scale *= 2;
				}
			} else {
				scale = Math.min(widthScale, heightScale);
			}
		}

		// Truncated ratios become 0 when the source is smaller than the target.
		if (scale < 1) {
			scale = 1;
		}
		return scale;
	}

	public static float computeScale(
			ImageSize srcSize,
			ImageSize targetSize, ViewScaleType scaleType, boolean allowUpScale) {
		int width = srcSize.getWidth();
		int height = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		float scale = 1;
		float sx = (float) width / targetWidth;
		float sy = (float) height / targetHeight;

		// FIT_INSIDE scales by the larger ratio and CROP by the smaller, then recomputes the other
		// target side to keep the aspect ratio: 1000x500 into 200x200 FIT_INSIDE gives sx=5,
		// targetHeight=100.
		if ((scaleType == ViewScaleType.FIT_INSIDE && sx >= sy)
				|| (scaleType == ViewScaleType.CROP && sx < sy)) {
			scale = sx;
			targetHeight = (int) (height / scale);
		} else {
			scale = sy;
			targetWidth = (int) (width / scale);
		}

		// Without upscaling both new sides must be smaller, and with it both must differ; the
		// example returns 200/1000 = 0.2.
		if ((!allowUpScale && targetWidth < width && targetHeight < height)
				|| (allowUpScale && targetWidth != width && targetHeight != height)) {
			return (float) targetWidth / width;
		}

		return 1;
	}
}
