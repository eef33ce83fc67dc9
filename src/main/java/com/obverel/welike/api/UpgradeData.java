/*
 * Fetches Android upgrade information through WebClient on RxJava's IO scheduler and hands the
 * outcome to an UpgradeCallBack on the Android main thread. A true status passes the whole
 * UpgradeRes to onSuccess, a false one passes only its message to onFail, and a request error
 * passes its toString text to onThrowable.
 */
package com.obverel.welike.api;

import android.content.Context;

import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.UpgradeRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/***
 * 升级信息
 */
public class UpgradeData {

    /**
     * Android 升级信息
     * @param context
     * @param upgradeCallback
     */
    public static void getAndroidUpdateVersions(Context context, UpgradeCallBack upgradeCallback) {
        // The fail path gets only a message, but success gives the listener the full response
        // object, so every field of UpgradeRes is open to it.
        WebClient.getInstance()
                .getAndroidUpdateVersions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpgradeRes>() {
                    @Override
                    public void accept(UpgradeRes upgradeRes) throws Exception {
                        if (upgradeRes.getStatus()) {
                            upgradeCallback.onSuccess(upgradeRes);
                        } else {
                            upgradeCallback.onFail(upgradeRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        upgradeCallback.onThrowable(throwable.toString());
                    }
                });
    }

    public interface UpgradeCallBack {
        public void onSuccess(UpgradeRes upgradeRes);
        public void onFail(String message);
        public void onThrowable(String message);
    }

}
