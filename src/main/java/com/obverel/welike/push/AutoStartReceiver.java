/*
 * Launches the welcome screen whenever this receiver gets a broadcast, whatever the intent's
 * action is. Any failure to start the activity is logged and printed rather than thrown.
 */
package com.obverel.welike.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obverel.welike.WelcomeActivity;

public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent bootStartIntent = new Intent(context, WelcomeActivity.class);
            // A receiver's context has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            bootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(bootStartIntent);
        } catch (Exception e) {
            Log.d("welike_Run", "AutoStartReceiver has an error" + e.toString());
            e.printStackTrace();
        }
    }
}
