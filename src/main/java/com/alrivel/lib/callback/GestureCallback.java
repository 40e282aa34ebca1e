/*
 * Abstract handlers for the start, movement and end of a gesture, each given the view and its
 * MotionEvent.
 */
package com.alrivel.lib.callback;

import android.view.MotionEvent;
import android.view.View;

public abstract class GestureCallback {
    public abstract boolean onGestureStart(View view, MotionEvent event);
    public abstract boolean onGestureMove(View view, MotionEvent event);
    public abstract boolean onGestureEnd(View view, MotionEvent event);
}
