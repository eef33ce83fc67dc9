package com.obverel.welike.utils;

import android.content.Context;

import com.obverel.welike.MyApplication;

import java.io.File;

/**
 * File names and the app's own folders.
 */
public class FileUtils {

    /**
     * The app's cache folder, ending with "/".
     */
    public static String getCachePath() {
        return MyApplication.getAppContext().getCacheDir().getAbsolutePath() + "/";
    }

    /**
     * The log file of the Agora SDKs, in the app's files folder; its folder is made if missing.
     */
    public static String rtmLogFile(Context context) {
        File dir = new File(context.getFilesDir(), "log");
        dir.mkdirs();
        return new File(dir, "agorasdk.log").getAbsolutePath();
    }

    /**
     * The part after the last "/", e.g. "/a/b/c.mp3" gives "c.mp3".
     */
    public static String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The part after the last dot, e.g. "a.b.pdf" gives "pdf"; a name without one is returned
     * whole.
     */
    public static String getExtensionName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot > -1 && dot < fileName.length() - 1) {
            return fileName.substring(dot + 1);
        }
        return fileName;
    }
}
