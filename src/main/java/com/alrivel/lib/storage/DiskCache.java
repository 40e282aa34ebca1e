package com.alrivel.lib.storage;

import android.content.Context;

import com.alrivel.gallery.res.StringIds;

import java.io.File;

public class DiskCache {

    private File dir;

    public DiskCache(Context context) {
        // Use a folder inside the app cache dir
        dir = new File(context.getCacheDir(), context.getString(StringIds.cacheDirName));
        // create if need
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public File fileFor(String id) {
        // The file name is the id's hash code in decimal, so it may start with a minus sign; a
        // null id throws.
        String name = String.valueOf(id.hashCode());
        return new File(dir, name);
    }
}
