/*
 * Abstract handlers for a scroll by x and y and for a view being selected.
 */
package com.alrivel.lib.callback;

import android.view.View;

public abstract class ViewCallback {
    public abstract void onScroll(float x, float y);
    public abstract void onSelect(View v);
}
