/*
 * Builds a movable, resizable text sticker around a supplied AutoResizeTextView, with delete and
 * resize handles at the corners and the same drag, resize-and-rotate and delete gestures. The base
 * box is fixed at 400 by 100 pixels. setScale multiplies that box, lays out the frame, text and
 * handle again about the stored center, then rotates the whole view. A static selected field and
 * selectedFlag track which sticker shows its handles. The ControlsListener is told onShow when a
 * sticker with text is selected and onHide when one is deleted. While the handles are visible,
 * onDraw outlines the text box.
 */
package com.alrivel.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alrivel.gallery.R;
import com.alrivel.lib.callback.TouchCallback;
import com.alrivel.lib.view.layout.AutoResizeTextView;

public class TextSticker extends RelativeLayout {
    public int stickerId = -1;
    int dragState = NONE;

    static final int NONE = 0;
    static final int ROTATE = 1;
    /**
     * Handle size in dp, turned into pixels in initLayout; it also sets the outline stroke width
     * in onDraw.
     */
    float controlSize = 20;
    /**
     * Mirrors the selection state; every branch of select writes it.
     */
    public Boolean selectedFlag = false;
    /**
     * Shared across every TextSticker and separate from ImageSticker.selected.
     */
    public static TextSticker selected;
    ImageView resizeButton = null;
    ImageView deleteButton = null;
    /**
     * Called by select and delete without a null check, so the constructor must receive a
     * listener.
     */
    private ControlsListener controlsListener;
    AutoResizeTextView textView;
    // Layout params
    float rotation = 0, scale = 1, baseWidth, baseHeight, left = 0, top = 0, centerX, centerY;
    Bitmap bitmap = null;
    Paint paint = null;
    /**
     * Told about selection and rotation only when non-null.
     */
    TouchCallback listener;
    Context context;
    // Constructor
    public TextSticker(Context context, float srcX, float srcY, AutoResizeTextView textView, ControlsListener controlsListener) {
        super(context);
        this.controlsListener= controlsListener;
        this.context = context;
        // Lets onDraw, which paints the selection outline, run on this layout.
        setWillNotDraw(false);
        initLayout(context, srcX, srcY, textView);
    }
    public AutoResizeTextView getTextView() {
        return this.textView;
    }


