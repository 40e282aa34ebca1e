package com.alrivel.lib.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.alrivel.gallery.res.StringIds;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class StorageUtils {

    /**
     * Ends with "/" so that dirFor can append a folder name directly.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().toString() + "/";

    /**
     * Returns false when writing fails; only a written file is registered with the media
     * scanner.
     */
    public static Boolean saveBitmap(Context context, String dir, String fileName, Bitmap bitmap) {
        Boolean result = true;
        try {
            String dirPath = dirFor(dir);
            // A file that already exists is left untouched, and true is returned without writing.
            if (!bitmapExists(dir, fileName)) {
                File dirOut = new File(dirPath);
                if (!dirOut.exists())
                    dirOut.mkdirs();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                File f = new File(dirOut, fileName);
                try {
                    f.createNewFile();
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(bos.toByteArray());
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    result = false;
                }
                // Register the new file with the media scanner
                if (result)
                    MediaScannerConnection.scanFile(context, new String[] { dirPath + fileName }, new String[] { "image/*" }, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    public static Bitmap loadBitmap(String dir, String fileName) {
        // Uses the same path as saveBitmap; a missing file gives null before any decode, and
        // decodeFile returns null for a file that cannot be decoded.
        if (!bitmapExists(dir, fileName))
            return null;
        return BitmapFactory.decodeFile(dirFor(dir) + fileName);
    }

    public static Boolean bitmapExists(String dir, String fileName) {
        Boolean result = true;
        try {
            File f = new File(dirFor(dir), fileName);
            result = f.exists();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * For example, dirFor("pics") gives rootPath + "pics/", and the trailing slash lets callers
     * append a file name.
     */
    public static String dirFor(String dir) {
        return rootPath + dir + "/";
    }

    /**
     * Contents come before the file name; the name is resolved by dataFile under the app files
     * dir.
     */
    public static void writeTextFile(Context context, String contents, String fileName)
    {

        try {
            File file = dataFile(context, fileName);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            // If the file does not exists , then create it
            file.createNewFile();
            // FileOutputStream truncates an existing file, so old contents are replaced, not
            // appended to.
            FileOutputStream f = new FileOutputStream(file);
            OutputStreamWriter out = new OutputStreamWriter(f);
            // write the contents on the file, and close it even when that fails
            try {
                out.append(contents);
            } finally {
                out.close();
                f.close();
            }
        } catch (IOException e) {
            e.toString();
        }
    }

    /**
     * Every line gets "\n" appended, so non-empty text always ends with a newline; a missing or
     * unreadable file gives "".
     */
    public static String readTextFile(Context context, String fileName) {
        String result = "";
        try {
            File file = dataFile(context, fileName);
            FileInputStream fis = new FileInputStream(file);

            BufferedReader in = new BufferedReader(new InputStreamReader(fis));
            String line;
            result = "";

            try {
                while ((line = in.readLine()) != null) {
                    result += line;
                    result += "\n";
                }
            } finally {
                in.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static File dataFile(Context context, String fileName) {
        // The resource string and fileName are joined with no separator, so only a resource value
        // ending in "/" puts the file in a subfolder.
        return new File(context.getFilesDir(), context.getString(StringIds.dataDirName) + fileName);
    }

}
