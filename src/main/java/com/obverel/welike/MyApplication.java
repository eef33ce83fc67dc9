/*
 * Application object that sets up process-wide services once at startup and keeps their shared
 * state for the rest of the app. onCreate applies the saved language, loads the cached login, then
 * sets up the recorder, config, the RTC engine and RTM client, activity tracking, MMKV and push,
 * in that order. The RTC engine, RTM client and call manager all report to one
 * EngineEventListener, and screens subscribe to it through registerEventListener. Tokens are
 * fetched asynchronously: refreshRtmToken stores the RTM token and then logs in, while the RTC
 * token is cached per channel and served by getRtc_token.
 */
package com.obverel.welike;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.mixpush.core.MixPushClient;
import com.tencent.mmkv.MMKV;
import com.obverel.welike.chats.common.Config;
import com.obverel.welike.chats.common.EngineEventListener;
import com.obverel.welike.chats.common.Global;
import com.obverel.welike.chats.common.IEventListener;
import com.obverel.welike.chats.utils.RtcUtils;
import com.obverel.welike.chats.utils.RtmUtils;
import com.obverel.welike.langage.LanguageLocalListener;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.langage.MultiLanguage;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.push.MyPushReceiver;
import com.obverel.welike.utils.ActivityManagerUtil;
import com.obverel.welike.utils.FileUtils;
import com.obverel.welike.utils.SPUtil;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;

import java.util.Locale;

public class MyApplication  extends Application {

    /**
     * Set in onCreate and never cleared, so getInstance and getAppContext return null only before
     * onCreate has run.
     */
    private static MyApplication app = null;
    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Loaded from UserAuthCache at startup and again in updateId; setUserAuth replaces it in
     * memory only and does not write to the cache.
     */
    private UserAuth mUserAuth;

    public void setUserAuth(UserAuth userAuth) {
        mUserAuth = userAuth;
    }

    public UserAuth getUserAuth() {
        return mUserAuth;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initRecord and initConfig, which reach the context through
        // getAppContext and would get null otherwise.
        app = this;
        // The listener is how MultiLanguage looks up the user-chosen locale each time it wraps a
        // context.
        MultiLanguage.init(new LanguageLocalListener() {
            @Override
            public Locale getSetLanguageLocale(Context context) {
                return LocalManageUtil.getSetLanguageLocale(context);
            }
        });

        MultiLanguage.setApplicationLanguage(this);
        mUserAuth = UserAuthCache.getInstance().getUserAuth();


        // Order matters: initConfig must run before anything calls getUserId_2, config() or
        // loginRtmClient, because mConfig stays null until then.
        initRecord(this);
        initConfig();
        initEngine();
        requestActivity();

        MMKV.initialize(this);
        initMixPush();
    }

    /**
     * 初始化推送
     */
    private void initMixPush() {
        // The receiver is set before register so that callbacks produced by registration already
        // have a handler.
        MixPushClient.getInstance().setPushReceiver(new MyPushReceiver());
        MixPushClient.getInstance().register(this);
    }

    /**
     * 获取项目的全局的Context
     */
    public static Context getAppContext() {
        // Guards against calls that come before onCreate has stored the instance.
        if (app == null) return null;
        return app.getApplicationContext();
    }

    /**
     * 获取项目的全局的Application
     */
    public static MyApplication getInstance() {
        return app;
    }





