/*
 * Opens CropActivity on a saved four-colour picture and checks what it hands back. The crop lands
 * in static CommonUtils fields with result code 2, while back gives 5. Every test starts from the
 * same picture and screen built in setup. Each then moves the crop window or turns the image
 * before done() finishes the screen.
 */
package com.talbefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.talbefen.picmagcollage.R;
import com.talbefen.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    String path;
    CropActivity activity;

    /** A 200x100 picture in four colours: red, green / blue, yellow. */
    @Before
    public void openCropWithAPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Quadrant i sits at column i % 2 and row i / 2, each 100x50: red top left, green top
            // right, blue bottom left, yellow bottom right.
            canvas.drawRect(i % 2 * 100, i / 2 * 50, i % 2 * 100 + 100, i / 2 * 50 + 50, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        path = file.getPath();
        // The picture's path goes in as image_url, with both layout sizes set to 100.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("image_url", path).putExtra("widthLayout", 100).putExtra("heightLayout", 100);
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    Bitmap done() {
        activity.onDoneCrop(null);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Reads the static result held by CommonUtils rather than a result Intent.
        return CommonUtils.croppedBitmap;
    }

    static int colorAt(Bitmap bitmap, float fx, float fy) {
        // Samples at a fraction of the size, so the checks do not depend on the output's pixel
        // count.
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    @Test
    public void draggingTheTopLeftCornerCropsToTheWindow() {
        CropImageView cropView = activity.findViewById(R.id.id_viewimagecorp);
        CropOverlayView overlay = (CropOverlayView) cropView.getChildAt(1);
        RectF window = overlay.getCropWindow();
        long now = SystemClock.uptimeMillis();
        // The press lands 2 px inside the top-left corner so that it grabs that corner.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, window.left + 2, window.top + 2, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, window.centerX() + 2, window.centerY() + 2, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, window.centerX() + 2, window.centerY() + 2, 0));
        // Moving that corner to the centre leaves only the bottom-right quarter of the window.
        assertEquals(window.centerX(), overlay.getCropWindow().left, 0.01);

        Bitmap cropped = done();
        assertEquals(path, CommonUtils.croppedImagePath);
        // The quarter left is the yellow one. 50x25 is half of each side of a 100x50 image, the
        // size the turn test also implies.
        assertEquals(50, cropped.getWidth());
        assertEquals(25, cropped.getHeight());
        assertEquals(Color.YELLOW, colorAt(cropped, 0.5f, 0.5f));
    }

    @Test
    public void rotateAndFlipTurnTheResult() {
        activity.onRotateRight(null);
        activity.onFlip1(null);
        Bitmap turned = done();
        // Turning right swaps width and height, so 100x50 becomes 50x100.
        assertEquals(50, turned.getWidth());
        assertEquals(100, turned.getHeight());
        // turned right, blue comes to the top left; flipped, red comes there
        assertEquals(Color.RED, colorAt(turned, 0.25f, 0.25f));
        // After the turn green sits at the bottom right; the flip swaps left and right, which
        // brings yellow there.
        assertEquals(Color.YELLOW, colorAt(turned, 0.75f, 0.75f));
    }

    @Test
    public void backReturnsFive() {
        activity.onBackPressed();
        assertEquals(5, shadowOf(activity).getResultCode());
    }
}
