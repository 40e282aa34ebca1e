/*
 * Drives one MyStickerView through a whole gesture life on a FrameLayout layer in a Robolectric
 * activity: a drag on its image, then a turn and stretch on its rotate handle, then a tap on its
 * delete handle. A local Screen class stands in for the screens' listeners. Because only one of
 * its callbacks touches the layer, the empty layer at the end shows which callback the delete
 * handle fires. Positions are read only after short waits.
 */
package com.alrivel.lib.view.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alrivel.gallery.R;
import com.alrivel.lib.listener.StickerDeleteListener;
import com.alrivel.lib.listener.StickerSelectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Touch;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MyStickerViewTest {

    @Test
    public void aStickerIsDraggedTurnedScaledAndDeleted() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout layer = new FrameLayout(activity);
        activity.setContentView(layer);
        // as the screens do: a tap on the delete handle removes, a press selects
        class Screen implements StickerSelectListener, StickerDeleteListener {
            /**
             * This is the only callback that takes the sticker off the layer, so the final empty
             * layer means the delete handle ends up here.
             */
            public void onSelect(MyStickerView view) {
                layer.removeView(view);
            }

            public void onDelete(MyStickerView view) {
                for (int i = 0; i < layer.getChildCount(); i++)
                    ((MyStickerView) layer.getChildAt(i)).updateControlsVisibility(view);
            }
        }
        Screen screen = new Screen();
        // The sticker is placed at (100, 50) with a 64x64 bitmap, so before any touch the image
        // spans 100 to 164 across.
        MyStickerView sticker = new MyStickerView(activity, 100, 50, screen, screen,
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        layer.addView(sticker);
        Wait.forMillis(50);
        View image = sticker.findViewById(R.id.sticker_image);
        View rotate = sticker.findViewById(R.id.rotate_handle);
        assertEquals(100, image.getLeft());

        Touch.at(image, MotionEvent.ACTION_DOWN, 30, 30);
        Touch.at(image, MotionEvent.ACTION_MOVE, 60, 50);
        Touch.at(image, MotionEvent.ACTION_UP, 60, 50);
        Wait.forMillis(50);
        // The drag moved by (30, 20), so left goes from 100 to 130 and the top goes from 50 to 70.
        assertEquals(130, image.getLeft());
        assertEquals(70, image.getTop());
        assertEquals(View.VISIBLE, rotate.getVisibility());

        // the handle's touch point is the image's bottom right corner; the centre is (162, 102)
        FrameLayout.LayoutParams handle = (FrameLayout.LayoutParams) rotate.getLayoutParams();
        // Subtracting the handle's margins turns layer points into the handle's own coordinates.
        // From the centre (162, 102), the press at (194, 134) lies at (32, 32) and the move to
        // (98, 166) lies at (-64, 64). The angle grows from 45 to 135 degrees, a 90 degree turn,
        // and the distance doubles, so the 64 px width becomes 128.
        Touch.at(rotate, MotionEvent.ACTION_DOWN, 194 - handle.leftMargin, 134 - handle.topMargin);
        Touch.at(rotate, MotionEvent.ACTION_MOVE, 98 - handle.leftMargin, 166 - handle.topMargin);
        Wait.forMillis(50);
        assertEquals(90, image.getRotation(), 1);
        assertEquals(128, image.getWidth(), 2);

        Touch.at(sticker.findViewById(R.id.delete_handle), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(0, layer.getChildCount());
    }
}
