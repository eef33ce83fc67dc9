// Stand-in for the version checker's DownloadBuilder (com.allenliu.versionchecklib.v2, not served):
// executeMission GETs the request URL with OkHttp on OkHttp's own thread, hands the body to the
// RequestVersionListener on the main thread, and shows the UIData it answers in a plain AlertDialog.
// Its update button opens the download URL with ACTION_VIEW; turning a forced update down calls the
// ForceUpdateListener.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {

    private final String requestUrl;
    private final RequestVersionListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ForceUpdateListener forceUpdateListener;

    DownloadBuilder(String requestUrl, RequestVersionListener listener) {
        this.requestUrl = requestUrl;
        this.listener = listener;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public void executeMission(final Context context) {
        Request request;
        try {
            request = new Request.Builder().url(requestUrl).build();
        } catch (RuntimeException e) {
            fail("bad request url: " + requestUrl);
            return;
        }
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        fail("HTTP " + r.code());
                        return;
                    }
                    final String body = r.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UIData uiData = listener.onRequestVersionSuccess(DownloadBuilder.this, body);
                            if (uiData != null) {
                                showDialog(context, uiData);
                            }
                        }
                    });
                }
            }
        });
    }

    private void fail(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestVersionFailure(message);
            }
        });
    }

    private void showDialog(final Context context, final UIData uiData) {
        new AlertDialog.Builder(context)
                .setTitle(uiData.getTitle())
                .setMessage(uiData.getContent())
                .setCancelable(forceUpdateListener == null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (!TextUtils.isEmpty(uiData.getDownloadUrl())) {
                        try {
                            // This stub only hands the download URL to an ACTION_VIEW activity,
                            // unlike the real version checker, which downloads the APK itself and
                            // then offers to install it.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uiData.getDownloadUrl())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (forceUpdateListener != null) {
                        forceUpdateListener.onShouldForceUpdate();
                    }
                })
                .show();
    }
}
