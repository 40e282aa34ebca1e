/*
 * A mutable pair of floats whose public fields callers change in place.
 */
package com.alrivel.lib.listener;

/**
 * A point or offset on the screen, in pixels.
 */
public class Vec2 {
    public float x;
    public float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
