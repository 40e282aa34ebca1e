/*
 * Builds a movable, resizable bitmap sticker inside a FrameLayout parent: an image view inset by
 * half a handle, plus a delete handle at the top-left corner and a resize handle at the
 * bottom-right. Dragging the image moves the sticker. Dragging the resize handle scales it by the
 * finger's distance from the stored center and tracks the angle. Releasing the delete handle
 * removes it. Position lives in left, top, centerX and centerY, and size is scale times the bitmap
 * size; applyScale rebuilds every layout param from these. A static selected field holds the
 * sticker whose handles are shown, and select and delete keep it current.
 */
package com.alrivel.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrivel.gallery.R;
import com.alrivel.lib.callback.GestureCallback;

/**
 * A simple sticker view.
 *
 */
public class ImageSticker extends RelativeLayout {
    /**
     * Identifier printed by toString; it stays -1 unless set from outside.
     */
    public int stickerId = -1;
    /**
     * Shared across every ImageSticker; select(true) takes it over, and delete clears or reassigns
     * it.
     */
    public static ImageSticker selected;
    /**
     * NONE or ROTATE; the resize handle sets ROTATE on touch-down and acts on moves only while it
     * holds.
     */
    int dragState = NONE;
    static final int NONE = 0;
    static final int ROTATE = 1;
    /**
     * Handle size in dp, turned into pixels once in initLayout by multiplying by the display
     * density.
     */
    float controlSize = 30;
    public ImageView resizeButton = null;
    public ImageView deleteButton = null;
    // Layout params
    float rotation = 0, scale = 1, bitmapWidth, bitmapHeight, left = 0, top = 0, centerX, centerY;
    Bitmap bitmap = null;
    Paint paint = null;
    GestureCallback listener;
    public ImageView imageView;

    public ImageSticker(Context context, float srcX, float srcY, Bitmap bitmap) {
        super(context);
        // A ViewGroup skips its own onDraw by default; this turns drawing back on for the layout.
        setWillNotDraw(false);
        initLayout(context, srcX, srcY, bitmap);
    }

