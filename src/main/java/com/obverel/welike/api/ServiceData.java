/*
 * Wraps five AuthClient requests so screens get plain callbacks instead of RxJava streams. Each
 * method runs its request on the io scheduler and delivers the result on the Android main thread.
 * A response whose status is true goes to onSuccess, a false status goes to onFail with the server
 * message, and a stream error goes to onThrowable as text. The three callback interfaces at the
 * end differ only in what onSuccess receives: a message alone, or a message with CustomService or
 * UserService rows and a total.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.skills.CustomService;
import com.obverel.welike.model.skills.UserService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class ServiceData {

    /**
     * Sends a skill application with the seven strings passed to AuthClient unchanged and in the
     * same order, and reports the outcome through the callback.
     */
    public static void skillJoinApply(String skill_id, String name, String introduce, String thumb_img,
                                      String video_url, String type, String fileFrom, BasicCallBack callBack){
        // subscribeOn moves the request off the caller's thread, and observeOn brings both
        // consumers back to the main thread, so callbacks may touch views directly.
        AuthClient.getInstance().skillJoinApply(skill_id,name,introduce,thumb_img, video_url,type,fileFrom)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        // The same message field is passed on for both outcomes; only the status
                        // flag decides which callback runs.
                        if (res.getStatus()){
                            callBack.onSuccess(res.getMessage());
                        }else {
                            callBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // Transport or parsing errors reach the caller only as
                        // Throwable.toString(), which is the exception class name followed by its
                        // message, so the exception object itself is not available to callers.
                        callBack.onThrowable(e.toString());
                    }
                });
    }

    /**
     * Sets the price for one price entry of a skill; the int price is forwarded as given, with no
     * range check here.
     */
    public static void userService_SetPrice(String skill_id, String price_id, int price, BasicCallBack callBack){
        AuthClient.getInstance().userService_SetPrice(skill_id,price_id,price)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()){
                            callBack.onSuccess(res.getMessage());
                        }else {
                            callBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        callBack.onThrowable(e.toString());
                    }
                });
    }

    /**
     * Forwards the updown value for one price entry unchanged; which values are accepted is
     * decided by the server, not here.
     */
    public static void userService_SetUpdown(String skill_id, String price_id, int updown, BasicCallBack callBack){
        AuthClient.getInstance().userService_SetUpdown(skill_id,price_id,updown)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()){
                            callBack.onSuccess(res.getMessage());
                        }else {
                            callBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        callBack.onThrowable(e.toString());
                    }
                });
    }

    /**
     * Loads the custom service list for a user and hands the rows and the total to the callback.
     */
    public static void getCustomServiceList(String user_id, SkillCallBack callBack){
        AuthClient.getInstance().getCustomServiceList(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<CustomService>>() {
                    @Override
                    public void accept(PageRes<CustomService> res) throws Exception {
                        if (res.getStatus()){
                            List<CustomService> list = res.getRows();
                            // The total is read from the response as the server reports it; it is
                            // not computed from list.size().
                            int total = res.getTotal();
                            callBack.onSuccess(res.getMessage(),list,total);
                        }else {
                            callBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        callBack.onThrowable(e.toString());
                    }
                });
    }

    /**
     * Loads the sells list for one skill and user; apart from the element type, it follows the
     * same path as getCustomServiceList.
     */
    public static void getUserService_SellsList(String skill_id,String user_id, ServiceCallBack callBack){
        AuthClient.getInstance().getUserService_SellsList(skill_id,user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserService>>() {
                    @Override
                    public void accept(PageRes<UserService> res) throws Exception {
                        if (res.getStatus()){
                            List<UserService> list = res.getRows();
                            int total = res.getTotal();
                            callBack.onSuccess(res.getMessage(),list,total);
                        }else {
                            callBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        callBack.onThrowable(e.toString());
                    }
                });
    }

    /**
     * Receives the outcome of calls that return only a message: a true status, a false status, or
     * an error turned into text.
     */
    public interface BasicCallBack {
        void onSuccess(String msg);
        void onFail(String msg);
        void onThrowable(String msg);
    }

    /**
     * Like BasicCallBack, except that onSuccess also receives the CustomService rows and the
     * server's total.
     */
    public interface SkillCallBack {
        void onSuccess(String msg, List<CustomService> list, int total);
        void onFail(String msg);
        void onThrowable(String msg);
    }

    /**
     * Like BasicCallBack, except that onSuccess also receives the UserService rows and the
     * server's total.
     */
    public interface ServiceCallBack {
        void onSuccess(String msg, List<UserService> list,int total);
        void onFail(String msg);
        void onThrowable(String msg);
    }


}
