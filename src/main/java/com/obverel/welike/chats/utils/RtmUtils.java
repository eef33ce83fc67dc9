/*
 * Static helpers that connect the chat screens, the app's backend and the Agora RTM client.
 * Backend calls for chat state, the RTM token and channel creation run on an io thread and report
 * on the main thread to a three-method callback. onSuccess is used when the response status is
 * true, onFail gets the server message otherwise, and onThrowable handles transport errors.
 * Upload, send, online-status and incoming-message helpers instead push their result or error into
 * an RxJava Emitter that the caller owns. The remaining methods build ChatMessage or ChatUser
 * records through ChatMessageBuild from RTM messages, local files or uiapp text, and format media
 * links for uiapp.
 */
package com.obverel.welike.chats.utils;

import android.content.Context;

import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.chats.model.Channel;
import com.obverel.welike.chats.model.ChatState;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.db.ChatMessageBuild;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.db.dbmodel.ChatUser;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.rxjava.QueryUserError;
import com.obverel.welike.utils.ActivityManagerUtil;
import com.obverel.welike.utils.LocalVideoUtil;
import com.obverel.welike.utils.WorkFileUtils;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmRequestId;
import io.agora.rtm.SendMessageOptions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RtmUtils {

    /**
     * The request starts at once and the Disposable is not returned. onSuccess receives the result
     * only when getStatus() is true; otherwise onFail receives the server's message text.
     */
    public static void getChatState(String roomId,ChatStateCallBack stateCallback){
        RtmClient.getInstance().getChatState(roomId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<ChatState>>() {
                    @Override
                    public void accept(CommonRes<ChatState> channelCommonRes) throws Exception {
                        if(channelCommonRes.getStatus()){
                            stateCallback.onSuccess(channelCommonRes.getResult());
                        }else{
                            stateCallback.onFail(channelCommonRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Only throwable.toString() is passed on, which is the exception class
                        // name plus its message, so callers cannot inspect the exception itself.
                        stateCallback.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * Asks the backend for the current RTM token, with the same status-based dispatch as
     * getChatState and the token string as the success result.
     */
    public static void refreshRtmToken(Context context,RtmTokenCallBack rtmTokenCallback) {
        RtmClient.getInstance().getCurrentRtmToken().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<String>>() {
                    @Override
                    public void accept(CommonRes<String> channelCommonRes) throws Exception {
                        if (channelCommonRes.getStatus()) {
                            rtmTokenCallback.onSuccess(channelCommonRes.getResult());
                        } else {
                            rtmTokenCallback.onFail(channelCommonRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        rtmTokenCallback.onThrowable(throwable.toString());
                    }
                });
    }

    public interface ChatStateCallBack{
        void onSuccess(ChatState result);
        void onFail(String message);
        void onThrowable(String message);
    }
    public interface RtmTokenCallBack {
        void onSuccess(String result);

        void onFail(String message);

        void onThrowable(String message);
    }

    /**
     * Unlike the other backend helpers, success here passes both the server message and the
     * created Channel to the callback.
     */
    public static void channelCreate(String userId, String userIds, String type, ChannelCallBack callback){
        RtmClient.getInstance().channelCreate(userId,userIds,type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<Channel>>() {
                    @Override
                    public void accept(CommonRes<Channel> channelCommonRes) throws Exception {
                        if(channelCommonRes.getStatus()){
                            callback.onSuccess(channelCommonRes.getMessage(),channelCommonRes.getResult());
                        }else{
                            callback.onFail(channelCommonRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        callback.onThrowable(throwable.toString());
                    }
                });
    }

    public interface ChannelCallBack{
        void onSuccess(String message, Channel channel);
        void onFail(String message);
        void onThrowable(String message);
    }

    /**
     * Starts an asynchronous upload and returns right away with the id the SDK wrote into
     * rtmRequestId. The uploaded RtmFileMessage arrives later through onNext, and no onComplete is
     * sent.
     */
    public static long uploadFile(io.agora.rtm.RtmClient rtmClient, String filePath, Emitter<RtmFileMessage> rtmFileMessageObservableOnSubscribe) {
        RtmRequestId rtmRequestId = new RtmRequestId();
        rtmClient.createFileMessageByUploading(filePath, rtmRequestId, new ResultCallback<RtmFileMessage>() {
            @Override
            public void onSuccess(RtmFileMessage responseInfo) {
                rtmFileMessageObservableOnSubscribe.onNext(responseInfo);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                rtmFileMessageObservableOnSubscribe.onError(new Throwable(errorInfo.getErrorDescription() + "code:" + errorInfo.getErrorCode()));
            }
        });
        return rtmRequestId.getRequestId();
    }

    /**
     * The file name is set on the message before it is sent. A receiver running rtm2Message reads
     * the extension from this name to choose between voice, file and video. Offline messaging is
     * enabled for the send.
     */
    public static void sendFileMessage(io.agora.rtm.RtmClient rtmClient, RtmFileMessage rtmFileMessage, String accountId, Emitter<RtmFileMessage> rtmFileMessageObservableOnSubscribe, String fileName) {
        SendMessageOptions options = new SendMessageOptions();
        options.enableOfflineMessaging = true;
        rtmFileMessage.setFileName(fileName);
        rtmClient.sendMessageToPeer(accountId, rtmFileMessage, options, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                // On success the same message object that was sent is emitted, carrying the name
                // set above.
                rtmFileMessageObservableOnSubscribe.onNext(rtmFileMessage);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // Error codes 1 to 4 map to fixed texts: three come from string resources and code
                // 2 uses a literal. Any other code gets a generic literal. Only the text reaches
                // the emitter, so the numeric code is lost downstream.
                int errModel = errorInfo.getErrorCode();
                String errStr = "";
                switch (errModel) {
                    case 1:
                        errStr = MyApplication.getAppContext().getString(R.string.send_msg_failed);
                        break;
                    case 2:
                        errStr = "发送超时";
                        break;
                    case 3:
                        errStr = MyApplication.getAppContext().getString(R.string.peer_offline);
                        break;
                    case 4:
                        errStr = MyApplication.getAppContext().getString(R.string.message_cached);
                        break;
                    default:
                        errStr = "未知错误";
                        break;
                }
                rtmFileMessageObservableOnSubscribe.onError(new Throwable(errStr));
            }
        });
    }

    /**
     * Works like sendFileMessage, but sends on the channel object that RtmChannelUtils returns for
     * channelId. The call relies on that lookup returning a channel.
     */
    public static void sendGroupFileMessage(RtmFileMessage rtmFileMessage, String channelId, Emitter<RtmFileMessage> rtmFileMessageObservableOnSubscribe, String fileName) {
        SendMessageOptions options = new SendMessageOptions();
        options.enableOfflineMessaging = true;
        rtmFileMessage.setFileName(fileName);
        RtmChannelUtils.getInstance().getRtmChannel(channelId).sendMessage(rtmFileMessage,options, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    rtmFileMessageObservableOnSubscribe.onNext(rtmFileMessage);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    int errModel = errorInfo.getErrorCode();
                    String errStr = "";
                    switch (errModel) {
                        case 1:
                            errStr = MyApplication.getAppContext().getString(R.string.send_msg_failed);
                            break;
                        case 2:
                            errStr = "发送超时";
                            break;
                        case 3:
                            errStr = MyApplication.getAppContext().getString(R.string.peer_offline);
                            break;
                        case 4:
                            errStr = MyApplication.getAppContext().getString(R.string.message_cached);
                            break;
                        default:
                            errStr = "未知错误";
                            break;
                    }
                    rtmFileMessageObservableOnSubscribe.onError(new Throwable(errStr));
                }
        });
    }

    /**
     * The conversation key is the group id (accountId) for group chats and the sender for
     * one-to-one chats. As a result, all messages of a group collect under one conversation and
     * private messages collect under the peer.
     */
    public static ChatMessage rtm2MessageText(String fromUserId, String accountId, String textString, long time, boolean isGroup) {
        return new ChatMessageBuild().setMessageTyep("text")
                .setFromUserId(fromUserId)
                .setAcceptUserId(accountId)
                .setChatContent(textString)
                .setChatTime(time)
                .setChatUserId(isGroup?accountId:fromUserId)
                .chatMessageBuilder();
    }

    /**
     * The content holds the meeting id, and the conversation is always keyed by the sender.
     */
    public static ChatMessage rtm2MessageMetting(String fromUserId, String accountId, String chatMeetingId, long time, boolean isGroup) {
        return new ChatMessageBuild().setMessageTyep("meeting")
                .setFromUserId(fromUserId)
                .setAcceptUserId(accountId)
                .setChatContent(chatMeetingId) //会议ID
                .setChatTime(time)
                .setChatUserId(fromUserId)
                .chatMessageBuilder();
    }

    /**
     * Builds a conversation-list entry. A group entry uses its own id as icon and name and needs
     * no network call. A one-to-one entry parses chatUserId as a long, so a non-numeric id throws
     * NumberFormatException. It then fetches the peer profile and waits in blockingFirst, so the
     * calling thread is held until the profile arrives. Any request error is rethrown from
     * blockingFirst.
     */
    public static ChatUser rtmUser2LocalUser(String chatUserId, long time, String messageType, String textString, boolean isGroup) {
        if (isGroup) {
            return new ChatMessageBuild().setMessageTyep(messageType)
                    .setChatUserId(chatUserId)
                    .setChatTime(time)
                    .setChatLastContent(messageType2des(messageType, textString))
                    .setChatUserIcon(chatUserId)
                    .setChatUserName(chatUserId)//TODO:群组名称
                    .isGroupChat(true)
                    .chatUserBuilder();
        } else {
            //查询个人信息
            return AuthClient.getInstance().getOnlyUserProfile(Long.valueOf(chatUserId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(res ->
                            new ChatMessageBuild().setMessageTyep(messageType)
                                    .setChatUserId(chatUserId)
                                    .setChatTime(time)
                                    .setChatLastContent(messageType2des(messageType, textString))
                                    .setChatUserIcon(res.getResult().headphoto)
                                    .setChatUserName(res.getResult().nickname)
                                    .isGroupChat(false)
                                    .setOwnId(UserAuthCache.getInstance().getUserAuth().getId())
                                    .chatUserBuilder()
                    )
                    .blockingFirst();
        }

    }

    /**
     * Gives the preview text for the conversation list. Text messages show their own content, the
     * five media types show a localized label, and any other type yields an empty string. A null
     * messageType throws in the string switch.
     */
    public static String messageType2des(String messageType, String textString) {
        switch (messageType) {
            case "text":
                return textString;
            case "voice":
                return MyApplication.getAppContext().getString(R.string.text_voice_type);
            case "image":
                return MyApplication.getAppContext().getString(R.string.text_image_type);
            case "video":
                return MyApplication.getAppContext().getString(R.string.text_video_type);
            case "file":
                return MyApplication.getAppContext().getString(R.string.text_file_type);
            case "meeting":
                return MyApplication.getAppContext().getString(R.string.text_meeting_type);
        }
        return "";
    }

    /**
     * Converts an incoming RTM message asynchronously. Common fields are set first and
     * type-specific media fields next. The finished ChatMessage is emitted only from the
     * cacheImage callback, which keeps using the same builder.
     */
    public static void rtm2Message(RtmMessage rtmMessage, String fromUserId, String accountId, Emitter<ChatMessage> messageEmitter, boolean isGroup){
        ChatMessageBuild chatMessageBuild = new ChatMessageBuild().setFromUserId(fromUserId)
                .setAcceptUserId(accountId)
                .setChatTime(rtmMessage.getServerReceivedTs())
                .setChatContent(rtmMessage.getText())
                .setChatUserId(isGroup?accountId:fromUserId);

        String mediaId = "";
        int type = rtmMessage.getMessageType();
        // 3: 文件消息, 4: 图片消息
        if (type == 3) {
            RtmFileMessage fileMessage = (RtmFileMessage) rtmMessage;
            mediaId = fileMessage.getMediaId();
            // The extension is the last piece after splitting on dots. For example,
            // "clip.final.mp4" splits into [clip, final, mp4] and gives mp4. A name with no dot
            // gives the whole name as its extension. mp3 becomes voice, extensions accepted by
            // WorkFileUtils.isHave become file, and every other extension becomes video.
            String[] arr = fileMessage.getFileName().split("\\.");
            if (arr[arr.length - 1].equals("mp3")) {
                chatMessageBuild.setMessageTyep("voice")
                        .setMediaId(mediaId)
                        .setMediaSize(fileMessage.getSize());
            }else if(new WorkFileUtils().isHave(arr[arr.length - 1])){
                chatMessageBuild.setMessageTyep("file")
                        .setMediaId(mediaId)
                        .setMediaSize(fileMessage.getSize());
            }
            else {
                chatMessageBuild.setMessageTyep("video")
                        .setMediaId(mediaId)
                        .setMediaSize(fileMessage.getSize());
            }
        } else if (type == 4) {
            RtmImageMessage imageMessage = (RtmImageMessage) rtmMessage;
            mediaId = imageMessage.getMediaId();
            chatMessageBuild.setMessageTyep("image")
                    .setMediaId(mediaId)
                    .setMediaSize(imageMessage.getSize());
        }


        // Every message type goes through this cache call, including plain text, whose mediaId
        // stays empty. Because emission happens only in the callbacks, a failed cache step sends
        // an error to the emitter in place of the message.
        ImageUtil.cacheImage(ActivityManagerUtil.getInstance().getmCurrentActivty(),
                MyApplication.getInstance().rtmClient(),mediaId,new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                chatMessageBuild.setCachePath(s);
                // For file-type RTM messages, which covers voice, file and video, the duration is
                // measured from the cached file. Image messages skip this step.
                if(type==3){
                    chatMessageBuild.setMediaDuration(LocalVideoUtil.getLenghtTime(s));
                }

                messageEmitter.onNext(chatMessageBuild.chatMessageBuilder());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                messageEmitter.onError(new Throwable(errorInfo.getErrorDescription() + "code:" + errorInfo.getErrorCode()));
            }
        });
    }



    /**
     * Builds an outgoing message for a local file with no icons. The conversation is keyed by the
     * recipient.
     */
    public static ChatMessage localFile2Message(String messageType, String fromId, String toId, String localPath) {
        return buildLocalFileChatMessage(messageType, fromId, toId, localPath).chatMessageBuilder();
    }

    /**
     * Same as the shorter overload, but it also stores sender and recipient icons on the message.
     */
    public static ChatMessage localFile2Message(String messageType, String fromId, String fromIcon, String toId, String toIcon, String localPath) {
        return buildLocalFileChatMessage(messageType, fromId, toId, localPath)
                .setFromUserIcon(fromIcon)
                .setAcceptUserIcon(toIcon)
                .chatMessageBuilder();
    }

    /**
     * If the file does not exist, the name stays empty and the size stays 0, but the path is still
     * stored as the cache path. The timestamp is the local clock in milliseconds, not a server
     * time.
     */
    private static ChatMessageBuild buildLocalFileChatMessage(String messageType, String fromUserId, String acceptUserId, String localPath) {
        File file = new File(localPath);
        String fileName = "";
        long fileSize = 0;
        if (file.exists()) {
            fileName = file.getName();
            fileSize = file.length();
        }
        return new ChatMessageBuild().setMessageTyep(messageType)
                .setFromUserId(fromUserId)
                .setAcceptUserId(acceptUserId)
                .setChatTime(System.currentTimeMillis())
                .setCachePath(localPath)
                .setChatContent(fileName)
                .setMediaSize(fileSize)
                .setChatUserId(acceptUserId);
    }

    /**
     * 查询用户的在线状态
     */
    public static void queryUserState(String userid, Emitter<Boolean> queryEmitter) {
        // Queries the online status of this one peer. The emitter gets true only when the returned
        // map holds userid mapped to true. A missing entry and a false value both produce
        // QueryUserError("offline"). An SDK failure produces QueryUserError carrying the error
        // description, so downstream code can treat every non-online outcome as an error.
        Set<String> peers = new HashSet<>();
        peers.add(userid);
        MyApplication.getInstance().rtmClient().queryPeersOnlineStatus(peers, new ResultCallback<Map<String, Boolean>>() {
            @Override
            public void onSuccess(Map<String, Boolean> responseInfo) {
                if(responseInfo.containsKey(userid)){
                    boolean isOnline = responseInfo.get(userid);
                    if ( isOnline) {
                        queryEmitter.onNext(true); //在线
                    } else {
                        queryEmitter.onError(new QueryUserError("offline")); //不在线，直接认为没有通过
                    }
                }else{
                    queryEmitter.onError(new QueryUserError("offline")); //不在线，直接认为没有通过
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                queryEmitter.onError(new QueryUserError(errorInfo.getErrorDescription()));
            }
        });
    }

    /**
     * The raw uiapp text is kept as the cache path, while the content becomes the type label from
     * messageType2des. For text messages, that label is the text itself.
     */
    public static ChatMessage rtm2MessageFromUiapp(String type,String fromUserId, String accountId, String textString, long time, boolean isGroup) {
        ChatMessageBuild chatMessageBuild =  new ChatMessageBuild().setMessageTyep(type)
                .setFromUserId(fromUserId)
                .setAcceptUserId(accountId)
                .setChatTime(time)
                .setChatContent(messageType2des(type,textString))
                .setCachePath(textString)
                .setChatUserId(isGroup?accountId:fromUserId);

        //当聊天为语音时，时长取第二个_之后的部分
        System.out.println("get voice fileContent:" + textString);
        if(type.equals("voice")){
            String voiceLen = "10";
            int voiceDuration = 10;
            try {
                // Worked example: for "a_b_15", voiceType is 2, voiceLenHead is 3, voiceLen is
                // "15" and the duration is 15. With no second underscore, voiceLenHead is -1 and
                // substring(0) returns the whole text. If the tail then fails parseInt, the
                // exception is caught and the duration stays at its default of 10.
                int voiceType = textString.indexOf("_") + 1;
                int voiceLenHead = textString.indexOf("_", voiceType);
                System.out.println("get voice second:" + voiceLenHead);
                voiceLen = textString.substring(voiceLenHead + 1);
                voiceDuration = Integer.parseInt(voiceLen);
            }catch (Exception e){
                System.out.println("get voice len fail:" + e.toString());
            }
            System.out.println("voice_len:" + voiceLen);
            chatMessageBuild.setMediaDuration(voiceDuration);
        }

        return chatMessageBuild.chatMessageBuilder();
    }


    /**
     * 把媒体地址按类型包装成 uiapp 的消息格式
     */
    public static String getMediaFormatToUiapp(String chatType, String localMediaId) {
        // The default is the bare link cdnURL/localMediaId. The four media types wrap that link as
        // [#type-link#]; for example, image with id abc gives [#image-<cdnURL>/abc#]. Any other
        // chatType, including text, returns the bare link. A null chatType throws on equals.
        String messageString = ApiURL.cdnURL + "/" + localMediaId;
        if(chatType.equals("image")){
            messageString = "[#image-" + ApiURL.cdnURL + "/" + localMediaId +
                    "#]";
        }else if(chatType.equals("video")) {
            messageString = "[#video-" + ApiURL.cdnURL + "/" + localMediaId +
                    "#]";
        }else if(chatType.equals("voice")) {

            messageString = "[#voice-" + ApiURL.cdnURL + "/" + localMediaId +
                    "#]";
        }else if(chatType.equals("file")){
            messageString = "[#file-" + ApiURL.cdnURL + "/" + localMediaId +
                    "#]";
        }
        return messageString;
    }
}
