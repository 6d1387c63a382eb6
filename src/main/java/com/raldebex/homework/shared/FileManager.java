package com.raldebex.homework.shared;

import android.content.Context;

import java.io.File;

/**
 * One folder of the app's private storage per type, e.g. type 8 for stamp images and type 9 for
 * the profile photo.
 */
public class FileManager {

    private File dir;

    public FileManager(Context context, int type) {
        dir = new File(context.getFilesDir(), "type_" + type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public String getDirAbsolutePath() {
        return dir.getAbsolutePath();
    }

    /** Deletes the files in the folder; the folder itself stays. */
    public void clearDir() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
