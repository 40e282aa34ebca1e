/*
 * A single callback, onDelete, that receives a MyStickerView.
 */
package com.alrivel.lib.listener;

import com.alrivel.lib.view.layout.MyStickerView;

public interface StickerDeleteListener {
    void onDelete(MyStickerView view);
}
