// Stand-in for MixPush's receiver (com.mixpush.core, not served): the app extends it and registers it in
// the manifest. A broadcast with ACTION_NOTIFICATION_CLICKED is a clicked notification.
package com.mixpush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MixPushReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_CLICKED = "com.mixpush.core.NOTIFICATION_CLICKED";
    public static final String EXTRA_PAYLOAD = "payload";

    public abstract void onRegisterSucceed(Context context, MixPushPlatform mixPushPlatform);

    public void onNotificationMessageClicked(Context context, MixPushMessage message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, new MixPushMessage(intent.getStringExtra(EXTRA_PAYLOAD)));
        }
    }
}
