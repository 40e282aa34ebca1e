/*
 * Stacks an ImageView showing the picture fit-centred and a CropOverlayView above it, both filling
 * the frame. placeWindow repeats the fit-centre math to find the rectangle the picture fills on
 * screen, keeps it in shown and gives it to the overlay as bounds, on every new bitmap and size
 * change. Cropping maps the overlay's window back through shown into bitmap pixels. The flips and
 * rotation build a new transformed bitmap and set it, which also resets the window to the whole
 * picture.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.CropOverlayView;

/**
 * A picture fitted into the view with a crop window over it. setImageBitmap sets the picture,
 * getCroppedImage gives the part under the window at the picture's own scale, flipHorizontally and
 * flipVertically flip it, rotateImage turns it by the degrees given.
 */
public class CropImageView extends FrameLayout {

    private final ImageView imageView;
    private final CropOverlayView overlay;
    private Bitmap bitmap;
    private final RectF shown = new RectF();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlay = new CropOverlayView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so the overlay draws over the picture and gets touches first.
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap picture) {
        bitmap = picture;
        imageView.setImageBitmap(picture);
        // Before the first layout the size is 0 and placeWindow returns at once; onSizeChanged
        // places the window later.
        placeWindow(getWidth(), getHeight());
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null)
            return null;
        RectF window = overlay.getCropWindow();
        // Bitmap pixels per screen pixel: a 1000-wide bitmap shown 500 wide gives 2, so a window
        // starting 30 right of shown.left starts at x 60.
        float scale = bitmap.getWidth() / shown.width();
        int x = clamp(Math.round((window.left - shown.left) * scale), bitmap.getWidth() - 1);
        int y = clamp(Math.round((window.top - shown.top) * scale), bitmap.getHeight() - 1);
        // Width and height are clamped to what remains right of x and below y, so the crop never
        // leaves the bitmap.
        int width = clamp(Math.round(window.width() * scale), bitmap.getWidth() - x);
        int height = clamp(Math.round(window.height() * scale), bitmap.getHeight() - y);
        // createBitmap rejects a zero width or height, hence at least 1.
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, width), Math.max(1, height));
    }

    public void flipHorizontally() {
        transform(-1, 1, 0);
    }

    public void flipVertically() {
        transform(1, -1, 0);
    }

    public void rotateImage(int degrees) {
        transform(1, 1, degrees);
    }

    private void transform(float scaleX, float scaleY, int degrees) {
        if (bitmap == null)
            return;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Both are applied about the origin; createBitmap with a matrix moves the result back to
        // start at 0,0, and true filters it smoothly.
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeWindow(w, h);
    }

    /** The picture fitted and centred in the view, and the window over all of it. */
    private void placeWindow(int width, int height) {
        if (bitmap == null || width == 0 || height == 0)
            return;
        // The smaller ratio fits the whole picture; e.g. 1000x500 in 400x400 gives 0.4, so shown
        // is 400x200 from top 100 to 300.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        shown.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        overlay.setBounds(shown);
    }
}
