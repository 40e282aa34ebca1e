/*
 * Drags a sticker view together with its frame, content and rotate views by the finger's movement
 * in screen coordinates. Touch-down caches the four views' layout params, records the starting
 * finger point and margins, and fires the listener. Each move then sets every view's margins to
 * its own start margin plus the same displacement.
 */
package com.alrivel.lib.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragTouchListener implements View.OnTouchListener {
    public DragTouchListener(View contentView, View rotateView, View frameView, ActionListener listener) {
        this.contentView = contentView;
        this.rotateView = rotateView;
        this.frameView = frameView;
        this.listener = listener;
    }

    private View contentView;
    private View rotateView;
    private View frameView;

    FrameLayout.LayoutParams stickerParams;
    FrameLayout.LayoutParams frameParams;
    FrameLayout.LayoutParams contentParams;
    FrameLayout.LayoutParams rotateParams;

    Vec2 startPoint;
    int startLeft, startTop;
    int contentStartLeft, contentStartTop;
    int rotateStartLeft, rotateStartTop;

    ActionListener listener;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Params are fetched only on the first touch-down, so later drags assume each view
                // keeps the same LayoutParams object.
                if(stickerParams==null)
                    stickerParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                if(frameParams==null)
                    frameParams = (FrameLayout.LayoutParams) frameView.getLayoutParams();
                if(contentParams==null)
                    contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                if(rotateParams==null)
                    rotateParams = (FrameLayout.LayoutParams) rotateView.getLayoutParams();
                // Raw screen coordinates are used because the touched view itself moves;
                // coordinates relative to the view would shift under the finger as its margins
                // change.
                startPoint = toTouchPoint(event);
                startLeft = stickerParams.leftMargin;
                startTop = stickerParams.topMargin;
                contentStartLeft = contentParams.leftMargin;
                contentStartTop = contentParams.topMargin;
                rotateStartLeft = rotateParams.leftMargin;
                rotateStartTop = rotateParams.topMargin;
                listener.onAction();
                break;

            case MotionEvent.ACTION_MOVE:

                Vec2 touchPoint = toTouchPoint(event);

                // This is the displacement from the touch-down point, e.g. a finger moving from
                // raw x 300 to 340 with a start margin of 100 gives leftMargin 140.
                float dx = touchPoint.x - startPoint.x;
                float dy = touchPoint.y - startPoint.y;

                // moving
                stickerParams.leftMargin = (int)(startLeft + dx);
                stickerParams.topMargin = (int)(startTop + dy);
                v.setLayoutParams(stickerParams);

                // The frame view takes the sticker's start margins rather than its own, so after a
                // move it sits at the sticker's position.
                frameParams.leftMargin = (int)(startLeft + dx);
                frameParams.topMargin = (int)(startTop + dy);
                frameView.setLayoutParams(frameParams);

                contentParams.leftMargin = (int)(contentStartLeft + dx);
                contentParams.topMargin = (int)(contentStartTop + dy);
                contentView.setLayoutParams(contentParams);

                rotateParams.leftMargin = (int)(dx + rotateStartLeft);
                rotateParams.topMargin = (int)(dy + rotateStartTop);
                rotateView.setLayoutParams(rotateParams);

                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    private Vec2 toTouchPoint(MotionEvent event) {
        return new Vec2((int) event.getRawX(), (int) event.getRawY());
    }
}
