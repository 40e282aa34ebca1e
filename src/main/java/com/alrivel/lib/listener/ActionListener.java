/*
 * A single no-argument callback; DragTouchListener fires it on each touch-down.
 */
package com.alrivel.lib.listener;

public interface ActionListener {
    void onAction();
}
