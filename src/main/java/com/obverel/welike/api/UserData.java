/*
 * Groups the app's user-related server calls, each built the same way. A request from AuthClient
 * or WebClient is subscribed on RxJava's IO scheduler, its reply is observed on the Android main
 * thread, and the reply's status picks the branch. Some methods only refresh shared caches
 * (UserProfileCache, UserSyncCache, SettingCache) or saved preferences through SPUtil. Others
 * report to a listener interface declared here, and a few only show a toast or print. initAsync
 * starts the three cache refreshes when TokenManager reports a login, and because the requests run
 * independently their replies can arrive in any order.
 */
package com.obverel.welike.api;

import android.content.Context;

import com.google.gson.Gson;
import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.ProfileRes;
import com.obverel.welike.api.response.UploadSingleRes;
import com.obverel.welike.model.MarkSet;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.UserActor;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.SettingCache;
import com.obverel.welike.model.cache.UserProfileCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.dict.Assort;
import com.obverel.welike.model.dict.Job;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.LogUtils;
import com.obverel.welike.utils.SPUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * Has only static methods and nested listener interfaces and holds no state of its own; every
 * lasting effect goes to a cache, the preferences, a toast or a listener.
 */
public class UserData {

    /**
     * 已登录时更新个人信息（同步信息、基本信息、设置）
     */
    public static void initAsync() {
        // When the user is not logged in, nothing is requested and the caches keep whatever they
        // held. The three calls below only start their requests and return at once, so no cache
        // can be assumed filled when initAsync returns, and the replies may land in any order.
        if(TokenManager.getInstance().isLogin()){
            getMySync();
            getMyProfile();
            loadMySetting();
        }
    }

