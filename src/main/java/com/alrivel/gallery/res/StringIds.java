/*
 * Maps the app's three folder-name string resources from its R class to constants that code
 * elsewhere reads through StringIds.
 */
package com.alrivel.gallery.res;

import com.talbefen.picmagcollage.R;

/**
 * The string resources that the library classes read their folder names from.
 */
public class StringIds {
    public static final int storageFolder = R.string.storage_folder;
    public static final int cacheDirName = R.string.cache_dir_name;
    public static final int dataDirName = R.string.data_dir_name;
}