    /**
     * 在attachBaseContext方法获取在base的app语言经过Multilanguage包装
     *
     * @param base base
     */
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the system language is saved from base here
        // and the locale-wrapped context becomes the application's base context.
        LocalManageUtil.saveSystemCurrentLanguage(base);
        super.attachBaseContext(MultiLanguage.setLocal(base));
    }

    /**
     * app跟随系统切换语言，需要在onConfigurationChanged重新保存系统语言
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new configuration carries the system language the user has just switched to; saving
        // it first lets the following call re-apply the correct locale.
        LocalManageUtil.saveSystemCurrentLanguage(getApplicationContext(), newConfig);
        //重新设置语言
        MultiLanguage.onConfigurationChanged(getApplicationContext());
    }

    private Config mConfig;
    private Global mGlobal;

    private RtcEngine mRtcEngine;
    private RtmClient mRtmClient;

    private EngineEventListener mEventListener;
    /**
     * RTC token and the channel it was fetched for; both are written only by a successful
     * refreshRtcToken, and getRtc_token compares the channel before it reuses the token.
     */
    private String mRtcToken;
    private String mRtcTokenChannel;

    /**
     * Set only by refreshRtmToken's success callback; it stays null until the first refresh
     * succeeds.
     */
    private String mRtmToken;


    private RtmCallManager rtmCallManager;

    public String getUserId_2()
    {
        // Throws NullPointerException if called before initConfig has created mConfig.
        return mConfig.getUserId();
    }

    private void initConfig() {
        mConfig = new Config(getAppContext());
        mGlobal = new Global();
    }

    private void initEngine() {
        // The app ID comes from string resources; an empty value stops startup with a
        // RuntimeException, since neither SDK can be created without it.
        String appId = getString(R.string.agora_app_id);

        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/");
        }

        // Create event listener
        mEventListener = new EngineEventListener();


        // Any SDK failure in this block is only printed, so mRtcEngine, mRtmClient or
        // rtmCallManager can stay null afterwards; the event listener is created before the try
        // and is therefore always set.
        try {
            // Create RTC Engine
            mRtcEngine = RtcEngine.create(
                    getApplicationContext(), appId, mEventListener
            );

            // Set channel profile
            mRtcEngine.setChannelProfile(0);
            // Enable dual stream mode
            mRtcEngine.enableDualStreamMode(true);
            // Enable video
            mRtcEngine.enableVideo();

            // Set Agora SDK log path
            mRtcEngine.setLogFile(
                    FileUtils.rtmLogFile(getApplicationContext())
            );

            /*
            Initializes the RTM service.
             */
            mRtmClient = RtmClient.createInstance(
                    getApplicationContext(), appId, mEventListener);
            // Set Agora SDK log path
            mRtmClient.setLogFile(
                    FileUtils.rtmLogFile(getApplicationContext())
            );

            // The call manager shares the same listener, so call invitations reach the same
            // IEventListener subscribers as engine and messaging events.
            rtmCallManager = mRtmClient.getRtmCallManager();
            rtmCallManager.setEventListener(mEventListener);



        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("initEngine Exception:"+e.toString());
        }
    }

    public void updateId()
    {
        // Re-reads the user ID into mConfig and reloads the cached login, for use after the stored
        // user changes.
        mConfig.updateID(getAppContext());
        mUserAuth = UserAuthCache.getInstance().getUserAuth();
    }

    public void loginRtmClient() {

        // Logs in with whatever mRtmToken currently holds and the config's user ID;
        // refreshRtmToken calls this after it has stored a new token, so a direct call before that
        // passes null.
        mRtmClient.login(mRtmToken, mConfig.getUserId(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "rtm client login success"+
                            "userId:"+mConfig.getUserId());
                    System.out.println("rtm client login success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.i(TAG, "rtm client login failed:" + errorInfo.getErrorDescription());
                    System.out.println("rtm client login failed:" + errorInfo.getErrorDescription());
                }
            });

    }

    public RtcEngine rtcEngine() {
        return mRtcEngine;
    }

    public RtmClient rtmClient() {
        return mRtmClient;
    }

    /**
     * Both methods do nothing if the listener was never created; subscribers are kept inside
     * EngineEventListener.
     */
    public void registerEventListener(IEventListener listener) {
        if (mEventListener != null) {
            mEventListener.registerEventListener(listener);
        }
    }

    public void removeEventListener(IEventListener listener) {
        if (mEventListener != null) {
            mEventListener.removeEventListener(listener);
        }
    }

    public RtmCallManager rtmCallManager() {
        return rtmCallManager;
    }


    public EngineEventListener getEngineEventListener() {
        return mEventListener;
    }

    public Config config() {
        return mConfig;
    }

    public Global global() {
        return mGlobal;
    }


    public void refreshRtmToken() {
        RtmUtils.refreshRtmToken(getApplicationContext(), new RtmUtils.RtmTokenCallBack() {
            @Override
            public void onSuccess(String rtmToken) {
                // The token is persisted and kept in memory before the login that uses it starts;
                // on failure the previous token and login state stay as they were.
                SPUtil.getInstance(getApplicationContext()).saveRtmToken(rtmToken);
                mRtmToken = rtmToken;

                loginRtmClient();
                Log.i(TAG, "refreshRtmToken onSuccess");
            }

            @Override
            public void onFail(String message) {
                System.out.println("refreshRtmToken onFail:" + message);
                Log.i(TAG, "refreshRtmToken onFail:" + message);
            }

            @Override
            public void onThrowable(String message) {
                System.out.println("refreshRtmToken onThrowable:" + message);
                Log.i(TAG, "refreshRtmToken onThrowable:" + message);
            }
        });
    }

    /**
     * A non-empty mRtcToken is returned while it was fetched for channelName_. For another channel
     * a refresh starts and null is returned. When it is empty, a refresh starts and the value is
     * read back from SPUtil at once. A token that arrives later through the callback replaces
     * mRtcToken only then.
     */
    public String getRtc_token(String channelName_ )
    {
        // Example: after a token was fetched for "A", asking for "B" gives otherChannel true, a
        // refresh starts for "B" and null is returned. Before the first successful refresh
        // mRtcTokenChannel is null, so otherChannel is false and only an empty or null token
        // triggers a refresh.
        boolean otherChannel = mRtcTokenChannel != null && !TextUtils.equals(mRtcTokenChannel, channelName_);
        if (otherChannel || mRtcToken==null || TextUtils.equals(mRtcToken,""))
        {
            refreshRtcToken( channelName_ );
            mRtcToken = otherChannel ? null : SPUtil.getInstance(getApplicationContext()).getRtcToken();
        }

        return mRtcToken;
    }

    public void refreshRtcToken(final String channelName_ ) {
        RtcUtils.refreshRtcToken(getApplicationContext(), channelName_, new RtcUtils.RtcTokenCallBack() {
            @Override
            public void onSuccess(String rtcToken) {
                SPUtil.getInstance(getApplicationContext()).saveRtcToken(rtcToken);
                mRtcToken = rtcToken;
                // The channel is recorded together with the token, so a later getRtc_token call
                // for the same channel reuses it without another request.
                mRtcTokenChannel = channelName_;
                Log.i(TAG, "refreshRtcToken onSuccess");
            }

            @Override
            public void onFail(String message) {
                Log.i(TAG, "refreshRtcToken onFail:" + message);
            }

            @Override
            public void onThrowable(String message) {
                Log.i(TAG, "refreshRtcToken onThrowable:" + message);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // onTerminate is not called on real devices, so this cleanup runs only where the platform
        // invokes it.
        destroyEngine();
    }

    private void destroyEngine() {
        // RtcEngine.destroy is static and releases the instance that RtcEngine.create made.
        if (mRtcEngine != null)
            RtcEngine.destroy();

        if (mRtmClient != null) {
            mRtmClient.logout(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    Log.i(TAG, "rtm client logout success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.i(TAG, "rtm client logout failed:" + errorInfo.getErrorDescription());
                }
            });
            // release is called right after logout is requested, without waiting for the logout
            // callback.
            mRtmClient.release();
        }
    }

    private void initRecord(Application application) {
        RecordManager.getInstance().init(application, false);
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        // Recordings go to a "Record" subfolder of the app's external Music directory, and
        // initRecord switches the recorder to MP3 format first.
        String recordDir = String.format(Locale.getDefault(),
                "%s/Record/", getAppContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath());
        // 设置录音保存路径
        RecordManager.getInstance().changeRecordDir(recordDir);
    }

    /**
     * 手机震动
     */
    public void phoneVibrates() {


        // In Vibrator's pattern the first value is the initial delay, and after that the values
        // alternate between on and off times: wait 150 ms, vibrate 250 ms, pause 150 ms, vibrate
        // 250 ms. A repeat index of -1 plays the pattern once.
        long[] pattern = {
                150, 250, 150, 250
        };
        ((Vibrator) MyApplication.getInstance().getSystemService(
                MyApplication.getAppContext().VIBRATOR_SERVICE)).
                vibrate(pattern, -1);
    }

    private void requestActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            //打开的activity界面实例
            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume is tracked, so ActivityManagerUtil keeps the most recently resumed
                // activity and nothing is cleared when an activity is paused or destroyed.
                ActivityManagerUtil.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }



            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

}
