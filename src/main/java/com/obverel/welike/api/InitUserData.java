/*
 * Wraps user-data, social and SMS-notice API calls as static fire-and-forget helpers, none of
 * which returns its subscription. Each method subscribes to a request observable on the RxJava io
 * scheduler and handles the outcome on the Android main thread. The outcome takes one of three
 * branches: the response status is true, the status is false with a server message, or the request
 * throws. Some results replace the contents of the singleton profile, sync and setting caches,
 * some are passed back through the callback interfaces at the end, and the rest only show a toast
 * or print. initAsync starts the three cache-filling loads together when TokenManager reports a
 * login.
 */
package com.obverel.welike.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.ProfileRes;
import com.obverel.welike.api.response.UploadSingleRes;
import com.obverel.welike.model.MarkSet;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.SettingCache;
import com.obverel.welike.model.cache.UserProfileCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.profile.Setting;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.LogUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 初始化用户信息
 */
public class InitUserData {

    /**
     * 异步调用初始化上传数据
     */
    public static void initAsync() {
        // Nothing is fetched while logged out. The three requests below are independent
        // subscriptions, so their results can arrive in any order and none of them waits for
        // another.
        if (TokenManager.getInstance().isLogin()) {
            // 用户同步信息
            getMySync();
            // 用户基本信息
            getMyProfile();
            //加载用户设置
            loadMySetting();
        }
    }

