/*
 * Runs EditorActivity on a striped photo that goes through the pick and crop screens, and judges
 * each edit by saving and decoding the result. look() reduces an area to two numbers, a brightness
 * sum and a contrast range, so brightness and blur can be measured on the saved bitmap. Setup
 * waits until the editor view and the blur shape panel exist before any test taps.
 */
package com.talbefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.alrivel.sticker.ImageSticker;
import com.talbefen.picmagcollage.R;
import com.talbefen.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ContentServer;
import testsupport.Screens;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    EditorActivity activity;

    @Before
    public void openWithAPhoto() throws Exception {
        // The content server and the paused choreographer must be in place before the activity is
        // built.
        ContentServer.start();
        ShadowChoreographer.setPaused(true);
        // black and white stripes 16 px wide: blur shows as lost contrast
        Bitmap stripes = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // Any 32 consecutive columns hold exactly 16 black and 16 white columns, so an unblurred
        // 32 px square has a range of 255.
        for (int x = 0; x < 320; x++)
            for (int y = 0; y < 320; y++)
                stripes.setPixel(x, y, x / 16 % 2 == 0 ? Color.BLACK : Color.WHITE);
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/stripes.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Wait.forMillis(50);
        Screens.crop(activity, Screens.pickPhoto(activity, file.getPath()));
        // The blur shape panel fills in later, and the blur test needs its grid.
        Wait.until(() -> activity.editorView != null && activity.findViewById(R.id.mViewPolygonBlur) != null
                && ((android.view.ViewGroup) activity.findViewById(R.id.mViewPolygonBlur)).getChildCount() > 0);
        Wait.forMillis(100);
    }

    Bitmap save() {
        // Each check clicks save and decodes the file that Screens.save reports, so it measures
        // the saved output.
        return BitmapFactory.decodeFile(Screens.save(() -> activity.findViewById(R.id.EditorBtnSave).performClick()).getPath());
    }

    /** Brightness summed over a 32 px square centred at (x, y), and the range inside it. */
    static int[] look(Bitmap bitmap, int x, int y) {
        int sum = 0, low = 255, high = 0;
        // The square runs from x - 16 to x + 15, so the point must sit at least 16 px from every
        // edge or getPixel throws. Only red is read, which on black and white stripes stands for
        // brightness.
        for (int i = x - 16; i < x + 16; i++)
            for (int j = y - 16; j < y + 16; j++) {
                int red = Color.red(bitmap.getPixel(i, j));
                sum += red;
                low = Math.min(low, red);
                high = Math.max(high, red);
            }
        return new int[] {sum, high - low};
    }

    @Test
    public void brightnessShowsAtOnceAndCancelRestoresIt() {
        Bitmap before = save();
        int middle = before.getWidth() / 2;
        activity.findViewById(R.id.EditorbtnBright).performClick();
        SeekBar bar = activity.findViewById(R.id.editor_Seekbar_brightSaturation);
        bar.setProgress(10);
        // setProgress alone does not call onStopTrackingTouch, so the listener's stop callback is
        // invoked by hand to apply the change.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Bitmap brighter = save();
        // 32 * 32 * 20 means the square must gain more than 20 per pixel on average.
        assertTrue(look(brighter, middle, middle)[0] > look(before, middle, middle)[0] + 32 * 32 * 20);

        activity.findViewById(R.id.editorTvCancel).performClick();
        // Cancel must bring the sum back to within 2 per pixel on average.
        assertEquals(look(before, middle, middle)[0], look(save(), middle, middle)[0], 32 * 32 * 2);
    }

    @Test
    public void aBlurShapeKeepsItsInsideSharperThanAround() {
        GridView shapes = findGrid(activity.findViewById(R.id.mViewPolygonBlur));
        assertEquals(3, shapes.getAdapter().getCount());
        shapes.performItemClick(null, 0, 0);
        Wait.forMillis(100);
        ImageSticker layer = activity.editorView.scratchLayer;
        View image = layer.imageView;
        long now = SystemClock.uptimeMillis();
        // A small drag from (5, 5) to (8, 8) on the shape's image, after which the test reads
        // where the layer sits.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 8, 8, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 8, 8, 0));
        Wait.forMillis(50);
        int cx = (layer.getLeft() + layer.getRight()) / 2, cy = (layer.getTop() + layer.getBottom()) / 2;

        Bitmap saved = save();
        int inside = look(saved, cx, cy)[1];
        int outside = look(saved, 270, 150)[1];
        // Inside the shape the stripes must keep a range above 200. At (270, 150) the blur must
        // have cut it below 100.
        assertTrue("inside " + inside + " outside " + outside, inside > 200 && outside < 100);
    }

    /**
     * Depth-first search for the first GridView under view; returns null when there is none.
     */
    static GridView findGrid(View view) {
        if (view instanceof GridView)
            return (GridView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
