// Stand-in for MixPushClient (com.mixpush.core, not served), a push service: register gives this
// install a registration id (made once, a random UUID kept in SharedPreferences) and hands it to the
// app's receiver on the main thread.
package com.mixpush.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class MixPushClient {

    private static final String PLATFORM_NAME = "mixpush";
    private static final MixPushClient instance = new MixPushClient();

    private MixPushReceiver pushReceiver;

    private MixPushClient() {
    }

    public static MixPushClient getInstance() {
        return instance;
    }

    public void setPushReceiver(MixPushReceiver pushReceiver) {
        this.pushReceiver = pushReceiver;
    }

    public void register(Context context) {
        final Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("mixpush", Context.MODE_PRIVATE);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs.edit().putString("reg_id", regId).apply();
        }
        final MixPushPlatform platform = new MixPushPlatform(PLATFORM_NAME, regId);
        final MixPushReceiver receiver = pushReceiver;
        if (receiver != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    receiver.onRegisterSucceed(appContext, platform);
                }
            });
        }
    }
}
