/*
 * Exposes each order request of WebClient as a static call that subscribes on the RxJava IO
 * scheduler, observes on the Android main thread, and sends the response down one of three
 * callback paths. A true response status goes to onSuccess with the message and any payload: the
 * created order, the order with its tracking rows, or a page of orders. A false status goes to
 * onFail with the server message, and a request error goes to onThrowable with the error's
 * toString(). Cancel, confirm, refuse, deliver, receipt and appeal share BasicCallBack because
 * only status and message are read from their responses. OrderData keeps no state, so it does not
 * enforce any order between these calls.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.OrderRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.biz.Order;
import com.obverel.welike.model.biz.OrderTrack;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class OrderData {

    //=== 创建订单
    public static void orderCreate(long buyer_id, String order_no, int quantity, int delivery_mode, String tel, String address, final CreateCallBack createCallBack) {
        // All six arguments are forwarded unchanged; onSuccess receives the Order from the
        // response result, not one built from these inputs.
        WebClient.getInstance().orderCreate(buyer_id, order_no, quantity,delivery_mode, tel, address)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonRes<Order>>() {
            @Override
            public void accept(CommonRes<Order> res) throws Exception {
                if (res.getStatus()) {
                    // The result is passed to the callback without a null check.
                    Order order = res.getResult();
                    createCallBack.onSuccess(res.getMessage(), order);
                } else {
                    createCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Errors raised by the request stream arrive here instead of in onFail, which lets
                // callers tell a failed request from a false response status.
                createCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 获取订单详情
    public static void getOrderDetail(String order_no, final DetailCallBack detailCallBack) {
        // One response carries the order as its result and the tracking entries as its rows, each
        // with a total, so one request supplies both.
        WebClient.getInstance().getOrderDetail(order_no)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OrderRes>() {
            @Override
            public void accept(OrderRes res) throws Exception {
                if (res.getStatus()) {
                    final Order order = res.getResult();
                    final List<OrderTrack> ordertrack = res.getRows();
                    final int total = res.getTotal();
                    // All three values are read before the single callback; an empty tracking list
                    // still counts as success.
                    detailCallBack.onSuccess(res.getMessage(), order, ordertrack, total);
                }
                else {
                    detailCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                detailCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 取消订单
    public static void orderCancel(String order_no, final BasicCallBack basicCallBack) {
        // The five single-argument calls below use the same pattern: only the order number is
        // sent, and only status and message are read back.
        WebClient.getInstance().orderCancel(order_no)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
            @Override
            public void accept(BasicRes res) throws Exception {
                if (res.getStatus()) {
                    basicCallBack.onSuccess(res.getMessage());
                }
                else {
                    basicCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                basicCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 确认订单
    public static void orderConfirm(String order_no, final BasicCallBack basicCallBack) {
        // Same routing as orderCancel; only the WebClient method differs.
        WebClient.getInstance().orderConfirm(order_no)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
            @Override
            public void accept(BasicRes res) throws Exception {
                if (res.getStatus()) {
                    basicCallBack.onSuccess(res.getMessage());
                }
                else {
                    basicCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                basicCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 拒绝订单
    public static void orderRefuse(String order_no, final BasicCallBack basicCallBack) {
        // The response message reaches the caller in both the success and the fail branch, so it
        // can be shown whatever the outcome.
        WebClient.getInstance().orderRefuse(order_no)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
            @Override
            public void accept(BasicRes res) throws Exception {
                if (res.getStatus()) {
                    basicCallBack.onSuccess(res.getMessage());
                }
                else {
                    basicCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                basicCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 订单发货
    public static void orderDeliver(String order_no, final BasicCallBack basicCallBack) {
        // The callback gets no updated order; a caller that needs the new state must fetch it, for
        // example through getOrderDetail.
        WebClient.getInstance().orderDeliver(order_no)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
            @Override
            public void accept(BasicRes res) throws Exception {
                if (res.getStatus()) {
                    basicCallBack.onSuccess(res.getMessage());
                }
                else {
                    basicCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                basicCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 订单已收货
    public static void orderReceipt(String order_no, final BasicCallBack basicCallBack) {
        // Same pattern as the other single-argument state calls, against WebClient.orderReceipt.
        WebClient.getInstance().orderReceipt(order_no)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
            @Override
            public void accept(BasicRes res) throws Exception {
                if (res.getStatus()) {
                    basicCallBack.onSuccess(res.getMessage());
                }
                else {
                    basicCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                basicCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //==== 订单申诉
    public static void orderAppeal(String order_no, String action, String title, String content, String tels, final BasicCallBack basicCallBack) {
        // action, title, content and tels are not checked here, so empty or null values reach
        // WebClient unchanged.
        WebClient.getInstance().orderAppeal(order_no, action, title, content, tels)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
            @Override
            public void accept(BasicRes res) throws Exception {
                if (res.getStatus()) {
                    basicCallBack.onSuccess(res.getMessage());
                } else {
                    basicCallBack.onFail(res.getMessage());
                }
            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                basicCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //==== 查询订单列表
    public static void bothOrder_List(String search_for, final PageCallBack pageCallBack) {
        // search_for is the only filter passed; unlike the paged calls there is no page or limit,
        // yet rows and total still come from a PageRes.
        WebClient.getInstance().bothOrder_List(search_for)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<Order>>() {
            @Override
            public void accept(PageRes<Order> res) throws Exception {
                if (res.getStatus()) {
                    List<Order> items = res.getRows();
                    int total = res.getTotal();
                    pageCallBack.onSuccess(res.getMessage(), items, total);
                } else {
                    pageCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                pageCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 查询买入订单-分页
    public static void pageOrder_buys(int page, int limit, final PageCallBack pageCallBack) {
        // page and limit are forwarded without any adjustment; with total 45 and limit 20 a caller
        // can expect pages of 20, 20 and 5.
        WebClient.getInstance().pageOrder_buys(page,limit)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<Order>>() {
            @Override
            public void accept(PageRes<Order> res) throws Exception {
                if (res.getStatus()) {
                    List<Order> items = res.getRows();
                    int total = res.getTotal();
                    pageCallBack.onSuccess(res.getMessage(), items, total);
                } else {
                    pageCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                pageCallBack.onThrowable(throwable.toString());
            }
        });
    }

    //=== 查询卖出订单-分页
    public static void pageOrder_sells(int page, int limit, final PageCallBack pageCallBack) {
        // Same paging contract as pageOrder_buys, against the sells request; both report through
        // PageCallBack.
        WebClient.getInstance().pageOrder_sells(page,limit)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<Order>>() {
            @Override
            public void accept(PageRes<Order> res) throws Exception {
                if (res.getStatus()) {
                    List<Order> items = res.getRows();
                    int total = res.getTotal();
                    pageCallBack.onSuccess(res.getMessage(), items, total);
                } else {
                    pageCallBack.onFail(res.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                pageCallBack.onThrowable(throwable.toString());
            }
        });
    }

    /**
     * Called on the main thread with the outcome of orderCreate.
     */
    public interface CreateCallBack {
        public void onSuccess(String message, Order order);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * orderTrack and total come straight from the response rows and total; total is not recounted
     * from the list.
     */
    public interface DetailCallBack {
        public void onSuccess(String message, Order order, List<OrderTrack> orderTrack, int total);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * Shared by every call that reads only status and message from the response.
     */
    public interface BasicCallBack {
        public void onSuccess(String message);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * Shared by the list call and both paging calls; items are the response rows and total the
     * response total.
     */
    public interface PageCallBack {
        public void onSuccess(String message, List<Order> items, int total);
        public void onFail(String message);
        public void onThrowable(String message);
    }

}
