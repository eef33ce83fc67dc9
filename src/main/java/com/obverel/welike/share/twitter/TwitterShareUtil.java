package com.obverel.welike.share.twitter;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a title and a link as text through the system's share sheet (ACTION_SEND), where the
 * user picks Twitter or any other app that takes text.
 */
public class TwitterShareUtil {

    private static TwitterShareUtil instance;
    private Context context;

    private TwitterShareUtil(Context context) {
        this.context = context;
    }

    public static synchronized TwitterShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new TwitterShareUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void shareText(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        Intent chooser = Intent.createChooser(intent, null);
        // Started from the application context, so it needs a task of its own.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