    /**
     * 获取Uddi标识
     * @param context
     * @param callBack
     */
    public static void getTokenUddi(Context context, CommonCallBack callBack){
        // Returns the token's Uddi value to the caller without storing it; initTokenUddi makes the
        // same request but saves the value instead.
        AuthClient.getInstance()
                .getTokenUddi()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<String>>() {
                    @Override
                    public void accept(CommonRes<String> result) throws Exception {
                        // A true status hands result.getResult() to onSuccess as it is, while a
                        // false status passes only the server message.
                        if(result.getStatus()) {
                            callBack.onSuccess(result.getResult());
                        } else {
                            callBack.onFail(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Throwable.toString() yields the exception's class name, followed by ": "
                        // and its message when the message is not null, so the listener gets a
                        // one-line text rather than the exception.
                        callBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * 获取并保存Uddi标识
     * @param context
     */
    public static void initTokenUddi(Context context) {
        // Persists the fetched Uddi through SPUtil instead of returning it. The caller gets no
        // notice either way: a false status is only logged and an error only printed, and neither
        // calls saveUddi, so a previously saved value stays in place.
        AuthClient.getInstance()
                .getTokenUddi()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<String>>() {
                    @Override
                    public void accept(CommonRes<String> result) throws Exception {
                        if(result.getStatus()) {
                            // Runs on the main thread because of observeOn, and uses the context
                            // captured from the caller to get the SPUtil instance.
                            SPUtil.getInstance(context).saveUddi(result.getResult());
                        } else {
                            LogUtils.d(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("init TokenUddi throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 获取我的基本信息
     */
    public static void getMyProfile() {
        // Refreshes UserProfileCache with no listener. Callers that need the profile itself use
        // loadMyProfile, which makes the same request but does not touch the cache.
        AuthClient.getInstance().getMyProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserProfile>>() {
                    @Override
                    public void accept(CommonRes<UserProfile> result) throws Exception {
                        if(result.getStatus()) {
                            UserProfile profile = result.getResult();
                            // Clearing and saving happen only after a true status, so a failed or
                            // errored request leaves the previously cached profile untouched.
                            UserProfileCache.getInstance().clear();
                            UserProfileCache.getInstance().save(profile);
                        } else {
                            LogUtils.d("载入MyProfile数据失败！");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("getMyProfile throwable:" + throwable.toString());
                    }
                });
    }

    /***
     * 获取我的基本信息并回调
     * @param context
     * @param callBack
     */
    public static void loadMyProfile(Context context, ProfileCallBack callBack){
        // Makes the same request as getMyProfile, but the profile goes only to the listener.
        // UserProfileCache is not updated here, so the cache can differ from what the listener
        // received.
        AuthClient.getInstance().getMyProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserProfile>>() {
                    @Override
                    public void accept(CommonRes<UserProfile> result) throws Exception {
                        if(result.getStatus()) {
                            UserProfile profile = result.getResult();
                            callBack.onSuccess(profile);
                        } else {
                            callBack.onFail(result.getMessage());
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
     * 用户信息
     * @param context
     * @param userId
     * @param callBack
     */
    public static void loadUserProfile(Context context, long userId, ProfileCallBack callBack) {
        // Fetches another user's profile by id through getOnlyUserProfile. The reply type is
        // ProfileRes rather than CommonRes but is read the same way, and nothing is cached.
        AuthClient.getInstance().getOnlyUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProfileRes>() {
                    @Override
                    public void accept(ProfileRes result) throws Exception {
                        if(result.getStatus()) {
                            UserProfile profile = result.getResult();
                            callBack.onSuccess(profile);
                        } else {
                            callBack.onFail(result.getMessage());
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
     * 同步我的信息
     */
    public static void getMySync() {
        // Cache-only refresh of UserSyncCache, started by initAsync. Failures are only logged, and
        // an error is only printed.
        AuthClient.getInstance().getMySync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserSync>>() {
                    @Override
                    public void accept(CommonRes<UserSync> result) throws Exception {
                        if(result.getStatus()) {
                            UserSync sync = result.getResult();
                            // As with the profile, clearing and storing happen together only on a
                            // true status, so the previous sync data survives any failure.
                            UserSyncCache.getInstance().clear();
                            UserSyncCache.getInstance().setUserSync(sync);
                            // Gson serialises the whole UserSync to JSON just for this print, on
                            // the main thread, after the cache has been set.
                            System.out.println("getMySync():" + new Gson().toJson(sync));
                        } else {
                            LogUtils.d("载入MySync数据失败！");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("get UserSync throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 获取同步我的信息
     * @param context
     * @param callback
     */
    public static void loadMySync(Context context, SyncCallBack callback){
        // Does both jobs: the cache is refreshed first and the listener is called afterwards, so
        // code in onSuccess that reads UserSyncCache already sees the new value.
        AuthClient.getInstance().getMySync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserSync>>() {
                    @Override
                    public void accept(CommonRes<UserSync> result) throws Exception {
                        if(result.getStatus()) {
                            UserSync sync = result.getResult();
                            UserSyncCache.getInstance().clear();
                            UserSyncCache.getInstance().setUserSync(sync);
                            callback.onSuccess(sync);
                        } else {
                            callback.onFail(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        callback.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * 获取设置消息
     * @param encMarkSetId
     * @param callBack
     */
    public static void loadMarkSet(String encMarkSetId, MarkSetCallBack callBack){
        // Looks up a MarkSet by the encoded id passed in; the id is forwarded unchanged and the
        // result is not cached.
        AuthClient.getInstance().getMarkSet(encMarkSetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<MarkSet>>() {
                    @Override
                    public void accept(CommonRes<MarkSet> result) throws Exception {
                        if(result.getStatus()) {
                            MarkSet markSet = result.getResult();
                            callBack.onSuccess(markSet);
                        } else {
                            callBack.onFail(result.getMessage());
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
     * 获取设置信息
     */
    public static void loadMySetting() {
        // Cache-only refresh of SettingCache, started by initAsync. Unlike the profile and sync
        // refreshes, its fail log includes the server's message.
        AuthClient.getInstance().getSetting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<Setting>>() {
                    @Override
                    public void accept(CommonRes<Setting> result) throws Exception {
                        if(result.getStatus()) {
                            Setting setting = result.getResult();
                            SettingCache.getInstance().clear();
                            SettingCache.getInstance().setSetting(setting);
                        } else {
                            LogUtils.d("载入MySetting数据失败！" + result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("getMyProfile throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 删除图片
     * @param context
     * @param imgUrls
     */
    public static void delUserImg(Context context, String imgUrls) {
        // Asks the server to delete the images named in imgUrls and reports only by toast:
        // R.string.successfully on a true status, R.string.failed otherwise. A request error shows
        // no toast and is only printed, so the user sees nothing in that case.
        AuthClient.getInstance().deleteImgs(imgUrls)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            // This runs on the main thread because of observeOn, which is the
                            // thread Android expects a toast to be shown from.
                            AppUtil.showToast(context, R.string.successfully);
                        } else {
                            AppUtil.showToast(context, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("delUserImg throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 拉黑
     * @param context
     * @param userId
     */
    public static void blockUser(Context context, long userId) {
        // Follows the same toast pattern as delUserImg for the block request on userId; no
        // listener is told the outcome.
        AuthClient.getInstance().block(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            AppUtil.showToast(context, R.string.successfully);
                        } else {
                            AppUtil.showToast(context, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("blockUse throwable:" + throwable.toString());
                    }
                });
    }

    /**
     *  关注或取消关注
     * @param userId
     * @param callBack
     */
    public static void follow(long userId, FollowCallBack callBack) {
        // The method does not track whether the user ended up followed or unfollowed. onSuccess
        // receives only the server message, so any change of state must be read from that message
        // or from a later reload.
        AuthClient.getInstance().follow(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            callBack.onSuccess(basicRes.getMessage());
                        } else {
                            callBack.onFail(basicRes.getMessage());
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
     * 提醒
     * @param context
     * @param userId
     * @param type  0:提醒发消息  1：提醒动态
     */
    public static void remind(Context context, long userId, int type) {
        // The type value is forwarded without checking that it is 0 or 1. The outcome is shown by
        // toast on the main thread, and an error is only printed.
        AuthClient.getInstance().remind(userId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            AppUtil.showToast(context, R.string.successfully);
                        } else {
                            AppUtil.showToast(context, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("remind throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 备注
     * @param context
     * @param userId
     * @param noteName
     */
    public static void markNotename(Context context, long userId, String noteName) {
        // Sends the note name for userId as given, with no trimming or empty check here. Success
        // and failure each show a toast, and an error only prints.
        AuthClient.getInstance().mark(userId, noteName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            AppUtil.showToast(context, R.string.successfully);
                        } else {
                            AppUtil.showToast(context, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" markNotename throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 获得云控验证码
     * @param phoneNum
     * @param type  0:手机获取验证码 1：serivce call back模式获取验证码
     */
    public static void sendSmsCode(String phoneNum, String type, SmsCallBack callBack) {
        // type is a String, so the 0 or 1 in the doc comment is passed as text such as "0". The
        // error branch both prints the throwable and forwards its text to onThrowable, so a log
        // line appears alongside the listener call.
        AuthClient.getInstance().sendMobileCode(phoneNum, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<BasicRes>() {
                @Override
                public void accept(BasicRes basicRes) throws Exception {
                    if (basicRes.getStatus()) {
                        callBack.onSuccess(basicRes.getMessage());
                    } else {
                        callBack.onFail(basicRes.getMessage());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    System.out.println(" get sms code throwable:" + throwable.toString());
                    callBack.onThrowable(throwable.toString());
                }
            });
    }

    /**
     * 短信唤起提示
     * @param context
     * @param mobileCode
     * @param phoneNum
     */
    public static void smsCallRemind(Context context, long mobileCode, String phoneNum) {
        // Nobody is notified here. A true status prints the server message, a false status does
        // nothing at all, and an error is printed.
        AuthClient.getInstance().smsCallRemind(mobileCode, phoneNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            System.out.println("Call Remind:" + basicRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Call Remind Throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 聊天唤起提示
     * @param context
     * @param mobileCode
     * @param phoneNum
     */
    public static void chatRemind(Context context, long mobileCode, String phoneNum) {
        // Works like smsCallRemind, except that a false status is printed too. mobileCode is a
        // long here, so a code with leading zeros cannot be represented by this signature.
        AuthClient.getInstance().chatRemind(mobileCode, phoneNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            System.out.println("Chat Remind:" + basicRes.getMessage());
                        } else {
                            System.out.println("Chat Remind fail:" + basicRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Chat Remind Throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 消息收费
     * @param chatUserId
     * @param numb
     * @param callBack
     */
    public static void talkCharging(long chatUserId, int numb, TalkCallBack callBack) {
        // Goes through WebClient rather than AuthClient. numb is forwarded unchanged, and the
        // listener gets the server message on both success and failure.
        WebClient.getInstance().talkCharging(chatUserId, numb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            callBack.onSuccess(basicRes.getMessage());
                        } else {
                            callBack.onFail(basicRes.getMessage());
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
     * 保存语音
     * @param id
     * @param content
     * @param duration  时长（秒）
     * @param callBack
     */
    public static void saveVoiceV2(String id, String content, String duration, SaveVoiceCallBack callBack) {
        // duration is a String holding seconds and is not converted or checked here. On success
        // the listener receives the URL from the reply's getUrl together with its message.
        AuthClient.getInstance()
                .saveVoiceV2(id, content, duration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadSingleRes>() {
                    @Override
                    public void accept(UploadSingleRes result) throws Exception {
                        if(result.getStatus()) {
                            callBack.onSuccess(result.getUrl(), result.getMessage());
                        } else {
                            callBack.onFail(result.getMessage());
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
     * 关注或取消关注
     *
     */
    public interface FollowCallBack {
        /**
         * Called from follow: onSuccess and onFail both receive the server message, and
         * onThrowable receives the exception's toString text.
         */
        public void onSuccess(String message);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    public interface SaveVoiceCallBack {
        /**
         * Filled by saveVoiceV2; voiceUrl comes from the reply's getUrl and is given only on
         * success.
         */
        public void onSuccess(String voiceUrl, String message);
        public void onFail(String message);
        public void onThrowable(String message);
    }
    /**
     * 消息收费
     *
     */
    public interface TalkCallBack {
        /**
         * Filled by talkCharging, which calls onSuccess on a true status, onFail on a false one,
         * and onThrowable on a request error.
         */
        public void onSuccess(String message);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * 验证码获取
     *
     */
    public interface SmsCallBack {
        /**
         * Filled by sendSmsCode, whose error path prints to standard output before onThrowable is
         * called.
         */
        public void onSuccess(String message);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * 用户信息
     *
     */
    public interface ProfileCallBack {
        /**
         * Used by both loadMyProfile and loadUserProfile; profile is whatever getResult returned,
         * passed on without a null check.
         */
        public void onSuccess(UserProfile profile);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * 通用回调
     *
     */
    public interface CommonCallBack {
        /**
         * Used by getTokenUddi, where result is the Uddi string from the reply.
         */
        public void onSuccess(String result);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * MarkSet获取
     *
     */
    public interface MarkSetCallBack {
        public void onSuccess(MarkSet markSet);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * UserSync获取
     *
     */
    public interface SyncCallBack {
        /**
         * Used by loadMySync, which calls onSuccess only after UserSyncCache has been refreshed
         * with the same object.
         */
        public void onSuccess(UserSync userSync);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     *搜索职位分类
     * @param type  P:获取一级职位分类,常用
            A:获取所有职位分类，
            L:二级职位列表的获取
     * @param callBack
     */
    public static void getAssortList(String type, AssortCallBack callBack) {
        // The type code is passed through untouched. On success the rows and the reply's total are
        // handed over as separate values, so a listener should not assume the list size equals
        // total.
        WebClient.getInstance().getAssortList(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Assort>>() {
                    @Override
                    public void accept(PageRes<Assort> res) throws Exception {
                        if (res.getStatus()) {
                            // The list from getRows is handed on as returned, with no copy or null
                            // check made here.
                            List<Assort> list = res.getRows();
                            callBack.onSuccess(res.getMessage(), list, res.getTotal());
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

    public interface AssortCallBack {
        public void onSuccess(String message, List<Assort> jobs, int total);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /***
     * 获取staffs 职位
     * @param parentId
     * @param searchKeyword
     * @param callBack
     */
    public static void getJobList(String parentId, String searchKeyword, JobCallBack callBack) {
        // parentId and searchKeyword go to the request unchanged. Success passes the Job rows and
        // total in the same order as getAssortList: message, then list, then total.
        WebClient.getInstance().getJobList(parentId, searchKeyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Job>>() {
                    @Override
                    public void accept(PageRes<Job> res) throws Exception {
                        if (res.getStatus()) {
                            List<Job> list = res.getRows();
                            callBack.onSuccess(res.getMessage(), list, res.getTotal());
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

    public interface JobCallBack {
        public void onSuccess(String message, List<Job> jobs, int total);
        public void onFail(String message);
        public void onThrowable(String message);
    }

    /**
     * 期望
     * @param pageIndex 分页
     * @param pageSize 每页数量
     * @param sort must be one of [SmartProfile, HeadLine,NearBy,BailChat,Chatting,Online,Odds]
     * @param jobs 职位Ids
     * @param keywords 搜索关键字
     * @param orders [1,5,9,6,2](可选，手机号，电话号，电子邮箱，联系地址，自定义) 1:SMS 5:Phone 9:Email 6:Address -1：Custom
     * @param extra
     * @param callBack
     */
    public static void pageMaker_Sort(int pageIndex, int pageSize, String sort, String jobs, String keywords,
                                      String orders, String extra, UserActorCallBack callBack) {
        // None of sort, jobs, keywords, orders or extra is validated here, so any string,
        // including one outside the sort list above, reaches the request as it is. pageIndex and
        // pageSize are forwarded unchanged, so any bounds on them are not enforced in this method.
        WebClient.getInstance().pageMaker_Sort(pageIndex, pageSize, sort, jobs, keywords, orders, extra)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserActor>>() {
                    @Override
                    public void accept(PageRes<UserActor> res) throws Exception {
                        if (res.getStatus()) {
                            List<UserActor> list = res.getRows();
                            callBack.onSuccess(res.getMessage(), list, res.getTotal());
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
     * 首页推荐数据
     * @param pageIndex
     * @param pageSize
     * @param sort
     * @param jobs
     * @param callBack
     */
    public static void pageMaker_Guess(int pageIndex, int pageSize, String sort, String jobs, UserActorCallBack callBack) {
        // A narrower form of pageMaker_Sort that takes only paging, sort and jobs. It reports
        // through the same UserActorCallBack, so one listener can serve both lists.
        WebClient.getInstance().pageMaker_Guess(pageIndex, pageSize, sort, jobs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserActor>>() {
                    @Override
                    public void accept(PageRes<UserActor> res) throws Exception {
                        if (res.getStatus()) {
                            List<UserActor> list = res.getRows();
                            callBack.onSuccess(res.getMessage(), list, res.getTotal());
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

    public interface UserActorCallBack {
        /**
         * Shared by pageMaker_Sort and pageMaker_Guess; total comes from the reply's total field
         * and is given alongside the page of UserActor rows.
         */
        public void onSuccess(String message, List<UserActor> userActors, int total);
        public void onFail(String message);
        public void onThrowable(String message);
    }
}
