/*
 * On every touch-down, reports a selection of null to the StickerSelectListener, and returns false
 * so the event stays unconsumed.
 */
package com.alrivel.lib.listener;

import android.view.MotionEvent;
import android.view.View;

public class TapListener implements View.OnTouchListener {
    private StickerSelectListener listener;
    public TapListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            listener.onSelect(null);
            break;
        }
        return false;
    }
}
