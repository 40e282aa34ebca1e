/*
 * Keeps the picture's transform in one Matrix under the MATRIX scale type. Each gesture phase
 * copies that matrix into startMatrix, and every move rebuilds from that copy, so changes don't
 * pile up frame by frame. One finger translates by its offset from the down point; two fingers
 * scale by the ratio of their distance and turn by the change in their angle, both about their
 * starting midpoint. Lifting one of two fingers takes a new copy so panning goes on without a
 * jump.
 */
package com.alrivel.lib.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrivel.lib.callback.TouchCallback;

/**
 * The photo inside a piece: one finger pans it, two fingers zoom and turn it about their middle.
 * The listener hears every touch-down and move.
 */
public class ZoomRotateImageView extends ImageView {

    /**
     * matrix is the transform on screen; startMatrix is its copy at the start of the current
     * gesture phase.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private TouchCallback listener;
    private float startX, startY, startDistance, startAngle, midX, midY;
    private boolean twoFingers;

    public ZoomRotateImageView(Context context) {
        super(context);
        // MATRIX makes the view draw with the matrix from setImageMatrix instead of fitting the
        // picture itself.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformListener(TouchCallback transformListener) {
        listener = transformListener;
    }

    /** Shows the bitmap covering a width x height area, centred, and sizes the view to it. */
    public void resetImageBitmap(Bitmap bitmap, int width, int height) {
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        setImageBitmap(bitmap);
        matrix.reset();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // The larger ratio makes the picture cover the whole area and crops the other side;
            // e.g. a 200x100 bitmap in 100x100 scales by 1 and shifts left by 50.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                twoFingers = false;
                if (listener != null)
                    listener.onTouchDown(this, event);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startMatrix.set(matrix);
                    startDistance = distance(event);
                    startAngle = angle(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    // Fingers 10 pixels or less apart would give an unstable ratio, so they leave
                    // twoFingers false and moves keep panning by the first pointer.
                    twoFingers = startDistance > 10;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                matrix.set(startMatrix);
                if (twoFingers && event.getPointerCount() >= 2) {
                    // The ratio to the starting distance: fingers 100 apart at the start and 150
                    // now give 1.5.
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, midX, midY);
                    // The turn is the change in degrees of the line between the two fingers since
                    // they came down.
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                } else if (!twoFingers) {
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                setImageMatrix(matrix);
                if (listener != null)
                    listener.onTouchMove(this, event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left keeps panning from where the picture now is
                twoFingers = false;
                startMatrix.set(matrix);
                // Whichever of the first two pointers is not lifting stays down, and later pans
                // are measured from its current position.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                startX = event.getX(left);
                startY = event.getY(left);
                return true;
        }
        // Up, cancel and other actions go to ImageView.
        return super.onTouchEvent(event);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // The angle in degrees of the line from the first pointer to the second.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
