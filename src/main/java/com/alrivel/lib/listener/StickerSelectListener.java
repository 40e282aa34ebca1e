/*
 * A single callback receiving a MyStickerView; TapListener passes null.
 */
package com.alrivel.lib.listener;

import com.alrivel.lib.view.layout.MyStickerView;

public interface StickerSelectListener {
    void onSelect(MyStickerView view);
}
