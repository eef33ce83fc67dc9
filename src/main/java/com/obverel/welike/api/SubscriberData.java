/*
 * Wraps two subscription requests on WebClient: one reads a user's subscription period and one
 * buys a subscription. Each reply is turned into calls on a small listener interface. Each request
 * is subscribed on RxJava's IO scheduler and its reply is observed on the Android main thread, so
 * every listener method runs on the UI thread. A reply whose status is true goes to onSuccess, a
 * false status goes to onFail, and a stream error goes to onThrowable as the throwable's toString
 * text.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BizRes;
import com.obverel.welike.api.response.PeriodRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/***
 * 订阅服务
 */
public class SubscriberData {

    /**
     * 获取用户订阅时间段
     * @param userId
     * @param starterId
     * @param periodCallBack
     */
    public static void getUserSubscriberPeriod(long userId, long starterId, PeriodCallBack periodCallBack) {
        // The reply's price reaches the listener on both the success and the fail branch, so a
        // caller can still show a price when the status is false.
        WebClient.getInstance()
                .getUserSubscriberPeriod(userId, starterId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PeriodRes>() {
                    @Override
                    public void accept(PeriodRes res) throws Exception {
                        if (res.getStatus()) {
                            periodCallBack.onSuccess(res.getStartClose(), res.getPrice(), res.getMessage());
                        } else {
                            periodCallBack.onFail(res.getPrice(), res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        periodCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * 购买订阅服务
     * @param userId
     * @param month
     * @param price
     * @param periodCallBack
     */
    public static void subscriber(long userId, int month, int price, SubscribeCallBack periodCallBack) {
        // On success the listener gets the reply's total, not the price passed in. The month and
        // price arguments go to the request without any check here.
        WebClient.getInstance()
                .subscriber(userId, month, price)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BizRes>() {
                    @Override
                    public void accept(BizRes res) throws Exception {
                        if (res.getStatus()) {
                            periodCallBack.onSuccess(res.getTotal(), res.getMessage());
                        } else {
                            periodCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        periodCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    public interface PeriodCallBack {
        public void onSuccess(String startCloseTime, int price, String message);
        public void onFail(int price, String message);
        public void onThrowable(String message);
    }

    public interface SubscribeCallBack {
        public void onSuccess(int totalAmount, String message);
        public void onFail(String message);
        public void onThrowable(String message);
    }

}