    /**
     * 用户个人基本数据
     */
    public static void getMyProfile() {
        // The result goes only into UserProfileCache. A caller that needs the profile back uses
        // loadMyProfile, which runs the same request without touching the cache.
        AuthClient.getInstance().getMyProfile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserProfile>>() {
                    @Override
                    public void accept(CommonRes<UserProfile> res) throws Exception {
                        Log.i("info", res.toString());
                        // On a false status the old cached profile stays in place, because the
                        // cache is cleared only just before a new profile is saved.
                        if (res.getStatus()) {
                            UserProfile userProfile = res.getResult();
                            //删除旧数据
                            UserProfileCache.getInstance().clear();
                            UserProfileCache.getInstance().save(userProfile);
                        } else {
                            LogUtils.d("载入MyProfile数据失败！");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A network error is only printed, so the cache keeps its previous
                        // contents and no caller is told.
                        System.out.println("getMyProfile throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 我的个人资料
     *
     * @param context
     * @param profileCallBack
     */
    public static void loadMyProfile(Context context, final ProfileCallBack profileCallBack) {
        // All three callback methods run on the main thread, and profileCallBack must be non-null
        // because each branch calls it.
        AuthClient.getInstance().getMyProfile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserProfile>>() {
                    @Override
                    public void accept(CommonRes<UserProfile> res) throws Exception {
                        if (res.getStatus()) {
                            UserProfile userProfile = res.getResult();
                            // The profile is handed over as returned by the server and no cache is
                            // updated.
                            profileCallBack.onSuccess(userProfile);
                        } else {
                            profileCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // onThrowable receives throwable.toString(), which is the exception class
                        // name followed by its message if it has one, not the Throwable itself.
                        profileCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * 载入用户
     *
     * @param context
     * @param userId
     */
    public static void loadUserProfile(Context context, long userId, final ProfileCallBack profileCallBack) {
        // Fetches another user's profile by id through a separate endpoint whose response type is
        // ProfileRes rather than CommonRes. The outcome reaches profileCallBack in the same three
        // ways as in loadMyProfile.
        AuthClient.getInstance().getOnlyUserProfile(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProfileRes>() {
                    @Override
                    public void accept(ProfileRes res) throws Exception {
                        if (res.getStatus()) {
                            UserProfile userProfile = res.getResult();
                            profileCallBack.onSuccess(userProfile);
                        } else {
                            profileCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        profileCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * 用户登录后的信息同步
     */
    public static void getMySync() {
        // Follows the same cache pattern as getMyProfile, but for UserSync. On success the old
        // sync data is cleared and replaced, and the new data is also printed as JSON with Gson.
        AuthClient.getInstance().getMySync().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserSync>>() {
                    @Override
                    public void accept(CommonRes<UserSync> res) throws Exception {
                        Log.i("info-getMySync:", res.toString());
                        if (res.getStatus()) {
                            UserSync userSync = res.getResult();
                            //删除旧的数据
                            UserSyncCache.getInstance().clear();
                            UserSyncCache.getInstance().setUserSync(userSync);
                            System.out.println("getMySync():" + new Gson().toJson(userSync));
                        } else {
                            LogUtils.d("载入MySync数据失败！");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Errors are only printed, and UserSyncCache is left unchanged.
                        System.out.println("get UserSync throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 同步用户设置
     *
     * @param context
     * @param syncCallBack
     */
    public static void loadMySync(Context context, final SyncCallBack syncCallBack) {
        // Unlike getMySync, this both refreshes UserSyncCache and hands the result to
        // syncCallBack. The cache is written before onSuccess runs, so code in the callback can
        // already read the new data from the cache.
        AuthClient.getInstance().getMySync().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserSync>>() {
                    @Override
                    public void accept(CommonRes<UserSync> res) throws Exception {
                        if (res.getStatus()) {
                            UserSync userSync = res.getResult();
                            // 删除旧的数据
                            UserSyncCache.getInstance().clear();
                            UserSyncCache.getInstance().setUserSync(userSync);
                            syncCallBack.onSuccess(userSync);
                        } else {
                            syncCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        syncCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * 用户备注信息
     */
    public static void loadMarkSet(String providerId, final MarkSetCallBack markSetCallBack) {
        // Fetches the remark data for providerId and reports it only through markSetCallBack;
        // nothing is cached.
        AuthClient.getInstance().getMarkSet(providerId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<MarkSet>>() {
                    @Override
                    public void accept(CommonRes<MarkSet> res) throws Exception {
                        if (res.getStatus()) {
                            MarkSet markSet = res.getResult();
                            markSetCallBack.onSuccess(markSet);
                        } else {
                            markSetCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        markSetCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * 用户设置信息
     */
    public static void loadMySetting() {
        // Replaces SettingCache on success. A false status logs the server message and a thrown
        // error is printed, and in both cases the old settings are kept.
        AuthClient.getInstance().getSetting().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<Setting>>() {
                    @Override
                    public void accept(CommonRes<Setting> res) throws Exception {
                        if (res.getStatus()) {
                            Setting setting = res.getResult();
                            //删除旧数据
                            SettingCache.getInstance().clear();
                            SettingCache.getInstance().setSetting(setting);
                        } else {
                            LogUtils.d("载入MySetting数据失败！" + res.getMessage());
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
     * 删除用户图片
     * 在做修改图片时调用
     *
     * @param urls
     */
    public static void delUserImg(Context context, String urls) {
        // urls is passed to deleteImgs unchanged. A true or false status each shows a toast on the
        // main thread, but a network error is only printed and shows nothing.
        AuthClient.getInstance().deleteImgs(urls).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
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
     * 拉黑或取消拉黑
     *
     * @param context
     * @param passiveUserId
     */
    public static void blockUser(Context context, long passiveUserId) {
        // Only the outcome is shown, as the shared success or failed toast; the resulting block
        // state is neither returned nor cached.
        AuthClient.getInstance().block(passiveUserId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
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
     * 关注用户
     *
     * @param followSuccessCallBack
     */
    public static void follow(long passiveUserId, final FollowCallBack followSuccessCallBack) {
        // Unlike the other social actions, follow reports through a callback rather than a toast.
        // It passes the server message to the callback on both a true and a false status.
        AuthClient.getInstance().follow(passiveUserId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            followSuccessCallBack.onSuccess(res.getMessage());
                        } else {
                            followSuccessCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        followSuccessCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * 开启或者关闭对该用户的提醒
     *
     * @param context
     * @param passiveUserId
     * @param notify
     */
    public static void remind(Context context, long passiveUserId, int notify) {
        // notify is sent to the server as given and not checked here. The user sees only the
        // success or failed toast.
        AuthClient.getInstance().remind(passiveUserId, notify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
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
     * 更改notename备注
     * @param context
     * @param providerId
     * @param notename
     */
    public static void markNotename(Context context, long providerId, String notename) {
        // notename is sent as given and only a toast reports the result; no cached data is changed
        // here.
        AuthClient.getInstance().mark(providerId, notename).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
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
     * 上传语音
     *
     * @param callBack
     * @param one_time_use
     * @param is_preset
     */
    public static void saveVoiceV2(String one_time_use, String is_preset, String voice_duration, final SaveVoiceCallBack callBack) {
        // All three arguments are strings passed straight to the request. On success the callback
        // receives the URL from UploadSingleRes first and the server message second.
        AuthClient.getInstance().saveVoiceV2(one_time_use, is_preset, voice_duration).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadSingleRes>() {
                    @Override
                    public void accept(UploadSingleRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getUrl(), res.getMessage());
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
     * 发起语音通话计费
     *
     * @param passiveUserId
     * @param starttime
     */
    public static void talkCharging(long passiveUserId, int starttime, final TalkCallBack callBack) {
        // Goes through WebClient rather than AuthClient. starttime is passed as given, and the
        // outcome reaches callBack as the success message, the failure message or the error text.
        WebClient.getInstance().talkCharging(passiveUserId, starttime).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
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
     * 发送验证码
     */
    public static void sendSmsCode(String mobile, String mobile_area, final SmsCallBack callBack) {
        // A network error is printed and then reported through SmsCallBack.onThrowable.
        AuthClient.getInstance().sendMobileCode(mobile, mobile_area).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
                        } else {
                            callBack.onFail(res.getMessage());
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
     * 获取短信提示
     *
     * @param provider_id
     * @param type
     */
    public static void smsCallRemind(Context context, long provider_id, String type) {
        // Only a true status is printed. A false status produces no output, and in no case is the
        // user shown anything.
        AuthClient.getInstance().smsCallRemind(provider_id, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            System.out.println("Call Remind:" + res.getMessage());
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
     * 对方不在线提示
     *
     * @param provider_id
     * @param type
     */
    public static void smsChatRemind(Context context, long provider_id, String type) {
        AuthClient.getInstance().chatRemind(provider_id, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            // On success a literal text is shown as the toast instead of a string
                            // resource, and then the server message is printed. A false status or
                            // an error is printed only.
                            AppUtil.showToast(context, "已短信提醒对方上线");
                            System.out.println("Chat Remind:" + res.getMessage());
                        }else {
                            System.out.println("Chat Remind fail:" + res.getMessage());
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
     * 用户个人资料回调用函数
     */
    public interface ProfileCallBack {
        /**
         * Called on the main thread with the parsed profile when the response status is true.
         */
        void onSuccess(UserProfile userProfile);

        /**
         * Receives the server's message when the status is false.
         */
        void onFail(String message);

        void onThrowable(String message);
    }

    /**
     * 同步用户信息回调函数
     */
    public interface SyncCallBack {
        /**
         * Called after UserSyncCache has already been replaced, when loadMySync succeeds.
         */
        void onSuccess(UserSync userSync);

        void onFail(String message);

        void onThrowable(String message);
    }

    /**
     * 用户备注
     */
    public interface MarkSetCallBack {
        /**
         * Receives the MarkSet as returned; loadMarkSet does not cache it.
         */
        void onSuccess(MarkSet markSet);

        void onFail(String message);

        void onThrowable(String message);
    }

    /**
     * 关注回调用函数
     */
    public interface FollowCallBack {
        /**
         * Receives the server message on success, because the follow response carries no data
         * object.
         */
        void onSuccess(String message);

        void onFail(String message);

        void onThrowable(String message);
    }

    /**
     * 上传语音回调
     */
    public interface SaveVoiceCallBack {
        /**
         * url comes from UploadSingleRes.getUrl and message from the same response.
         */
        void onSuccess(String url, String message);

        void onFail(String message);

        void onThrowable(String message);
    }

    /**
     * 语音通话收费
     */
    public interface TalkCallBack {
        /**
         * Receives the server message when the charging request reports a true status.
         */
        void onSuccess(String message);

        void onFail(String message);

        void onThrowable(String message);
    }

    /**
     * 发送短信
     */
    public interface SmsCallBack {
        /**
         * Receives the server message when the SMS request reports a true status.
         */
        void onSuccess(String message);

        void onFail(String message);

        /**
         * sendSmsCode calls this with the error text when its request fails with a network error.
         */
        void onThrowable(String throwable);
    }

}
