/*
 * Hit-testing helpers for the crop window: the touch radius in pixels, which Handle a touch point
 * falls on, and the offset from the touch to that handle's point, which CropOverlayView adds
 * during drags. getPressedHandle tries corners before edges, and whether the inside of the window
 * beats the edges depends on CropOverlayView.showGuidelines, so a small window is moved by a touch
 * inside rather than resized by its edges.
 */
package com.edmodo.cropper.util;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.handle.Handle;

public class HandleUtil {
	// Touch radius of a handle, 24dp in pixels.
	public static float getTouchRadius(Context context) {
		// Converts 24dp with the display density; at density 2 that is 48 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				context.getResources().getDisplayMetrics());
	}

	// Finds the handle under the touch point, or null if none.
	public static Handle getPressedHandle(float x, float y,
			float left, float top, float right, float bottom, float targetRadius) {

		Handle handle = null;

		// Corners are tested first, so where a corner's square meets an edge's band the corner
		// wins.
		if (isInCornerTargetZone(x, y, left, top, targetRadius)) {
			handle = Handle.TOP_LEFT;
		} else if (isInCornerTargetZone(x, y, right, top, targetRadius)) {
			handle = Handle.TOP_RIGHT;
		} else if (isInCornerTargetZone(x, y, left, bottom, targetRadius)) {
			handle = Handle.BOTTOM_LEFT;
		} else if (isInCornerTargetZone(x, y, right, bottom, targetRadius)) {
			handle = Handle.BOTTOM_RIGHT;
		} else if (isWithinBounds(x, y, left, top, right, bottom)
				&& focusCenter()) {
			// Only for a small window without guidelines: any point strictly inside moves it,
			// before the edge tests can claim the inner half of their bands.
			handle = Handle.CENTER;
		} else if (isInHorizontalTargetZone(x, y, left, right, top, targetRadius)) {
			handle = Handle.TOP;
		} else if (isInHorizontalTargetZone(x, y, left, right, bottom, targetRadius)) {
			handle = Handle.BOTTOM;
		} else if (isInVerticalTargetZone(x, y, left, top, bottom, targetRadius)) {
			handle = Handle.LEFT;
		} else if (isInVerticalTargetZone(x, y, right, top, bottom, targetRadius)) {
			handle = Handle.RIGHT;
		} else if (isWithinBounds(x, y, left, top, right, bottom)
				&& !focusCenter()) {
			// For a large window the inside moves it only where no edge band claims the point.
			handle = Handle.CENTER;
		}

		// Null when the point is outside the window and every target zone.
		return handle;
	}
	
	// Offset from the touch point to the given handle, or null if there is no handle.
	public static Pair<Float, Float> getOffset(Handle handle,
			float x, float y, float left, float top, float right,
			float bottom) {

		Pair<Float, Float> offset;

		// A null handle gives a null offset; CropOverlayView reads the offset only while it holds
		// a handle.
		if (handle == null) {
			offset = null;
		} else {
			float touchOffsetX = 0;
			float touchOffsetY = 0;
			switch (handle) {
			case TOP_LEFT:
				touchOffsetX = left - x;
				touchOffsetY = top - y;
				break;
			case TOP_RIGHT:
				touchOffsetX = right - x;
				touchOffsetY = top - y;
				break;
			case BOTTOM_LEFT:
				touchOffsetX = left - x;
				touchOffsetY = bottom - y;
				break;
			case BOTTOM_RIGHT:
				touchOffsetX = right - x;
				touchOffsetY = bottom - y;
				break;
			case LEFT:
				// Edges carry 0 on the axis they don't move along.
				touchOffsetX = left - x;
				touchOffsetY = 0;
				break;
			case TOP:
				touchOffsetX = 0;
				touchOffsetY = top - y;
				break;
			case RIGHT:
				touchOffsetX = right - x;
				touchOffsetY = 0;
				break;
			case BOTTOM:
				touchOffsetX = 0;
				touchOffsetY = bottom - y;
				break;
			case CENTER:
				// For CENTER the offset points to the rectangle's midpoint, so a drag keeps the
				// grab point fixed relative to the window.
				final float centerX = (right + left) / 2;
				final float centerY = (top + bottom) / 2;
				touchOffsetX = centerX - x;
				touchOffsetY = centerY - y;
				break;
			}
			offset = new Pair<Float, Float>(touchOffsetX, touchOffsetY);
		}

		return offset;
	}

	// Touch point lies within the radius of a corner.
	private static boolean isInCornerTargetZone(float x, float y, float pointX,
			float pointY, float targetRadius) {
		// The hit area is a square of side 2 * targetRadius around the corner, not a circle.
		return Math.abs(x - pointX) <= targetRadius
				&& Math.abs(y - pointY) <= targetRadius;
	}

	// Touch point lies near a horizontal edge.
	private static boolean isInHorizontalTargetZone(float x, float y, float left,
			float right, float edgeY, float targetRadius) {
		// The strict bounds exclude the edge's end points, which the corner tests already cover.
		return x > left && x < right && Math.abs(y - edgeY) <= targetRadius;
	}

	// Touch point lies near a vertical edge.
	private static boolean isInVerticalTargetZone(float x, float y, float edgeX,
			float top, float bottom, float targetRadius) {
		// Like the horizontal band, the strict top and bottom leave the ends to the corner tests.
		return Math.abs(x - edgeX) <= targetRadius && y > top && y < bottom;
	}

	// Touch point lies inside the rectangle.
	private static boolean isWithinBounds(float x, float y, float left,
			float top, float right, float bottom) {
		// Strict, so a point exactly on the border is not inside.
		return x > left && x < right && y > top && y < bottom;
	}

	/**
	 * Negates CropOverlayView.showGuidelines().
	 */
	private static boolean focusCenter() {
		// True while the window is under 100 pixels in width or height.
		return !CropOverlayView.showGuidelines();
	}
}
