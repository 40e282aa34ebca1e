/*
 * Abstract handlers for touch-down and touch-move events, each given the view and its MotionEvent.
 */
package com.alrivel.lib.callback;

import android.view.MotionEvent;
import android.view.View;

public abstract class TouchCallback {
    public abstract boolean onTouchDown(View view, MotionEvent event);
    public abstract boolean onTouchMove(View view, MotionEvent event);
}
