package com.obverel.welike.chats.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mmkv.MMKV;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.chats.model.NoticeGroupModel;
import com.obverel.welike.chats.utils.RtmChannelUtils;
import com.obverel.welike.chats.utils.RtmUtils;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.db.dbmodel.ChatUser;
import com.obverel.welike.event.ChangeGroupListEvent;
import com.obverel.welike.event.UpdateGroupEvent;
import com.obverel.welike.event.UpdateNotReadEvent;
import com.solvonix.third.party.bo.MettingBOInvitationBO;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.utils.ActivityManagerUtil;
import com.obverel.welike.utils.GiftToast;
import com.obverel.welike.utils.PlayCallMediaUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class EngineEventListener extends IRtcEngineEventHandler implements RtmClientListener, RtmCallEventListener {

    private List<IEventListener> mListeners = new ArrayList<>();
    private ConcurrentHashMap<String, FileUploadProGressListener> hashMap = new ConcurrentHashMap<>();
    private Handler mHandler = new Handler();
    private Context mContext;
    private String mPeerId;
    private String uMeId = MyApplication.getInstance().getUserId_2();
    private PlayCallMediaUtil playCallMediaUtil = new PlayCallMediaUtil(false);

    private void play() {
        final Uri uri = Uri.parse(
                "android.resource://" + "com.obverel.welike" + "/" + R.raw.rtc_message);
        playCallMediaUtil.play(MyApplication.getAppContext(), uri);
    }

    private static void phoneVibrates(){
        Vibrator vibrator = (Vibrator) MyApplication.getInstance().getSystemService(MyApplication.getAppContext().VIBRATOR_SERVICE);
        long[] pattern = {150,250,150,250};
        vibrator.vibrate(pattern,-1);
    }

    public void setActivityUI(Activity activity){
        this.mContext = activity;
    }

    public void setCurrentPeerId(String peerId){
        this.mPeerId = peerId;
    }

    public void registerEventListener(IEventListener eventListener) {
        if (!mListeners.contains(eventListener)) {
            mListeners.add(eventListener);
        }
    }

    public void removeEventListener(IEventListener eventListener) {
        mListeners.remove(eventListener);
    }

    public void registerFileProgressEvent(String msgId, FileUploadProGressListener listener) {
        if (hashMap.containsKey(msgId))
            return;
        else
            hashMap.put(msgId, listener);
    }

    public void removeFileprogressEvent(String msgId) {
        if (!hashMap.containsKey(msgId))
            return;
        else
            hashMap.remove(msgId);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onUserOffline(uid, reason);
        }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onConnectionStateChanged(state, reason);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onRemoteVideoStateChanged(uid, state, reason, elapsed);
        }
    }

    @Override
    public void onUserEnableVideo(int uid, boolean enabled) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onUserEnableVideo(uid, enabled);
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onUserMuteAudio(uid, muted);
        }
    }

    @Override
    public void onUserEnableLocalVideo(int uid, boolean enabled) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onUserEnableLocalVideo(uid, enabled);
        }
    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
        String content = rtmMessage.getText();
        Log.d("content", content);
        if (content.toLowerCase().contains("[#GIFT".toLowerCase()) && content.contains("#]") && content.length() > 13) {
            String showInfos = content.substring(7, content.length() - 2);
            mHandler.post(() -> {
                try {
                    phoneVibrates();
                    GiftToast.showGift(ActivityManagerUtil.getInstance().getmCurrentActivty(), showInfos);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            });
        } else if (content.contains("[#image") && content.contains("#]") && content.length() > 14) {
            String url = content.substring(8, content.length() - 2);
            ChatMessage chatMessageBO = RtmUtils.rtm2MessageFromUiapp("image", "" + peerId, "" + uMeId, url, rtmMessage.getServerReceivedTs(),
                    false);

            DBManager.getInstance().getDBUtil().save(chatMessageBO);
            ChatUser chatUser = RtmUtils.rtmUser2LocalUser(peerId, rtmMessage.getServerReceivedTs(), "image", content, false);
            // 保存用户和聊天对象信息
            DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);

            if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof MessageActivity && mPeerId.equals(peerId)) {
                sendBroadcast(chatMessageBO);
                phoneVibrates();
            } else {
                setNotReadNumber(peerId);
                refreshSendBroadcast(true);
                play();
            }


        } else if (content.contains("[#voice") && content.contains("#]") && content.length() > 14) {
            String voiceStr = content.substring(8, content.length() - 2);
            ChatMessage chatMessageBO = RtmUtils.rtm2MessageFromUiapp("voice", "" + peerId, "" + uMeId, voiceStr, rtmMessage.getServerReceivedTs(),
                    false);

            DBManager.getInstance().getDBUtil().save(chatMessageBO);
            ChatUser chatUser = RtmUtils.rtmUser2LocalUser(peerId, rtmMessage.getServerReceivedTs(), "voice", content, false);
            // 保存用户和聊天对象信息
            DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);

            if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof MessageActivity && mPeerId.equals(peerId)) {
                sendBroadcast(chatMessageBO);
                phoneVibrates();
            } else {
                setNotReadNumber(peerId);
                refreshSendBroadcast(true);
                play();
            }

        } else if (content.contains("[#video") && content.contains("#]") && content.length() > 14) {
            String videoStr = content.substring(8, content.length() - 2);

            ChatMessage chatMessageBO = RtmUtils.rtm2MessageFromUiapp("video", "" + peerId, "" + uMeId, videoStr, rtmMessage.getServerReceivedTs(),
                    false);

            DBManager.getInstance().getDBUtil().save(chatMessageBO);
            ChatUser chatUser = RtmUtils.rtmUser2LocalUser(peerId, rtmMessage.getServerReceivedTs(), "video", content, false);
            // 保存用户和聊天对象信息
            DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);

            if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof MessageActivity && mPeerId.equals(peerId)) {
                sendBroadcast(chatMessageBO);
                phoneVibrates();
            } else {
                setNotReadNumber(peerId);
                refreshSendBroadcast(true);
                play();
            }
        } else if (content.contains("[#GROUP") && content.contains("#]")) {
            String noticeContent = content.substring(7, content.length() - 2);

            Log.d("groupContent", noticeContent);
            Gson gson = new Gson();
            NoticeGroupModel noticeGroupModel;
            try {
                noticeGroupModel = gson.fromJson(noticeContent, NoticeGroupModel.class);
            } catch (JsonSyntaxException e) {
                Log.e("groupContent", "invalid group notice", e);
                return;
            }
            if (noticeGroupModel == null) {
                return;
            }
            if (noticeGroupModel.type == 1) {
                //创建群
                RtmChannelUtils.getInstance().createChannel(noticeGroupModel.groupId);
            } else if (noticeGroupModel.type == 2) {
                RtmChannelUtils.getInstance().delectRtmChannel(noticeGroupModel.groupId, false);
            } else {
                RtmChannelUtils.getInstance().delectRtmChannel(noticeGroupModel.groupId, true);
            }
            EventBus.getDefault().post(new UpdateGroupEvent());
            EventBus.getDefault().post(new ChangeGroupListEvent());
        } else if (content.toLowerCase().contains("[#METTING".toLowerCase()) && TextUtils.equals(content.substring(content.length() - 2), "#]")) {
            String[] descAndValue = content.split("-", 2);
            if (descAndValue.length < 2 || descAndValue[1].length() < 2) {
                return;
            }
            String value = descAndValue[1].substring(0, descAndValue[1].length() - 2);
            Gson gson = new Gson();
            MettingBOInvitationBO mettingBOInvitationBO;
            try {
                mettingBOInvitationBO = gson.fromJson(value, MettingBOInvitationBO.class);
            } catch (JsonSyntaxException e) {
                Log.e("content", "invalid meeting invitation", e);
                return;
            }
            ChatMessage chatMessageBO = RtmUtils.rtm2MessageMetting("" + peerId, "" + uMeId, value, rtmMessage.getServerReceivedTs(),
                    false);

            DBManager.getInstance().getDBUtil().save(chatMessageBO);
            ChatUser chatUser = RtmUtils.rtmUser2LocalUser(peerId, rtmMessage.getServerReceivedTs(), "meeting", content, false);
            // 保存用户和聊天对象信息
            DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);

            if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof MessageActivity && mPeerId.equals( peerId)) {
                sendBroadcast(chatMessageBO);
                phoneVibrates();
            } else {
                setNotReadNumber(peerId);
                refreshSendBroadcast(true);
                play();
            }
        } else {
            ChatMessage chatMessageBO = RtmUtils.rtm2MessageText("" + peerId, "" + uMeId, content, rtmMessage.getServerReceivedTs(),
                    false);

            DBManager.getInstance().getDBUtil().save(chatMessageBO);
            ChatUser chatUser = RtmUtils.rtmUser2LocalUser(peerId, rtmMessage.getServerReceivedTs(), "text", content, false);
            DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);

            if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof MessageActivity && mPeerId.equals(peerId)) {
                sendBroadcast(chatMessageBO);
                phoneVibrates();
            } else {
                setNotReadNumber(peerId);
                refreshSendBroadcast(true);
                play();
            }
        }
    }

    public void sendBroadcast(ChatMessage chatMessage) {
        String messageString = new Gson().toJson(chatMessage);
        Intent intent = new Intent("chat_message");
        intent.putExtra("message", messageString);
        LocalBroadcastManager.getInstance(ActivityManagerUtil.getInstance().getmCurrentActivty()).sendBroadcast(intent);
    }
    public void refreshSendBroadcast(boolean isRefresh) {
        Intent intent = new Intent("chat_refresh");
        intent.putExtra("refresh", isRefresh);
        LocalBroadcastManager.getInstance(ActivityManagerUtil.getInstance().getmCurrentActivty()).sendBroadcast(intent);
    }

    public void badgeSendBroadcast(int badgeNumber) {
        Intent intent = new Intent("chat_badge");
        intent.putExtra("badge", String.valueOf(badgeNumber));
        LocalBroadcastManager.getInstance(ActivityManagerUtil.getInstance().getmCurrentActivty()).sendBroadcast(intent);
    }

    @Override
    public void onTokenExpired() {
        MyApplication.getInstance().refreshRtmToken();
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onPeersOnlineStatusChanged(map);
        }
    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onLocalInvitationReceived(localInvitation);
        }
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String s) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onLocalInvitationAccepted(localInvitation, s);
        }
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String s) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onLocalInvitationRefused(localInvitation, s);
        }
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onLocalInvitationCanceled(localInvitation);
        }
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int i) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onLocalInvitationFailure(localInvitation, i);
        }
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
        ActivityManagerUtil.getInstance().toCallActviity(remoteInvitation);
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onRemoteInvitationAccepted(remoteInvitation);
        }
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onRemoteInvitationRefused(remoteInvitation);
        }
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onRemoteInvitationCanceled(remoteInvitation);
        }
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int i) {
        int count = mListeners.size();
        if (count > 0) {
            mListeners.get(count - 1).onRemoteInvitationFailure(remoteInvitation, i);
        }
    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {
        // 推送到DB,发送广播
        Observable.create((ObservableOnSubscribe<ChatMessage>) emitter -> {
            RtmUtils.rtm2Message(rtmImageMessage, s, MyApplication.getInstance().getUserId_2(), emitter, false);
        }).doOnNext(chatMessage -> {
            DBManager.getInstance().getDBUtil().save(chatMessage);
        }).doOnNext(chatMessage -> {
            ChatUser chatUser = RtmUtils.rtmUser2LocalUser(s, chatMessage.chatTime, chatMessage.messageType, chatMessage.chatContent, false);
            // 保存用户和聊天对象信息
            DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);
        }).doOnNext(chatMessage -> {

            if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof MessageActivity && mPeerId.equals(s)) {
                sendBroadcast(chatMessage);
                phoneVibrates();
            } else {
                play();
                setNotReadNumber(s);
                refreshSendBroadcast(true);
            }
        }).subscribe(new EmptyObserver<>());
    }

    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {
        // 推送到DB,发送广播
        Observable.create((ObservableOnSubscribe<ChatMessage>) emitter -> {
            RtmUtils.rtm2Message(rtmFileMessage, s, MyApplication.getInstance().getUserId_2(), emitter, false);
        }).doOnNext(chatMessage -> {
            DBManager.getInstance().getDBUtil().save(chatMessage);
        }).doOnNext(chatMessage -> {
            ChatUser chatUser = RtmUtils.rtmUser2LocalUser(s, chatMessage.chatTime, chatMessage.messageType, chatMessage.chatContent, false);
            // 保存用户和聊天对象信息
            DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);
        }).doOnNext(chatMessage -> {
            if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof MessageActivity && mPeerId.equals(s)) {
                sendBroadcast(chatMessage);
                phoneVibrates();
            } else {
                play();
                setNotReadNumber(s);
                refreshSendBroadcast(true);
            }
        }).subscribe(new EmptyObserver<>());
    }

    public void setNotReadNumber(String peerId) {
        int totalNumber = MMKV.defaultMMKV().decodeInt("totalSize");
        MMKV.defaultMMKV().encode("totalSize", totalNumber + 1);
        int peerNumber = MMKV.defaultMMKV().decodeInt(peerId);
        MMKV.defaultMMKV().encode(peerId, peerNumber + 1);
        EventBus.getDefault().post(new UpdateNotReadEvent());
    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long transaction) {
        for (FileUploadProGressListener fileUploadProGressListener : hashMap.values()) {
            fileUploadProGressListener.progress(transaction, progress.currentSize, progress.totalSize);
        }
    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long transaction) {

    }
}
