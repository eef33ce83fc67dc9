/*
 * Builds call channel names from two ids and fetches a call token for a channel from the backend.
 * Both fetch methods send the same getCurrentRtcToken request on the io scheduler and report on
 * the main thread through RtcTokenCallBack. The response status picks onSuccess or onFail, and
 * errors reach onThrowable as toString text.
 */
package com.obverel.welike.chats.utils;

import android.content.Context;

import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.CommonRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/*
主要是获取实时语音的 rtcToken
* */
public class RtcUtils {

    /*
    声网提供的频道id，组建规则
    * */
    public static String channelName(String fancId, String fanstName){
        // Joins the two ids with a separator, e.g. ("12","345") gives "12_345", so ("1","2345")
        // gets another channel. Both sides of a call must pass the ids in the same order to reach
        // the same channel.
        return fancId + "_" + fanstName;
    }

    /*
    声网提供的rtcToken回调
    * */
    public interface RtcTokenCallBack{
        /**
         * Receives the token string taken from the response result.
         */
        void onSuccess(String success);
        void onFail(String error);
        void onThrowable(String throwable);
    }

    /**
     * The name should come from channelName, so both sides of a call ask for a token for the same
     * channel.
     */
    public static void getCurrentRtcToken(String channelName, RtcTokenCallBack callBack){
        RtmClient.getInstance()
                .getCurrentRtcToken(channelName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<String>>() {
                    @Override
                    public void accept(CommonRes<String> res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getResult());
                        } else {
                            callBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        callBack.onThrowable(throwable.toString());
                    }
                });
    }


    /**
     * Sends the same request with the same callback mapping as getCurrentRtcToken, so a refresh is
     * just a fresh fetch for the channel name; the context argument is not passed on.
     */
    public static void refreshRtcToken(Context context, String channelName, RtcTokenCallBack rtcTokenCallback) {

        RtmClient.getInstance()
                .getCurrentRtcToken(channelName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<String>>() {
                    @Override
                    public void accept(CommonRes<String> res) throws Exception {
                        if (res.getStatus()) {
                            rtcTokenCallback.onSuccess(res.getResult());
                        } else {
                            rtcTokenCallback.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Also reached when the success consumer or the callback itself throws.
                        rtcTokenCallback.onThrowable(throwable.toString());
                    }
                });

    }
}
