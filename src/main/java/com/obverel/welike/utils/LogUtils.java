package com.obverel.welike.utils;

import android.util.Log;

/**
 * Debug log lines under one tag.
 */
public class LogUtils {
    private static final String TAG = "welike";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
