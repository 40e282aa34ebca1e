/*
 * Turns drags on a handle view into scaling and rotation of a content view and its rotate view
 * around the content's center. Touch-down snapshots the layout params, sizes, margins and current
 * rotation, and fixes the center. Each move that passes a 5-pixel filter scales both views by how
 * much the finger's distance from the center has changed. It rotates them by the angle swept since
 * touch-down, then places the handle on the rotated bottom-right corner and the delete view on the
 * rotated top-left corner.
 */
package com.alrivel.lib.listener;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

public class RotateScaleTouchListener implements View.OnTouchListener
{

    private FrameLayout.LayoutParams stickerParams, contentParams, rotateParams, deleteParams;
    private Vec2 center;
    private View contentView;
    private View deleteView;
    private View rotateView;
    /**
     * A value of -1 marks that no touch position has been recorded yet.
     */
    float lastRawX = -1.0f;
    float lastRawY = -1.0f;
    /**
     * This tracks the current angle only before Honeycomb, where View.getRotation is unavailable
     * and rotation is applied as an animation.
     */
    float rotation = 0;
    int startWidth, startHeight, startLeft, startTop, startRotation;
    int imageLeft, imageTop, imageWidth, imageHeight;
    int borderLeft, borderTop;
    Vec2 startPoint;
    double lastAngle;


