/*
 * Holds two rectangles in view coordinates: bounds, where the picture lies on screen, and window,
 * the crop area inside it. A touch-down gets a Handle from HandleUtil and the offset from the
 * finger to that handle's point, and each move passes finger plus offset to drag, which moves the
 * held edges or the whole window while clamping to bounds and the minimum size. Every window
 * change goes through setWindow, which also updates the static size that decides guidelines and
 * which part a touch inside picks. onDraw shades outside the window, adds thirds lines and a
 * border.
 */
package com.edmodo.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.cropwindow.handle.Handle;
import com.edmodo.cropper.util.HandleUtil;

/**
 * The crop window drawn over the picture: its corners and edges resize it and its inside moves
 * it, always within the picture's bounds on the screen.
 */
public class CropOverlayView extends View {

    /** Below this size in pixels the window hides its guidelines and a touch inside moves it. */
    private static final float GUIDELINES_LIMIT = 100;

    /**
     * Static so the static showGuidelines, which HandleUtil calls with no instance, can read them;
     * they hold the last window that setWindow set in any instance.
     */
    private static float windowWidth, windowHeight;

    private final RectF bounds = new RectF();
    private final RectF window = new RectF();
    private final float radius;
    /**
     * The smallest width or height a drag allows, twice the 24dp touch radius.
     */
    private final float minSize;
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private final Paint guide = new Paint();

    private Handle handle;
    private Pair<Float, Float> touchOffset;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = HandleUtil.getTouchRadius(context);
        minSize = radius * 2;
        shade.setColor(0xAA000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3);
        guide.setColor(0x88FFFFFF);
        guide.setStrokeWidth(1);
    }

    /** True while the window is big enough to show its guidelines. */
    public static boolean showGuidelines() {
        // HandleUtil reads this: at 100 by 100 or more a touch just inside an edge grabs the edge;
        // below that a touch inside moves the window.
        return windowWidth >= GUIDELINES_LIMIT && windowHeight >= GUIDELINES_LIMIT;
    }

    /** The picture's rectangle on the screen; the window starts as all of it. */
    public void setBounds(RectF pictureBounds) {
        bounds.set(pictureBounds);
        // Resets the window to the whole picture, so any earlier crop area is lost.
        setWindow(pictureBounds.left, pictureBounds.top, pictureBounds.right, pictureBounds.bottom);
    }

    public RectF getCropWindow() {
        // A copy, so callers can't change the window without going through setWindow.
        return new RectF(window);
    }

    private void setWindow(float left, float top, float right, float bottom) {
        window.set(left, top, right, bottom);
        windowWidth = window.width();
        windowHeight = window.height();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = HandleUtil.getPressedHandle(x, y, window.left, window.top, window.right, window.bottom, radius);
                touchOffset = HandleUtil.getOffset(handle, x, y, window.left, window.top, window.right, window.bottom);
                // Returning false on a miss means the rest of this gesture is not sent here.
                return handle != null;
            case MotionEvent.ACTION_MOVE:
                if (handle == null)
                    return false;
                // The offset keeps the grab gap; e.g. grabbing the left edge at 100 with the
                // finger at 110 gives -10, so moving the finger to 150 puts the edge at 140.
                drag(x + touchOffset.first, y + touchOffset.second);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the handle makes any later move without a new down do nothing.
                handle = null;
                return true;
        }
        return false;
    }

    /** Moves the held part to (x, y), keeping the window inside the picture and not too small. */
    private void drag(float x, float y) {
        float left = window.left, top = window.top, right = window.right, bottom = window.bottom;
        if (handle == Handle.CENTER) {
            float halfWidth = window.width() / 2, halfHeight = window.height() / 2;
            // The centre is clamped so the whole window stays in bounds; e.g. bounds 0..400 with
            // width 100 stop a centre of 380 at 350.
            float cx = Math.max(bounds.left + halfWidth, Math.min(x, bounds.right - halfWidth));
            float cy = Math.max(bounds.top + halfHeight, Math.min(y, bounds.bottom - halfHeight));
            setWindow(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
            return;
        }
        if (handle == Handle.LEFT || handle == Handle.TOP_LEFT || handle == Handle.BOTTOM_LEFT)
            left = Math.max(bounds.left, Math.min(x, right - minSize));
        if (handle == Handle.RIGHT || handle == Handle.TOP_RIGHT || handle == Handle.BOTTOM_RIGHT)
            right = Math.min(bounds.right, Math.max(x, left + minSize));
        if (handle == Handle.TOP || handle == Handle.TOP_LEFT || handle == Handle.TOP_RIGHT)
            top = Math.max(bounds.top, Math.min(y, bottom - minSize));
        if (handle == Handle.BOTTOM || handle == Handle.BOTTOM_LEFT || handle == Handle.BOTTOM_RIGHT)
            bottom = Math.min(bounds.bottom, Math.max(y, top + minSize));
        setWindow(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top and bottom shades span the full width; the side shades run only between the window's
        // top and bottom so none overlap.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, window.top, shade);
        canvas.drawRect(bounds.left, window.bottom, bounds.right, bounds.bottom, shade);
        canvas.drawRect(bounds.left, window.top, window.left, window.bottom, shade);
        canvas.drawRect(window.right, window.top, bounds.right, window.bottom, shade);
        if (showGuidelines()) {
            // i of 1 and 2 put lines at one and two thirds of the window each way.
            for (int i = 1; i < 3; i++) {
                float gx = window.left + window.width() * i / 3, gy = window.top + window.height() * i / 3;
                canvas.drawLine(gx, window.top, gx, window.bottom, guide);
                canvas.drawLine(window.left, gy, window.right, gy, guide);
            }
        }
        canvas.drawRect(window, border);
    }
}
