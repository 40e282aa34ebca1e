/*
 * Robolectric test of ClipView's photo holder. A newly set image first covers the piece.
 * One-finger drags then pan it, and two-finger gestures zoom and turn it, all read back from the
 * image matrix. event builds a MotionEvent with one pointer per point, ids from 0 upward, and
 * values reads the matrix's nine numbers.
 */
package com.alrivel.lib.view.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ClipViewTest {

    static MotionEvent event(int action, float[]... points) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow index order, so the view can match each finger across the events.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Meta and button state 0, x and y precision 1, and device, edge flags, source and flags
        // 0.
        return MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float[] values(ZoomRotateImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void thePhotoCoversThePieceThenPansZoomsAndTurns() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout board = new FrameLayout(activity);
        activity.setContentView(board);
        ClipView piece = new ClipView(activity, 2, 100, 100);
        board.addView(piece, new FrameLayout.LayoutParams(100, 100));
        piece.setImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Gives the view a moment to fit the image to the piece before the matrix is read.
        Wait.forMillis(50);
        ZoomRotateImageView photo = piece.imageHolder;
        // covered: scaled to the piece's height and centred across
        assertEquals(1f, values(photo)[Matrix.MSCALE_X], 1e-3);
        // The cover scale is max(100 / 200, 100 / 100) = 1, and a 200 px width centred on 100
        // gives (100 - 200) / 2 = -50.
        assertEquals(-50f, values(photo)[Matrix.MTRANS_X], 1e-3);

        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[] {50, 50}));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[] {60, 45}));
        // The finger moved by (+10, -5), so the translation goes from (-50, 0) to (-40, -5).
        assertEquals(-40f, values(photo)[Matrix.MTRANS_X], 1e-3);
        assertEquals(-5f, values(photo)[Matrix.MTRANS_Y], 1e-3);
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[] {60, 45}));

        // two fingers 20 px apart spread to 40 px and turn a quarter
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[] {40, 50}));
        // POINTER_DOWN with index 1 in the index bits adds the second finger.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {40, 50}, new float[] {60, 50}));
        // The span goes from 20 to 40, and the line between the fingers turns from horizontal to
        // vertical, giving scale 2 and a quarter turn.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[] {50, 30}, new float[] {50, 70}));
        float[] turned = values(photo);
        // A quarter turn at scale 2 puts 2 * cos 90° = 0 on MSCALE_X and 2 * sin 90° = 2 on
        // MSKEW_Y.
        assertEquals(0f, turned[Matrix.MSCALE_X], 1e-3);
        assertEquals(2f, turned[Matrix.MSKEW_Y], 1e-3);
    }
}
