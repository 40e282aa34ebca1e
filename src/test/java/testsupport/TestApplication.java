/*
 * Builds the app's application for the tests and adds one bitmap encode and decode at start-up, as
 * the class comment explains.
 */
package testsupport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalmebex.moreapp.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's application for the tests (robolectric.properties). Robolectric's native graphics
 * fill their JNI class cache on the first decode; that first decode run by several of the app's
 * loader threads at once has aborted the JVM ("JniConstants: Class not found"), so one decode
 * happens here, on the main thread, before each test.
 */
public class TestApplication extends AppController {
    @Override
    public void onCreate() {
        // The app's own start-up runs first; the probe follows on the same main thread.
        super.onCreate();
        File probe = new File(getCacheDir(), "probe.png");
        try (FileOutputStream out = new FileOutputStream(probe)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write stops the application from starting, rather than skipping the first
            // decode.
            throw new IllegalStateException(e);
        }
        // The decoded bitmap is thrown away; only the decode itself matters.
        BitmapFactory.decodeFile(probe.getPath());
    }
}
