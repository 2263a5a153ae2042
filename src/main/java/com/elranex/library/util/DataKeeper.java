package com.elranex.library.util;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app's own storage. init must run once, from the application's onCreate.
 */
public class DataKeeper {

    /**
     * The folder for pictures the app makes (cut avatars and the like).
     */
    public static String imagePath;

    public static void init(Context context) {
        File dir = new File(context.getFilesDir(), "image");
        dir.mkdirs();
        imagePath = dir.getAbsolutePath();
    }
}
