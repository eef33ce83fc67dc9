/*
 * Handles callbacks from the mixed push library. When registration succeeds, it sends the
 * platform's registration id and platform name to the backend through PushData.pushBind. When a
 * notification is tapped, it brings the app forward through its launcher intent. Only a failed
 * bind is shown to the user; the other bind results are printed to standard output.
 */
package com.obverel.welike.push;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mixpush.core.MixPushMessage;
import com.mixpush.core.MixPushPlatform;
import com.mixpush.core.MixPushReceiver;
import com.obverel.welike.api.PushData;

/**
 * 开发者需要继承此类，实现相应的回调方法
 */
public class MyPushReceiver extends MixPushReceiver {

    /**
     * 注册成功时
     */
    @Override
    public void onRegisterSucceed(final Context context, MixPushPlatform mixPushPlatform) {
        PushData.pushBind(mixPushPlatform.getRegId(), "1", mixPushPlatform.getPlatformName(), new PushData.PushCallBack() {
            @Override
            public void onSuccess(String responseContent) {
                System.out.println("pushBind onSuccess:" + responseContent);
            }

            @Override
            public void onFail(String errorContent) {
                System.out.println("pushBind onFail:" + errorContent);
                // The toast uses the context captured from onRegisterSucceed, which is why that
                // parameter is declared final.
                Toast.makeText(context, errorContent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onThrowable(String errorContent) {
                System.out.println("pushBind onThrowable:" + errorContent);
            }
        });
    }

    /**
     * 点击通知栏信息时
     */
    @Override
    public void onNotificationMessageClicked(Context context, MixPushMessage message) {
        Intent intent = new Intent();
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so the
        // start below is guarded.
        intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