    /**
     * Create ui and manage events
     *
     * @param context
     * @param srcX new frame left
     * @param srcY new frame top
     * @param bitmap background image
     */
    public void initLayout(Context context, float srcX, float srcY, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Converts the dp value to pixels; at density 2 the default 30 becomes 60.
        controlSize *= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        bitmapWidth = width;
        bitmapHeight = height;

        left = srcX;
        top = srcY;
        // Integer division on the bitmap size: a 101-pixel-wide bitmap at left 0 gives centerX 50.
        centerX = left + (width / 2);
        centerY = top + (height / 2);
        imageView = new ImageView(context);
        // Inset by half a handle on each side so the corner handles overlap the image edges; a
        // 200x200 bitmap with 60-pixel handles gets a 140x140 image at 30,30.
        placeRelative(imageView, controlSize / 2, controlSize / 2, bitmapWidth - controlSize, bitmapHeight
                - controlSize);
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            float lastX, lastY;
            int pointerID = 0;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Raw screen coordinates keep the deltas correct while the sticker moves under the
                // finger.
                if (e.getAction() == MotionEvent.ACTION_DOWN) { // Start to move the sticker
                    lastX = e.getRawX();
                    lastY = e.getRawY();
                    select(true);
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    float xDiff = e.getRawX() - lastX;
                    float yDiff = e.getRawY() - lastY;
                    // Moves only on a nonzero delta, and updates the last position only then.
                    if (xDiff != 0 || yDiff != 0) {
                        move(xDiff, yDiff);
                        lastX = e.getRawX();
                        lastY = e.getRawY();
                    }
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    // On release the listener receives onGestureStart with this event, so
                    // setListener must have been called before the first touch.
                    listener.onGestureStart(v, e);
                }
                return true;
            }
        });
        addView(imageView);
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.sticker_delete);
        placeRelative(deleteButton, 0, 0, controlSize, controlSize);
        addView(deleteButton);
        deleteButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_UP) {
                            delete();
                        }
                        return true;
                    }
                });
        resizeButton = new ImageView(context);
        resizeButton.setImageResource(R.drawable.sticker_resize);
        // Pins the resize handle to the bottom-right corner of the bitmap-sized frame.
        placeRelative(resizeButton, bitmapWidth - controlSize, bitmapHeight - controlSize, controlSize, controlSize);
        addView(resizeButton);

        // Manage touch

        resizeButton.setOnTouchListener(
                new View.OnTouchListener() {
                    // Distance, angle, rotation and scale captured at touch-down; each move is
                    // applied relative to these, so changes do not build up across events.
                    float downD, downR, downA, downS;

                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        float x = e.getRawX();
                        float y = e.getRawY();
                        if (e.getAction() == MotionEvent.ACTION_DOWN) { // Start to resize and rotate the sticker
                            // Finger distance from the sticker center; with the center at 100,100
                            // and the finger at 160,180, this is 100.
                            downD = (float) Math.hypot(e.getRawX() - centerX, e.getRawY() - centerY);
                            // atan2 of dx and the upward dy gives degrees clockwise from straight
                            // up: a finger directly right of the center reads 90, and one directly
                            // above reads 0.
                            downA = (float) Math.toDegrees(Math.atan2(x - centerX, centerY - y));
                            downR = rotation;
                            downS = scale;
                            dragState = ROTATE;
                        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                            if (dragState == ROTATE) { // Resize, rotate
                                float newD = (float) Math.hypot(e.getRawX() - centerX, e.getRawY() - centerY);
                                float newA = (float) Math.toDegrees(Math.atan2(x - centerX, centerY - y));
                                // Scale follows the distance ratio: if the finger moves from 100
                                // to 150 pixels away, a starting scale of 1 becomes 1.5.
                                rotation = downR + newA - downA;
                                applyScale(downS * (newD / downD));
                            }
                        } else if (e.getAction() == MotionEvent.ACTION_UP) {
                            dragState = NONE;
                            listener.onGestureStart(view, e);
                        }
                        return true;
                    }
                });
        // The sticker gets FrameLayout params, so its parent is expected to be a FrameLayout; the
        // handles start hidden.
        placeFrame(this, left, top, bitmapWidth, bitmapHeight);
        select(false);
    }

    public void setListener(GestureCallback touchCallback) {
        listener = touchCallback;
    }


    /**
     * With sel true, notifies the listener through onGestureEnd, deselects the previously selected
     * sticker, shows these handles and raises this view above its siblings. With sel false, it
     * only hides the handles and leaves selected unchanged.
     */
    public void select(boolean sel) {
        if (listener != null && sel) {
            listener.onGestureEnd(this, null);
        }
        // Hiding the previous sticker's handles first means a single sticker shows handles after
        // selection.
        if (selected != this && selected != null && sel) {
            selected.select(false);
        }

        if (!sel) {
            deleteButton.setVisibility(View.GONE);
            resizeButton.setVisibility(View.GONE);
        } else {
            selected = this;
            deleteButton.setVisibility(View.VISIBLE);
            resizeButton.setVisibility(View.VISIBLE);
            selected.bringToFront();
        }
    }

    /**
     * Toggles the handles without changing selected or notifying the listener.
     */
    public void hideControls() {
        deleteButton.setVisibility(View.GONE);
        resizeButton.setVisibility(View.GONE);
    }

    public void showControls() {
        deleteButton.setVisibility(View.VISIBLE);
        resizeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Checks only the delete handle, since every method here sets both handles to the same
     * visibility.
     */
    public boolean isControlsVisible() {
        return deleteButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Swaps only the shown image; bitmapWidth and bitmapHeight keep the original size, so the
     * frame stays as it was.
     */
    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Float values are truncated to whole pixels.
     */
    public void placeRelative(View v, float x, float y, float width, float height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        v.setLayoutParams(params);
    }

    public void placeFrame(View v, float x, float y, float width, float height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        v.setLayoutParams(params);
    }

    public void setWidth(float width) {
        // Turns a target width into a scale of the original bitmap width: 300 on a 200-wide bitmap
        // gives scale 1.5.
        applyScale(width / bitmapWidth);
    }

    public void applyScale(float s) {
        float newWidth = bitmapWidth * s;
        float newHeight = bitmapHeight * s;
        // Scales about the fixed center by shifting the frame by half the size change: scale 2 on
        // a 200x100 bitmap at 0,0 gives a 400x200 frame at -100,-50.
        placeFrame(this, left + (bitmapWidth - newWidth) / 2, top + (bitmapHeight - newHeight) / 2,
                newWidth, newHeight);
        placeRelative(imageView, controlSize / 2, controlSize / 2, newWidth - controlSize,
                newHeight - controlSize);
        placeRelative(resizeButton, newWidth - controlSize, newHeight - controlSize, controlSize, controlSize);
        // Report the new state
        scale = s;
        // Passes the current rotation, which here only notifies the listener.
        applyRotation(rotation);
    }

    // Get rid of the sticker

    public void delete() {
        // After removing itself, scans the parent's children from last to first and selects the
        // topmost remaining ImageSticker; if none is left, selected stays null.
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(this);
        selected = null;
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View v = parent.getChildAt(i);
            if (v instanceof ImageSticker) {
                selected = (ImageSticker) v;
                selected.select(true);
                break;
            }
        }
    }

    // Manage movement

    public void move(float x, float y) {
        // Shifts the center and the corner by the same delta, then reuses applyScale at the
        // current scale to rebuild the layout in the new place.
        centerX += x;
        centerY += y;
        left += x;
        top += y;
        applyScale(scale);
    }

    public void moveTo(float x, float y) {
        float newX = x;
        float newY = y;
        // Takes a target for the center, not the corner: going from center 100,100 to 150,80 moves
        // by 50,-20.
        move(newX - centerX, newY - centerY);
    }

    public void applyRotation(float newR) {
        // Notify the listener
        if (listener != null) {
            listener.onGestureEnd(this, null);
            listener.onGestureMove(this, null);
        }
    }

    @Override
    public String toString() {
        // Produces text such as TIC[id:3_x:150_y:80_s:1.5_r:45_], with center and rotation
        // truncated to int.
        StringBuffer s = new StringBuffer("TIC");
        s.append("[");
        s.append("id:").append(stickerId);
        s.append("_x:").append((int) centerX);
        s.append("_y:").append((int) centerY);
        s.append("_s:").append(scale);
        s.append("_r:").append((int) rotation);
        s.append("_]");
        return s.toString();
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
}
