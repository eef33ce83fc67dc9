/*
 * Creates an Agora RTC engine and RTM client from one app id and hands both out through getters.
 * All RTC callbacks go to one shared AgoraRtcHandler, to which callers add or remove their own
 * handlers. If creation throws, the exception is only printed, so either getter can then return
 * null. release() tears down both clients.
 */
package com.dalvilia.metaparty;

import android.content.Context;

import com.dalvilia.metaparty.rtc.AgoraRtcHandler;
import com.dalvilia.metaparty.rtc.RtcEventHandler;
import com.dalvilia.metaparty.rtm.RtmMessageManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmClient;

/**
 * 常用的初始化内容
 */
public class AgoraEngine {

    private static final String TAG = AgoraEngine.class.getSimpleName();

    /**
     * 事件监听
     */
    private AgoraRtcHandler mRtcEventHandler = new AgoraRtcHandler();
    /**
     * 引擎
     */
    private RtcEngine mRtcEngine;
    private RtmClient mRtmClient;

    public AgoraEngine(Context ctx, String appId) {
        try{
            // 初始化init
            this.mRtcEngine = RtcEngine.create(ctx.getApplicationContext(), appId, mRtcEventHandler);
            this.mRtcEngine.enableVideo();
            this.mRtcEngine.setChannelProfile(1);
            this.mRtcEngine.enableDualStreamMode(false);

            // RTM callbacks for this client all go to the shared RtmMessageManager instance.
            this.mRtmClient = RtmClient.createInstance(ctx.getApplicationContext(), appId, RtmMessageManager.instance());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }



    public RtcEngine rtcEngine() {
        return this.mRtcEngine;
    }

    public RtmClient rtmClient() {
        return this.mRtmClient;
    }



    public void registerRtcHandler(RtcEventHandler handler) {
        if(mRtcEventHandler != null) {
            // 事件监听
            mRtcEventHandler.registerEventHandler(handler);
        }
    }

    public void removeRtcHandler(RtcEventHandler handler) {
        if (mRtcEventHandler != null) {
            mRtcEventHandler.removeEventHandler(handler);
        }
    }




    public void release() {
        if (mRtcEngine != null) {
            // destroy() is static, so it tears down the process-wide engine rather than acting on
            // this field.
            RtcEngine.destroy();
        }
        // rtm
        if (mRtmClient != null) {
            // Logs out before releasing the client; the null callback means the logout result is
            // not observed.
            mRtmClient.logout(null);
            mRtmClient.release();
        }
    }



}
