/*
 * Joins two real-time messaging channels for one room: a chat channel named after the room and a
 * command channel with "commands" appended. Chat text arrives through the chat listener, gets the
 * sender's avatar attached and is published to a LiveData and to an optional listener. Command
 * text is parsed into RTMEvent objects and published the same way. Call checkRoomType before any
 * send, since it creates both channel fields. Call delectRoom or onDestroy to leave the channels.
 * An in-memory map of user id to avatar URL is shared by the icon lookup, the history loader and
 * the cache-save method.
 */
package com.solvonix.third.party.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonix.third.party.bo.CloudStorageFile;
import com.solvonix.third.party.bo.GroupChatBO;
import com.solvonix.third.party.bo.MettingBOInvitationBO;
import com.solvonix.third.party.bo.RTMUserState;
import com.solvonix.third.party.bo.RequestChannelStatus;
import com.solvonix.third.party.bo.RequestChannelStatusValue;
import com.solvonix.third.party.bo.RoomChatMessageBO;
import com.solvonix.third.party.impl.RtcRtmClientImpl;
import com.solvonix.third.party.rtcm.DeviceState;
import com.solvonix.third.party.rtcm.DeviceStateValue;
import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.RTMEventUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public class RtcClientComponent {

    /**
     * Every LiveData here is filled with postValue, so it can be updated from messaging-SDK
     * callback threads; each also has a matching method on RTcClientInterface.
     */
    private MutableLiveData<RoomChatMessageBO> roomChatMessageBOMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<RTMEvent> deviceStateMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> userNumberData = new MutableLiveData<>();
    private MutableLiveData<String> onMemberJoinedLiveData = new MutableLiveData<>();
    private MutableLiveData<String> onMemberLeftLiveData = new MutableLiveData<>();

    /**
     * Taken as the first provider ServiceLoader finds; with no provider registered,
     * iterator().next() throws NoSuchElementException and the constructor fails.
     */
    private RtcRtmClientImpl rtcRtmClient;
    private Gson gson = new Gson();
    private int uid;
    private String channel_name;
    private boolean isCreate;
    private String userName;
    /**
     * The value 2 matches the literal chat type that sendOutUser writes into a GroupChatBO.
     */
    public static final int CHAT_MESSAGE_TYPE = 0;
    public static final int CHAT_VIDEO_CHANGE_TYPE = 1;
    public static final int CHAT_KICKED_OUT = 2;
    /**
     * Avatar cache keyed by user id; entries are added only through saveUserIconUrl and are never
     * removed.
     */
    private Map<String, String> iconUrl = new HashMap<>();
    private RTcClientInterface rTcClientInterface;

    public void setrTcClientInterface(RTcClientInterface rTcClientInterface) {
        this.rTcClientInterface = rTcClientInterface;
    }

    /**
     * Stores the room and user details only; no channel exists until checkRoomType runs.
     */
    public RtcClientComponent(String channelName, int uid, boolean isCreate, String userName) {
        this.uid = uid;
        this.isCreate = isCreate;
        rtcRtmClient = ServiceLoader.load(RtcRtmClientImpl.class).iterator().next();
        channel_name = channelName;
        this.userName = userName;
    }

    private RtmChannel rtmChannel;
    /**
     * Chat-channel listener: member-count changes and joins or leaves go to both the LiveData and
     * the interface, every text message goes to messageChat, and image and file messages are
     * ignored.
     */
    private RtmChannelListener channelMessageListener = new RtmChannelListener() {
        @Override
        public void onMemberCountUpdated(int memberCount) {
            userNumberData.postValue(memberCount);
            if (rTcClientInterface != null) {
                rTcClientInterface.numberChange(memberCount);
            }
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {

        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember fromMember) {
            Log.d("commandListener", "channelMessageListener:onMessageReceived:" + rtmMessage.getText());
            messageChat(rtmMessage.getText(), fromMember);
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {
            onMemberJoinedLiveData.postValue(rtmChannelMember.getUserId());
            if (rTcClientInterface != null) {
                rTcClientInterface.onMemberJoined(rtmChannelMember.getUserId());
            }
        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
            onMemberLeftLiveData.postValue(rtmChannelMember.getUserId());

            if (rTcClientInterface != null) {
                rTcClientInterface.onMemberLeft(rtmChannelMember.getUserId());
            }
        }
    };
    private RtmChannel rtmChannelCommand;
    /**
     * Command-channel listener: only text messages are handled, each parsed into an RTMEvent
     * before dispatch.
     */
    private RtmChannelListener commandListener = new RtmChannelListener() {
        @Override
        public void onMemberCountUpdated(int i) {

        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {

        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember fromMember) {
            Log.d("commandListener", "onMessageReceived:" + rtmMessage.getText());

            RTMEvent event = RTMEventUtil.parseRTMEvent(rtmMessage.getText());

            checkMsgRtmEvent(event, fromMember.getUserId());
        }


        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {

        }
    };
    /**
     * Shared by the chat join and by every send and leave call; success is ignored and a failure
     * is only logged with its error code.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {

        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            Log.d("errorCide", "errorCode:" + errorInfo.getErrorCode());
        }
    };
    /**
     * Runs once the command-channel join succeeds and announces the local user's state to that
     * channel. Camera and mic are off, speaking is allowed only for the room creator, and the user
     * list holds just this uid as text, e.g. uid 42 gives ["42"].
     */
    private ResultCallback commandResultCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {

            RTMUserState rtmUserState = new RTMUserState();
            rtmUserState.camera = false;
            rtmUserState.isSpeak = isCreate;
            rtmUserState.mic = false;
            rtmUserState.name = RtcClientComponent.this.userName;

            RequestChannelStatusValue requestChannelStatusValue = new RequestChannelStatusValue();

            requestChannelStatusValue.roomUUID = RtcClientComponent.this.channel_name;
            requestChannelStatusValue.userUUIDs = Arrays.asList(uid + "");
            requestChannelStatusValue.user = rtmUserState;

            RequestChannelStatus requestChannelStatus = new RequestChannelStatus(requestChannelStatusValue);

            RtmMessage rtmMessage = rtcRtmClient.getRtmClient().createMessage();
            rtmMessage.setText(RTMEventUtil.toText(requestChannelStatus));
            // rtmChannelCommand is already assigned here because checkRoomType sets it before
            // starting the join.
            rtmChannelCommand.sendMessage(rtmMessage, resultCallback);
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            Log.d("errorCide", "errorCode:" + errorInfo.getErrorCode());
        }
    };


    /**
     * 创建并加入聊天频道与命令频道
     */
    public void checkRoomType() {
        // For channel_name "room1" this creates "room1" for chat and "room1commands" for commands.
        // Both joins are started back to back, and only the command join triggers the status
        // announcement.
        rtmChannel = rtcRtmClient.getRtmClient().createChannel(channel_name, channelMessageListener);
        String commandName = channel_name + "commands";
        rtmChannelCommand = rtcRtmClient.getRtmClient().createChannel(commandName, commandListener);
        rtmChannel.join(resultCallback);
        rtmChannelCommand.join(commandResultCallback);
    }

    /**
     * 获取消息记录
     */
    public Observable<List<RoomChatMessageBO>> getAllMessageRecord(String roomId) {
        // Parses the stored history JSON and keeps only entries whose message type is "text". It
        // resolves each sender's avatar through getUserIcon, stores it on the entry and in the
        // cache, and collects the results into one list. flatMap can merge lookups in completion
        // order, so the list may not follow record order. An entry whose lookup completes without
        // a value is dropped, and a lookup error fails the whole stream.
        return rtcRtmClient.getAllMessageRecord(roomId)
                .map(json -> {
                    // 使用Gson解析JSON字符串
                    // 使用TypeToken解析List<RoomChatMessageBO>类型
                    Type listType = new TypeToken<ArrayList<RoomChatMessageBO>>() {
                    }.getType();
                    List<RoomChatMessageBO> dataList = new Gson().fromJson(json, listType);
                    return dataList;
                })
                .flatMap(dataList ->
                        Observable.fromIterable(dataList)
                                .filter(bo -> TextUtils.equals(bo.getMessageType(), "text"))
                                .flatMap(bo -> Observable.<String>create(emitter -> getUserIcon(bo.getFromUserId(), emitter))
                                        .map(imageUrl -> {
                                            bo.setFromUserImage(imageUrl);
                                            saveUserIconUrl(bo.getFromUserId(), imageUrl);
                                            return bo;
                                        })
                                )
                                .toList()
                                .toObservable()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取网盘列表
     */

    public Observable<List<CloudStorageFile>> getCloudStorage() {
        // Adds threading only: the request runs on the io scheduler and results arrive on the main
        // thread.
        return rtcRtmClient.getCloudStorage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发送消息
     */
    public void sendPeerMessage(RoomChatMessageBO bo) {
        // Only the chat content text goes over the channel, while the full object is saved as
        // JSON. The save is not tied to the send result.
        RtmMessage rtmMessage = rtcRtmClient.getRtmClient().createMessage();
        rtmMessage.setText(bo.getChatContent());
        rtmChannel.sendMessage(rtmMessage, resultCallback);
        rtcRtmClient.saveRoomChat(gson.toJson(bo));
    }

    public void sendInvitation(String userId, List<String> userIds) {
        rtcRtmClient.toInvitation(userId, userIds);
    }


    /**
     * Wraps the uid as text, the flag and the self marker in a DeviceState event and sends it on
     * the command channel.
     */
    public void sendRemoteVideo(int uid, boolean video, boolean self) {

        DeviceStateValue deviceStateValue = new DeviceStateValue(uid + "", video, self);

        RtmMessage rtmMessage = rtcRtmClient.getRtmClient().createMessage();
        rtmMessage.setText(RTMEventUtil.toText(new DeviceState(deviceStateValue)));
        rtmChannelCommand.sendMessage(rtmMessage, resultCallback);
    }

    /**
     * Builds the same DeviceState payload shape as sendRemoteVideo, with the audio flag in the
     * same constructor position.
     */
    public void sendRemoteAudio(int uid, boolean audio, boolean self) {

        DeviceStateValue deviceStateValue = new DeviceStateValue(uid + "", audio, self);

        RtmMessage rtmMessage = rtcRtmClient.getRtmClient().createMessage();
        rtmMessage.setText(RTMEventUtil.toText(new DeviceState(deviceStateValue)));
        rtmChannelCommand.sendMessage(rtmMessage, resultCallback);
    }

    /**
     * Sent as GroupChatBO JSON on the chat channel, with the uid as text (7 becomes "7").
     * Receivers get it through messageChat like any other chat text.
     */
    public void sendOutUser(int uid) {
        GroupChatBO groupChatBO = new GroupChatBO();
        groupChatBO.setChatType(2);
        groupChatBO.setContent("" + uid);
        RtmMessage rtmMessage = rtcRtmClient.getRtmClient().createMessage();
        rtmMessage.setText(gson.toJson(groupChatBO));
        rtmChannel.sendMessage(rtmMessage, resultCallback);
    }

    /**
     * On a cache hit it emits and completes synchronously. Otherwise it emits headphoto and
     * completes when getUser completes. Errors from getUser reach this emitter and EmRxjava.
     */
    public void getUserIcon(String rtcUid, Emitter<String> emitter) {
        if (iconUrl.containsKey(rtcUid)) {
            emitter.onNext(iconUrl.get(rtcUid));
            emitter.onComplete();
        } else {
            // Does not write to the cache; callers that want the result reused call
            // saveUserIconUrl, as getAllMessageRecord does.
            rtcRtmClient.getUser(rtcUid)
                    .doOnNext(user -> {
                        emitter.onNext(user.headphoto);
                    })
                    .doOnComplete(emitter::onComplete)
                    .doOnError(emitter::onError)
                    .subscribe(new EmRxjava());
        }
    }

    /**
     * The first URL saved for a user wins: saving "a" then "b" for the same id leaves "a".
     */
    public void saveUserIconUrl(String rtcUid, String iconUrlStr) {
        if (!iconUrl.containsKey(rtcUid)) {
            iconUrl.put(rtcUid, iconUrlStr);
        }
    }

    /**
     * Publishes the parsed event unchanged to the LiveData and then to the listener.
     */
    private void checkMsgRtmEvent(RTMEvent msg, String fromUserId) {
        deviceStateMutableLiveData.postValue(msg);

        if (rTcClientInterface != null) {
            rTcClientInterface.deviceStateMutableLiveData(msg);
        }
    }

    /**
     * Looks up the sender's profile for the avatar and falls back to a builder without an image if
     * the lookup fails. Both accept and chat user ids are set to the channel name, and the time is
     * the local receipt time. Delivery happens on the main thread, and nothing is delivered if the
     * lookup completes without a value.
     */
    private void messageChat(String text, RtmChannelMember fromMember) {
        rtcRtmClient.getUser(fromMember.getUserId())
                .map(user -> RoomChatMessageBO.builder().fromUserImage(user.headphoto))
                .onErrorReturn(e -> RoomChatMessageBO.builder())
                .map(builder -> builder
                        .acceptUserId(channel_name)
                        .fromUserId(fromMember.getUserId())
                        .chatContent(text)
                        .chatTime(System.currentTimeMillis())
                        .chatUserId(channel_name)
                        .build())

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(bo -> {
                    roomChatMessageBOMutableLiveData.postValue(bo);
                })
                .doOnNext(bo -> {
                    if (rTcClientInterface != null) {
                        rTcClientInterface.roomChatMessage(bo);
                    }
                }).subscribe(new EmRxjava());
    }

    /**
     * message string value
     */
    public String toInvitation(String id, String name, String type) {
        MettingBOInvitationBO mettingBO = new MettingBOInvitationBO();
        mettingBO.setRoomId(id);
        mettingBO.setRoomName(name);
        mettingBO.setSource(type);
        mettingBO.setSourceId(uid + "");
        mettingBO.setGroupChat(true);
        mettingBO.setGroupChatId(channel_name);
        return new Gson().toJson(mettingBO);
    }


    /**
     * Returns the mutable instance itself, so callers can observe it and could also post values
     * into it.
     */
    public MutableLiveData<RoomChatMessageBO> getRoomChatMessageBOMutableLiveData() {
        return roomChatMessageBOMutableLiveData;
    }

    public MutableLiveData<Integer> getUserNumberData() {
        return userNumberData;
    }

    public MutableLiveData<String> getOnMemberJoinedLiveData() {
        return onMemberJoinedLiveData;
    }

    public MutableLiveData<String> getOnMemberLeftLiveData() {
        return onMemberLeftLiveData;
    }

    public MutableLiveData<RTMEvent> getDeviceStateMutableLiveData() {
        return deviceStateMutableLiveData;
    }

    /**
     * Requires checkRoomType to have run, since both channels are used without null checks. Only
     * rtmChannelCommand is cleared, which is enough to make a later onDestroy skip its release
     * block.
     */
    public void delectRoom(String roomId) {
        rtcRtmClient.delectRoom(roomId);
        rtmChannel.leave(resultCallback);
        rtmChannelCommand.leave(resultCallback);
        rtmChannelCommand.release();
        rtmChannel.release();
        rtmChannelCommand = null;
    }

    /**
     * Guarded on rtmChannelCommand alone, so it does nothing after delectRoom or before
     * checkRoomType. Each channel leaves before it is released.
     */
    public void onDestroy() {
        if (rtmChannelCommand != null) {
            rtmChannel.leave(resultCallback);
            rtmChannelCommand.leave(resultCallback);
            rtmChannelCommand.release();
            rtmChannel.release();
            rtmChannelCommand = null;
            rtmChannel = null;
        }
    }

    /**
     * Each method mirrors one LiveData. roomChatMessage is called on the main thread after
     * observeOn; the others are called directly from the listener callbacks with no thread switch.
     */
    public interface RTcClientInterface {
        void deviceStateMutableLiveData(RTMEvent rtmEvent);

        void roomChatMessage(RoomChatMessageBO bo);

        void numberChange(int number);

        void onMemberLeft(String userId);

        void onMemberJoined(String userId);
    }

}
