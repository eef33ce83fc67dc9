/*
 * Runs the video-call side of a room. The constructor fetches the room's member list; once it
 * arrives it parses the local uid, registers for engine events, binds a local texture view and
 * joins the channel. Engine callbacks check each uid against the member list. Members get a video
 * tile, reported through RtcInterface and LiveData; other uids are treated as screen shares.
 * lineModels, textureViewSparseArray and userVideoSparseArray are shared by all callbacks, and
 * onDestroy unregisters the listener and leaves the channel.
 */
package com.solvonix.third.party.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.TextureView;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.solvonix.third.party.bo.RoomConfig;
import com.solvonix.third.party.bo.VideoConfigChange;
import com.solvonix.third.party.bo.VideoUserBO;
import com.solvonix.third.party.impl.RtcApiImpl;
import com.solvonix.third.party.model.UserLineModel;
import com.solvonix.third.party.rtc.RTCEventListener;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class RtcComponent implements RTCEventListener {

    private Context context;
    private View shareScreenContainer;
    private MutableLiveData<VideoUserBO> userVideoChangeData = new MutableLiveData<>();
    /**
     * Views are created lazily and reused per uid, so a uid that appears again renders into the
     * same TextureView until it goes offline.
     */
    private SparseArray<TextureView> textureViewSparseArray = new SparseArray<>();//view index对应操作好各个视频view id
    private MutableLiveData<VideoConfigChange> videoConfigChangeMutableLiveData = new MutableLiveData<>();//视频音频开关变化
    private String token;
    private String channelName;
    private String roomId;
    private int rtcId;
    /**
     * Null until getAllUser first emits; each emission replaces it. The loops in
     * onJoinChannelSuccess, onUserOffline, onRemoteVideoStateChanged and setUserVideoArea read it
     * without a null check.
     */
    private List<UserLineModel> lineModels;
    /**
     * Last video state per member uid, written by onRemoteVideoStateChanged and read by
     * setUserVideoArea to seed a new tile's open video and audio flags.
     */
    private SparseArray<VideoConfigChange> userVideoSparseArray = new SparseArray<>();
    private int roomType;
    private boolean enableVideo;
    private boolean enableAduio;
    private boolean isCreate;
    /**
     * Optional host callback; every use checks it for null first.
     */
    RtcInterface rtcInterface;

    public void setRtcInterface(RtcInterface rtcInterface) {
        this.rtcInterface = rtcInterface;
    }

    public RtcComponent(Context context
            , View shareScreenContainer
            , String token
            , String channelName
            , String uuid
            , String roomId, int roomType
            , boolean isCreate) {
        this.context = context;
        this.shareScreenContainer = shareScreenContainer;
        this.token = token;
        this.channelName = channelName;
        this.roomId = roomId;
        this.roomType = roomType;
        // The join waits for the member list because the callbacks it triggers look users up in
        // lineModels. rtcId is assigned before initializeAndJoinChannel, which keys the local view
        // by it; a uuid of "1024" gives rtcId 1024, and a non-numeric uuid throws
        // NumberFormatException inside the stream.
        getAllUser().doOnNext(new Consumer<List<UserLineModel>>() {
            @Override
            public void accept(List<UserLineModel> userLineModels) throws Throwable {
                rtcId = Integer.valueOf(uuid);
                initializeAndJoinChannel();
            }
        }).subscribe(new EmRxjava<>());
    }

    /**
     * This callback listens for the user status change.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        //判断是否为成员
        getAllUser()
                .flatMap(userLineModels -> Observable.fromIterable(userLineModels))
                .filter(model -> model.id == uid)
                .toList()
                .toObservable()
                .doOnNext(userLineModels -> {
                    // The list holds only members whose id equals uid, so non-empty means a member
                    // joined and an empty list means the stream is taken as a screen share.
                    if (userLineModels.size() > 0) {
                        setUserVideoArea(uid);
                    } else {//是否为分屏
                        // The share's view is keyed by its own uid, reused if present and handed
                        // to the host with isAdd true before rendering is bound.
                        TextureView textureView = textureViewSparseArray.get(uid);
                        if (textureView == null) {
                            textureView = RtcEngine.CreateTextureView(context);
                            textureViewSparseArray.put(uid, textureView);
                        }
                        if(rtcInterface!=null){
                            rtcInterface.shareScreen(textureView, uid, true);
                        }
                        setupVideoByVideoCanvas(uid, new VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    }
                }).subscribe(new EmRxjava<>());
    }

    /**
     * 某个用户离开
     */
    @Override
    public void onUserOffline(final int uid, int reason) {
        // Posting to the container's thread keeps the list and map edits and the host callbacks on
        // that view's thread.
        shareScreenContainer.post(() -> {
            for (int position = 0; position < lineModels.size(); position++) {
                if (lineModels.get(position).id == uid) {
                    // Binding a canvas with a null view detaches rendering for that uid before its
                    // view is dropped.
                    setupVideoByVideoCanvas(uid, new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    VideoUserBO videoUserBO = new VideoUserBO();
                    videoUserBO.setUuid(uid);
                    // Removal by index is followed by an immediate return, so only the first
                    // matching member is handled and the loop index never runs past the shortened
                    // list.
                    lineModels.remove(position);
                    textureViewSparseArray.remove(uid);
                    if(rtcInterface!=null){
                        rtcInterface.userVideoChange(videoUserBO);
                    }
                    return;
                }
            }
            //退出共享
            TextureView surface = textureViewSparseArray.get(uid);
            if(rtcInterface!=null){
                rtcInterface.shareScreen(surface, uid, false);
            }
            textureViewSparseArray.remove(uid);
        });
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.d("rtcComponent", "onJoinChannelSuccess");
        // Reports the local user's tile with video off, which matches enableLocalVideo(false) at
        // join; the view is normally the one created in initializeAndJoinChannel.
        for (int i = 0; i < lineModels.size(); i++) {
            UserLineModel lineModel0 = lineModels.get(i);
            if (uid == lineModel0.id) {
                TextureView textureView = textureViewSparseArray.get(uid);
                if (textureView == null) {
                    textureView = RtcEngine.CreateTextureView(context);
                    textureViewSparseArray.put(uid, textureView);
                }
                VideoUserBO videoUserBO = new VideoUserBO();
                videoUserBO.setUuid(uid);
                videoUserBO.setOpenVideo(false);
                videoUserBO.setUserImage(lineModel0.headphoto);
                videoUserBO.setTextureView(textureView);
                if(rtcInterface!=null){
                    rtcInterface.userVideoChange(videoUserBO);
                }
                return;
            }
        }
    }

    @Override
    public void onError(int err) {
        Log.d("rtcComponent", "onError:" + err);
    }

    @Override
    public void onUserEnableVideo(int uid, boolean enabled) {
        Log.d("onUserEnableVideo", "uid:" + uid);
    }

    @Override
    public void onUserEnableLocalVideo(int uid, boolean enabled) {

    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {

    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        //远端视频状态发生改变
        if (state == Constants.REMOTE_VIDEO_STATE_STARTING || state == Constants.REMOTE_VIDEO_STATE_STOPPED) {
            for (int i = 0; i < lineModels.size(); i++) {
                UserLineModel lineModel0 = lineModels.get(i);
                if (uid == lineModel0.id) {
                    VideoConfigChange configChange = userVideoSparseArray.get(uid);
                    if (configChange == null) {
                        configChange = new VideoConfigChange();
                    }
                    configChange.setChangeType(1);
                    configChange.setVideo(state == Constants.REMOTE_VIDEO_STATE_STARTING);
                    configChange.setUid(uid);
                    userVideoSparseArray.put(uid, configChange);
                    // postValue can be called from any thread; the direct interface call happens
                    // right after, on the callback's thread.
                    videoConfigChangeMutableLiveData.postValue(configChange);
                    if(rtcInterface!=null){
                        rtcInterface.videoConfigChange(configChange);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        Log.d("rtcComponent", "onRemoteAudioStateChanged:" + uid);

    }


    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Log.d("rtcComponent", "onFirstRemoteVideoDecoded:" + uid);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        Log.d("rtcComponent", "onFirstRemoteVideoFrame:" + uid);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // Only a failed connection is acted on, by asking the host to log out; every other state
        // is ignored.
        if (state == Constants.CONNECTION_STATE_FAILED) {
            if(rtcInterface!=null){
                rtcInterface.loginOut();
            }
        }

    }

    /**
     * 加入频道
     */
    private void initializeAndJoinChannel() {
        // Registered before joinChannel so that onJoinChannelSuccess and peer events reach this
        // object.
        RtcApiImpl.getDefault().addEventListener(this);
        TextureView textureView = RtcEngine.CreateTextureView(context);
        textureViewSparseArray.put(rtcId, textureView);
        // The local canvas is bound before joining so preview rendering has a target as soon as
        // the engine starts.
        setupVideoByVideoCanvas(rtcId, new VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, rtcId));
        RtcApiImpl.getDefault().joinChannel(token, channelName, rtcId);
        RtcApiImpl.getDefault().rtcEngine().enableVideo();
        // The video module is enabled but camera capture starts off; enableVideo(true) later turns
        // capture on.
        RtcApiImpl.getDefault().rtcEngine().enableLocalVideo(false);
    }

    private void setupVideoByVideoCanvas(int uid, VideoCanvas videoCanvas) {
        // Routes by uid: the local id goes to setupLocalVideo, any other uid to setupRemoteVideo.
        if (uid == rtcId) {
            RtcApiImpl.getDefault().rtcEngine().setupLocalVideo(videoCanvas);
        } else {
            RtcApiImpl.getDefault().rtcEngine().setupRemoteVideo(videoCanvas);
        }
    }

    /**
     * 获取所有用户
     */
    private Observable<List<UserLineModel>> getAllUser() {
        // Each call refetches the members and, as a side effect, overwrites lineModels, so every
        // subscriber refreshes the shared list.
        return RtcApiImpl.getDefault()
                .getRtcRtmClient().roomAllUser(roomId)
                .doOnNext((Consumer<List<UserLineModel>>) lineModels -> this.lineModels = lineModels);
    }

    /**
     * Capture stays on and only publishing is toggled: enableVideo(false) leads to
     * muteLocalVideoStream(true). The flag is kept for getRoomCinfig.
     */
    public void enableVideo(boolean enable) {
        this.enableVideo = enable;
        RtcApiImpl.getDefault().rtcEngine()
                .enableLocalVideo(true);
        RtcApiImpl.getDefault().rtcEngine()
                .muteLocalVideoStream(!enable);
        RtcApiImpl.getDefault().rtcEngine()
                .muteRemoteVideoStream(rtcId, enable);
    }

    /**
     * Capture and publishing are switched together, so enable false both stops local audio capture
     * and mutes the outgoing stream.
     */
    public void enableAudio(boolean enable) {
        RtcApiImpl.getDefault().rtcEngine()
                .enableAudio();
        RtcApiImpl.getDefault().rtcEngine()
                .enableLocalAudio(enable);
        RtcApiImpl.getDefault().rtcEngine()
                .muteLocalAudioStream(!enable);
        this.enableAduio = enable;
    }


    private void setUserVideoArea(int uid) {
        for (int i = 0; i < lineModels.size(); i++) {
            UserLineModel sunLineModel = lineModels.get(i);
            // Compares ids as decimal strings, which gives the same result as comparing the ints.
            // The loop does not stop at a match, so each matching entry emits a tile.
            if (TextUtils.equals("" + uid, "" + sunLineModel.id)) {
                TextureView textureView = textureViewSparseArray.get(uid);
                if (textureView == null) {
                    textureView = RtcEngine.CreateTextureView(context);
                    textureViewSparseArray.put(uid, textureView);
                }
                VideoConfigChange configChange = userVideoSparseArray.get(uid);
                VideoUserBO videoUserBO = new VideoUserBO();
                videoUserBO.setUuid(uid);
                videoUserBO.setUserImage(sunLineModel.headphoto);
                videoUserBO.setTextureView(textureView);
                // With no recorded state change, the open flags keep VideoUserBO's defaults.
                if (configChange != null) {
                    videoUserBO.setOpenVideo(configChange.isVideo());
                    videoUserBO.setOpenAudio(configChange.isAudio());
                }
                // Observers of getUserVideoChangeData and the host interface both receive the same
                // object.
                userVideoChangeData.postValue(videoUserBO);
                if(rtcInterface!=null){
                    rtcInterface.userVideoChange(videoUserBO);
                }
                setupVideoByVideoCanvas(uid, new VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
        }
    }

    public MutableLiveData<VideoUserBO> getUserVideoChangeData() {
        return userVideoChangeData;
    }

    /**
     * Host callbacks: shareScreen gets isAdd true when a non-member stream joins and false when it
     * leaves; userVideoChange carries member tiles and departures.
     */
    public interface RtcInterface {
        void shareScreen(TextureView textureView, int uuid, boolean isAdd);

        void userVideoChange(VideoUserBO videoUserBO);

        void videoConfigChange(VideoConfigChange configChange);

        void loginOut();
    }

    public MutableLiveData<VideoConfigChange> getVideoConfigChangeMutableLiveData() {
        return videoConfigChangeMutableLiveData;
    }

    /**
     * Snapshot of the last requested flags, both false until enableVideo or enableAudio is called;
     * the user id is rtcId as a decimal string, so it reads "0" before the member list arrives.
     */
    public RoomConfig getRoomCinfig() {
        RoomConfig roomConfig = new RoomConfig();
        roomConfig.setEnableVideo(enableVideo);
        roomConfig.setEnableAduio(enableAduio);
        roomConfig.setUserId(rtcId + "");
        return roomConfig;
    }

    public void onDestroy() {
        // Unregistering first stops callbacks during leaveChannel from reaching this object.
        RtcApiImpl.getDefault().removeEventListener(this);
        RtcApiImpl.getDefault().rtcEngine().leaveChannel();
        RtcApiImpl.getDefault().onClear();
    }
}
