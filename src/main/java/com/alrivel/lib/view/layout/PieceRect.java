/*
 * A mutable rectangle given by its corner and size rather than by its four edges; callers change
 * the public fields in place.
 */
package com.alrivel.lib.view.layout;

/**
 * Where a piece stands on its board: its top-left corner and its size, in pixels.
 */
public class PieceRect {
    public int left;
    public int top;
    public int width;
    public int height;

    public PieceRect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
