/*
 * Wraps the gift requests of WebClient in static calls. Each call runs its request on the RxJava
 * IO scheduler and delivers results on the Android main thread. A response with a true status goes
 * to onSuccess, a false status goes to onFail with the server message, and a request error goes to
 * onThrowable with the error's toString(). The two send variants differ only in the WebClient
 * method they call, so they share the GiftSendBack contract.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.GiftSendRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.sys.Gift;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class GiftData {

    //=== 赠送礼物
    public static void giftSend(long user_id, String gift_id, int gift_count, String comment, final GiftSendBack giftSendBack) {
        // giftSendBack is used without a null check, so it must be non-null or the consumers throw
        // when the response arrives.
        WebClient.getInstance().giftSend(user_id,gift_id,gift_count,comment)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GiftSendRes>() {
            @Override
            public void accept(GiftSendRes res) throws Exception {
                if (res.getStatus()){
                    // total is passed on as the response gives it; nothing here derives it.
                    giftSendBack.onSuccess(res.getMessage(), res.getTotal());
                }
                else {
                    giftSendBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // toString() gives the exception class name and its message, for example
                // java.net.SocketTimeoutException: timeout, rather than the Throwable itself.
                giftSendBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 赠送礼物 by post method
    public static void giftSend_byPost(long user_id, String gift_id, int gift_count, String comment, final GiftSendBack giftSendBack) {
        // Same fields and callback routing as giftSend, sent through WebClient.postGiftSend
        // instead.
        WebClient.getInstance().postGiftSend(user_id,gift_id,gift_count,comment)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GiftSendRes>() {
            @Override
            public void accept(GiftSendRes res) throws Exception {
                if (res.getStatus()){
                    giftSendBack.onSuccess(res.getMessage(), res.getTotal());
                }
                else {
                    giftSendBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                giftSendBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 获取礼物列表
    public static void getGiftList(String search_key,  final GiftListBack giftListBack) {
        // search_key is forwarded as given; the page's rows and total reach onSuccess together.
        WebClient.getInstance().getGiftList(search_key)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<Gift>>() {
            @Override
            public void accept(PageRes<Gift> res) throws Exception {
                if (res.getStatus()){
                    List<Gift> items = res.getRows();
                    int total = res.getTotal();
                    giftListBack.onSuccess(items, total);
                }
                else {
                    giftListBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                giftListBack.onThrowable(throwable.toString());
            }
        });
    }

    /**
     * Invoked on the main thread; total comes from the response, not from items.size().
     */
    public interface GiftListBack {
        public void onSuccess(List<Gift> items, int total);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * Same three outcomes as GiftListBack, with the response total passed to onSuccess.
     */
    public interface GiftSendBack {
        public void onSuccess(String message, int total);
        public void onFail(String message);
        public void onThrowable(String message);
    }

}