    // Create ui and manage events
    public void initLayout(Context context, float srcX, float srcY, AutoResizeTextView textView) {
        controlSize *= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        // The box size is fixed in pixels and does not depend on text length or screen density.
        baseWidth = 400;
        baseHeight = 100;
        left = srcX;
        top = srcY;
        // Center derived from the fixed box: a sticker at 10,20 has its center at 210,70.
        centerX = left + (400/2);
        centerY = top + (100/2);
        this.textView = textView;
        // The text starts at 350 by 100 but gets the full scaled box after any setScale; placeText
        // ignores the x and y offsets.
        placeText(this.textView, controlSize / 2, controlSize / 2, 350, 100);
        this.textView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });

        this.textView.setOnTouchListener(new View.OnTouchListener() {
            float lastX, lastY;
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Raw screen coordinates keep the drag deltas correct while the sticker moves
                // under the finger.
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

                }
                return true;
            }
        });


        addView(this.textView);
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
        resizeButton.setImageResource(R.drawable.text_resize);
        // Pins the resize handle to the bottom-right corner of the 400 by 100 frame.
        placeRelative(resizeButton, 400 - controlSize, 100 - controlSize, controlSize, controlSize);
        addView(resizeButton);

        // Manage touch

        resizeButton.setOnTouchListener(
                new View.OnTouchListener() {
                    // Values captured at touch-down; each move is applied relative to them instead
                    // of adding to the last move.
                    float downD, downR, downA, downS;

                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        float x = e.getRawX();
                        float y = e.getRawY();
                        if (e.getAction() == MotionEvent.ACTION_DOWN) { // Start to resize and rotate the sticker
                            downD = (float) Math.hypot(e.getRawX() - centerX, e.getRawY() - centerY);
                            // Degrees clockwise from straight up around the center: a finger
                            // directly right of the center reads 90.
                            downA = (float) Math.toDegrees(Math.atan2(x - centerX, centerY - y));
                            downR = rotation;
                            downS = scale;
                            dragState = ROTATE;
                        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                            if (dragState == ROTATE) { // Resize, rotate
                                float newD = (float) Math.hypot(e.getRawX() - centerX, e.getRawY() - centerY);
                                float newA = (float) Math.toDegrees(Math.atan2(x - centerX, centerY - y));
                                rotation = downR + newA - downA;
                                // Scale follows the distance ratio, so dragging from 80 to 40
                                // pixels away halves the starting scale.
                                setScale(downS * (newD / downD));
                            }
                        } else if (e.getAction() == MotionEvent.ACTION_UP) {
                            // Release only ends the resize state; no listener is notified.
                            dragState = NONE;
                        }
                        return true;
                    }
                });
        // The sticker gets FrameLayout params, so its parent is expected to be a FrameLayout; the
        // handles start hidden.
        placeFrame(this, left, top, 400, 100);
        select(false);

    }

    /**
     * With sel true, calls onTouchDown on the listener if one is set, deselects the previous
     * TextSticker, shows the handles, raises this view and calls controlsListener.onShow when the
     * text is not empty. With sel false, it only hides the handles.
     */
    public void select(boolean sel) {
        if (listener != null && sel) {
            listener.onTouchDown(this, null);
            setSelectedFlag(sel);
        }
        if (selected != this && selected != null && sel) {
            selected.select(false);
        }
        if (!sel) {
            deleteButton.setVisibility(View.GONE);
            resizeButton.setVisibility(View.GONE);
            setSelectedFlag(sel);
        } else {
        selected = this;
            deleteButton.setVisibility(View.VISIBLE);
            resizeButton.setVisibility(View.VISIBLE);
            selected.bringToFront();
            if(!getTextView().getText().equals("")) {
                controlsListener.onShow();
            }
            setSelectedFlag(sel);
        }
    }

    public void setSelectedFlag(Boolean value) {
        this.selectedFlag = value;
    }

    public Boolean getSelectedFlag() {
        return selectedFlag;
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

    /**
     * Uses only width and height. The first LinearLayout params are replaced inside the try by
     * RelativeLayout params of the same size. The text is set to a single line with an end
     * ellipsis, autosize off, centered gravity, and a size from 400 sp converted to pixels. Any
     * exception is printed and ignored.
     */
    public void placeText(View v, float x, float y, float width, float height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, (int) height);
        params.gravity = Gravity.CENTER;
        v.setLayoutParams(params);
        try {
            textView.setMaxLines(1);
            textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 400, getResources().getDisplayMetrics()));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setAutoSize(false);
            textView.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
            textView.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void placeFrame(View v, float x, float y, float width, float height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        v.setLayoutParams(params);
    }


    public void setScale(float s) {
        // Scales about the fixed center: scale 0.5 gives a 200x50 frame at left plus 100 and top
        // plus 25.
        float newWidth = baseWidth * s;
        float newHeight = baseHeight * s;
        placeFrame(this, left + (baseWidth - newWidth) / 2, top + (baseHeight - newHeight) / 2,
                newWidth, newHeight);
        // The text box takes the full scaled size and is not inset by the handle.
        placeText(textView, controlSize / 2, controlSize / 2, newWidth, newHeight);
        placeRelative(resizeButton, newWidth - controlSize, newHeight - controlSize, controlSize, controlSize);
        // Apply rotation
        scale = s;
        // Applies the angle computed during the drag to the whole view, so the text and handles
        // turn together.
        applyRotation(rotation);
    }

    // Get rid of the sticker
    public void delete() {
        // Removes itself, calls onHide, then selects the last TextSticker among the parent's
        // remaining children. Any exception, such as a null parent, is printed, and the remaining
        // steps are skipped.
        try {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
            controlsListener.onHide();
            selected = null;
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View v = parent.getChildAt(i);
                if (v instanceof TextSticker) {
                    selected = (TextSticker) v;
                    selected.select(true);
                    break;
                }
            }
        } catch (Exception e)
        {
        e.printStackTrace();
        }
    }

    // Manage movement
    public void move(float x, float y) {
        // Shifts the center and the corner by the same delta, then rebuilds the layout through
        // setScale at the current scale.
        centerX += x;
        centerY += y;
        left += x;
        top += y;
        setScale(scale);
    }



    public void applyRotation(float newR) {

        // From API 11 the view's rotation property takes the stored angle. Below that, a
        // one-millisecond RotateAnimation from rotation to newR about the view center is used
        // instead. rotation is set to newR only afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setRotation(rotation);
        } else {
            RotateAnimation anim = new RotateAnimation(rotation, newR, this.getWidth() / 2, this.getHeight() / 2);
            anim.setDuration(1);
            anim.setFillAfter(true);
            anim.setFillEnabled(false);
            setAnimation(anim);
        }

        rotation = newR;
        // Notify the listener
        if (listener != null) {
            listener.onTouchDown(this, null);
            listener.onTouchMove(this, null);
        }

    }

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

    /**
     * Overrides the View getter to return the stored angle.
     */
    public float getRotation() {
        return rotation;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is built on the first draw and then reused; the stroke is one twentieth of the
        // handle size.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.DKGRAY);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(controlSize / 20);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        if (resizeButton.getVisibility()==VISIBLE) {
            RectF rect = new RectF();
            // The outline is inset by half a handle from the scaled box: at scale 1 with 40-pixel
            // handles, it runs from 20,20 to 380,80.
            rect.set(controlSize / 2, controlSize / 2, baseWidth*scale - controlSize / 2, baseHeight*scale - controlSize / 2);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Implemented by the host to react when a text sticker's controls should appear or disappear.
     */
    public interface ControlsListener {
        void onHide();

        void onShow();
    }
}
