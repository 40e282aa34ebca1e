/*
 * Makes test photos on the emulated device. inMediaStore registers MediaStore rows and writes a
 * PNG at the DATA path each row gets; make writes one straight under external storage. Both go
 * through write, which makes the folders and encodes a one-colour PNG.
 */
package testsupport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photos put into MediaStore, in _ID order, with their files made where MediaStore says. */
public class Photos {
    /**
     * Rows are inserted in argument order, and the returned paths keep that order.
     */
    public static String[] inMediaStore(String... relativePaths) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] paths = new String[relativePaths.length];
        for (int i = 0; i < paths.length; i++) {
            File asked = new File(relativePaths[i]);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, asked.getName());
            // RELATIVE_PATH takes the folder with a trailing slash, so "DCIM/Camera/two.png" gives
            // "DCIM/Camera/".
            values.put(MediaStore.Images.Media.RELATIVE_PATH, asked.getParent() + "/");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The file goes where the new row's DATA column says, not where it was asked for, so
            // that path is read back first.
            try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                paths[i] = cursor.getString(0);
            }
            // Each photo gets its own colour: index 0 is rgb(0, 200, 100) and index 1 is rgb(40,
            // 200, 100).
            write(new File(paths[i]), 40, 30, Color.rgb(40 * i, 200, 100));
        }
        return paths;
    }

    /** A PNG of one colour under external storage. */
    public static File make(String relativePath, int width, int height, int color) throws IOException {
        // The path is resolved against the external storage directory, so "DCIM/Camera/two.png"
        // lands in its DCIM/Camera folder.
        return write(new File(Environment.getExternalStorageDirectory(), relativePath), width, height, color);
    }

    private static File write(File file, int width, int height, int color) throws IOException {
        // Parent folders are made first, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
