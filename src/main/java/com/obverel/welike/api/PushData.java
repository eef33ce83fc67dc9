/*
 * Binds a device channel for push and sends push messages through the RTM client. Each request
 * runs on the I/O scheduler and reports to a PushCallBack on the main thread. pushMessage is a
 * convenience around pushSingleSend that discards the result.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.BasicRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Stateless and static-only. Bind and send calls are independent here, and no check makes pushBind
 * run before a send.
 */
public class PushData {
    public interface PushCallBack {
        void onSuccess(String message);
        void onFail(String message);
        void onThrowable(String error);
    }
    /**
     * Forwards address, pubKey and Channel to pushBind in that order. Only the status message
     * comes back.
     */
    public static void pushBind(String address, String pubKey, String Channel, PushData.PushCallBack pushCallBack) {
        RtmClient.getInstance().pushBind(address, pubKey, Channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            pushCallBack.onSuccess(res.getMessage());
                        } else {
                            pushCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        pushCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Sends one title and msg to the single target given by address through pushSingleSend.
     */
    public static void pushSingleSend(String address, String title, String msg, PushData.PushCallBack pushCallBack) {
        RtmClient.getInstance().pushSingleSend(address, title, msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            pushCallBack.onSuccess(res.getMessage());
                        } else {
                            pushCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        pushCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Same arguments and result handling as pushSingleSend, but the request goes to pushByUserIds.
     * The address string is passed through unchanged, so any list format must be built by the
     * caller.
     */
    public static void pushByUserIds(String address, String title, String msg, PushData.PushCallBack pushCallBack) {
        RtmClient.getInstance().pushByUserIds(address, title, msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            pushCallBack.onSuccess(res.getMessage());
                        } else {
                            pushCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        pushCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Fire-and-forget: it returns as soon as the request is scheduled, and the caller learns
     * nothing about the outcome.
     */
    public static void pushMessage(String toAdd, String title, String msg) {
        PushData.pushSingleSend(toAdd, title,  msg, new PushCallBack() {
            // Success is deliberately a no-op.
            @Override
            public void onSuccess(String message) {
            }
            @Override
            public void onFail(String message) {
                // Failures are only printed to standard output, with a prefix that tells a refusal
                // apart from an exception.
                System.out.println("push Message onFail:" + message);
            }
            @Override
            public void onThrowable(String error) {
                System.out.println("push Message onThrowable:" + error);
            }
        });
    }
}
