package com.obverel.welike.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obverel.welike.MyApplication;

/**
 * Short toasts and a plain message dialog. Toasts asked for off the main thread are posted to it.
 */
public class AppUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * Shown with the application context, for callers that have no screen at hand.
     */
    public static void showToast(String msg) {
        showToast(MyApplication.getAppContext(), msg);
    }

    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
