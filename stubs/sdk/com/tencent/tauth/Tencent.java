// Stand-in for the QQ SDK's Tencent entry point (com.tencent.tauth, not served). A share service: on a
// phone without QQ a share ends in IUiListener.onError; with QQ installed it hands the share to QQ and
// reports it done (onComplete) when QQ returns, or cancelled when QQ returns without sharing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {

    private static final int ERROR_QQ_NOT_INSTALLED = -1;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim"};

    private IUiListener shareListener;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        for (String qq : QQ_PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(qq, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            shareListener = listener;
            Intent share = new Intent(Intent.ACTION_SEND).setPackage(qq).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                    .putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"));
            activity.startActivityForResult(share, REQUEST_QQ_SHARE);
            return;
        }
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed"));
    }

    /** The result of the QQ screen a share started goes to that share's listener. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_QQ_SHARE || shareListener == null) return false;
        IUiListener listener = shareListener;
        shareListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