    public RotateScaleTouchListener(View contentView, View deleteView, View rotateView) {
        this.contentView = contentView;
        this.deleteView = deleteView;
        this.rotateView = rotateView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                stickerParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                rotateParams = (FrameLayout.LayoutParams) rotateView.getLayoutParams();
                deleteParams = (FrameLayout.LayoutParams) deleteView.getLayoutParams();

                startPoint = toTouchPoint(stickerParams, event);
                startWidth = contentParams.width;
                startHeight = contentParams.height;
                startLeft = contentParams.leftMargin;
                startTop = contentParams.topMargin;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        startRotation = (int) contentView.getRotation();
                    } else {
                        startRotation = (int) rotation;
                    }
                } catch (Exception e) { }
                imageLeft = stickerParams.leftMargin;
                imageTop = stickerParams.topMargin;
                borderLeft = deleteParams.leftMargin;
                borderTop = deleteParams.topMargin;
                imageWidth = stickerParams.width;
                imageHeight = stickerParams.height;

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The center is computed only here, so it stays fixed for the whole drag; scaling
                // keeps the content's center in place, which keeps this value valid.
                computeCenter();

                break;

            case MotionEvent.ACTION_MOVE:

                final float rawX = event.getRawX();
                final float rawY = event.getRawY();

                // Moves under 5 pixels on both axes are ignored, e.g. a shift of 3 in x and 4 in y
                // changes nothing.
                if (lastRawX != -1.0f && Math.abs(rawX - lastRawX) < 5 && Math.abs(rawY - lastRawY) < 5) {
                    break;
                }

                lastRawX = rawX;
                lastRawY = rawY;

                // The touch point is in parent coordinates: the handle's margins plus the finger's
                // position inside the handle.
                Vec2 touchPoint = toTouchPoint(stickerParams, event);

                float base = distance(center, startPoint), newBase = distance(center, touchPoint);


                // scaling
                float ratio = newBase / base;

                // For example, base 100 and newBase 150 give a ratio of 1.5, so a width of 200
                // becomes 300 and the left margin drops by 50, keeping the center in place.
                int newWidth = (int) (startWidth * ratio);
                int newHeight = (int) (startHeight * ratio);

                contentParams.leftMargin = startLeft - (newWidth - startWidth) / 2;
                contentParams.topMargin = startTop - (newHeight - startHeight) / 2;
                contentParams.width = newWidth;
                contentParams.height = newHeight;

                contentView.setLayoutParams(contentParams);

                // update border
                rotateParams.leftMargin = startLeft - (newWidth - startWidth) / 2;
                rotateParams.topMargin = startTop - (newHeight - startHeight) / 2;
                rotateParams.width = newWidth;
                rotateParams.height = newHeight;
                rotateView.setLayoutParams(rotateParams);


                // rotate
                float sC = base * newBase;
                // The acos of the normalized dot product gives the unsigned angle between the
                // start and current vectors, from 0 to 180 degrees. It is NaN when rounding pushes
                // the cosine outside -1..1 or when a vector has zero length; the fallback then
                // picks 0 or 180 based on the previous angle.
                double rotatedAngle = Math.acos(((startPoint.x - center.x) * (touchPoint.x - center.x) + (startPoint.y - center.y) * (touchPoint.y - center.y)) / sC) * 180 / 3.14159265359;
                if (Double.isNaN(rotatedAngle)) {
                    if (lastAngle < 90 || lastAngle > 270) rotatedAngle = 0; else rotatedAngle = 180;
                }
                else
                if ((touchPoint.y - center.y) * (startPoint.x - center.x) < (startPoint.y - center.y) * (touchPoint.x - center.x)) {
                    // Taken when the cross product shows the other half-turn. With a start vector
                    // of (100, 0) from the center, a touch at (0, 100) stays at 90, while (0,
                    // -100) becomes 270, matching clockwise View rotation with y pointing down.
                    rotatedAngle = 360 - rotatedAngle;
                }
                lastAngle = rotatedAngle;

                // The swept angle is added to the rotation captured at touch-down, so each drag
                // continues from where the last one left the view.
                float angle = (float) (rotatedAngle + startRotation) % 360;

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        contentView.setRotation(angle);
                        rotateView.setRotation(angle);
                    } else {
                        // Before Honeycomb, a 1 ms animation from the previous to the new angle,
                        // pivoting on the rotate view's center, replaces setRotation.
                        RotateAnimation animation = new RotateAnimation(
                                rotation, angle, rotateView.getWidth()/2, rotateView.getHeight()/2
                        );
                        animation.setDuration(1);
                        animation.setFillAfter(true);
                        animation.setFillEnabled(false);
                        contentView.setAnimation(animation);
                        rotateView.setAnimation(animation);
                        rotation = angle;
                    }
                } catch (Exception e){ }


                // Positions come from contentView's last completed layout. The bottom-right corner
                // is rotated about the center, and the handle is centered on it by subtracting
                // half the handle's size.
                Vec2 corner = rotatePoint(center, new Vec2(contentView.getLeft() + contentView.getWidth(), contentView.getTop() + contentView.getHeight()), angle);
                // The top-left corner lies above the center, so it goes through rotatePointInverse
                // with the negated angle.
                Vec2 origin = rotatePointInverse(center, new Vec2(contentView.getLeft(), contentView.getTop()), -angle);

                stickerParams.leftMargin = (int) (corner.x - imageWidth / 2);
                stickerParams.topMargin = (int) (corner.y - imageHeight / 2);
                v.setLayoutParams(stickerParams);

                deleteParams.leftMargin = (int) (origin.x - imageWidth / 2);
                deleteParams.topMargin = (int) (origin.y - imageHeight / 2);
                deleteView.setLayoutParams(deleteParams);

                break;
        }
        return false;
    }

    private void computeCenter() {
        int centerX = contentView.getLeft() + contentView.getWidth() / 2;
        int centerY = contentView.getTop() + contentView.getHeight() / 2;
        center = new Vec2(centerX, centerY);
    }

    private Vec2 toTouchPoint(FrameLayout.LayoutParams params, MotionEvent event) {
        return new Vec2(params.leftMargin + (int) event.getX(), params.topMargin + (int) event.getY());
    }

    private float distance(Vec2 p1, Vec2 p2) {
        // The distance is truncated to two decimals, e.g. sqrt(2) = 1.41421 becomes 1.41.
        return (int)(Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)) * 100) / 100.0f;
    }

    /**
     * Converts the point to polar form around the center. Because acos of the x offset gives only
     * 0 to 180 degrees, this matches points below the center in y-down coordinates. It then adds
     * the rotation and converts back.
     */
    private Vec2 rotatePoint(Vec2 center, Vec2 point, float angle) {
        float R = distance(center, point);
        double rotation = angle * 3.14159265359 / 180; // rotation
        int dX = (int) (R * Math.cos(Math.acos((point.x - center.x) / R) + rotation) + center.x);
        int dY = (int) (R * Math.sin(Math.acos((point.x - center.x) / R) + rotation) + center.y);
        return new Vec2(dX, dY);
    }

    /**
     * Handles points above the center. acos gives the angle of the point mirrored across the
     * horizontal line through the center. Rotating that by the negated angle and subtracting the
     * sine from center.y mirrors it back, which equals rotating the original point by the angle.
     */
    private Vec2 rotatePointInverse(Vec2 center, Vec2 point, float angle) {
        float R = distance(center, point);
        double rotation = angle * 3.14159265359 / 180; // rotation
        int dX = (int) (R * Math.cos(Math.acos((point.x - center.x) / R) + rotation) + center.x);
        int dY = (int) (center.y - R * Math.sin(Math.acos((point.x - center.x) / R) + rotation));
        return new Vec2(dX, dY);
    }
}
