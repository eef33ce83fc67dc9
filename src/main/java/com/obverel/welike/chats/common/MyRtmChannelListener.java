/*
 * Receives the channel callbacks for one group and turns each incoming text, image or file message
 * into a saved ChatMessage, a saved ChatUser entry and a ChatEvent on the EventBus. Text messages
 * are handled in one straight call. Image and file messages go through an RxJava chain, because
 * RtmUtils.rtm2Message hands the converted message over through an emitter. After the event is
 * posted, each path checks whether the foreground activity is the group chat screen for the same
 * channel. If it is, the path stops there; otherwise it plays a sound, posts a list refresh and
 * raises the unread count.
 */
package com.obverel.welike.chats.common;

import android.net.Uri;
import android.text.TextUtils;

import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.chats.activity.GroupChatMessageActivity;
import com.obverel.welike.chats.utils.RtmUtils;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.db.dbmodel.ChatUser;
import com.obverel.welike.event.ChangeGroupListEvent;
import com.obverel.welike.event.ChannelMemberUpdateEvent;
import com.obverel.welike.event.ChatEvent;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.utils.ActivityManagerUtil;
import com.obverel.welike.utils.PlayCallMediaUtil;
import com.obverel.welike.utils.UserUtils;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyRtmChannelListener implements RtmChannelListener {
    /**
     * Group id given at creation. It tags every ChatEvent and member count event, while database
     * entries and unread updates use the channel id reported with the sender.
     */
    private String groupId;
    /**
     * Player for the incoming message sound. It is built once per listener, so every message this
     * listener receives reuses it.
     */
    PlayCallMediaUtil playCallMediaUtil;
    public MyRtmChannelListener(String groupId) {
        this.groupId = groupId;
        playCallMediaUtil = new PlayCallMediaUtil(false);
    }

    @Override
    public void onMemberCountUpdated(int memberCount) {
       // Relays the count as the SDK reports it, tagged with this listener's group id.
       EventBus.getDefault().post(new ChannelMemberUpdateEvent(groupId,memberCount));
    }

    /**
     * Channel attribute changes are ignored here.
     */
    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> lstAttribute) {

    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
        //update db
        ChatMessage message = RtmUtils.rtm2MessageText(rtmChannelMember.getUserId(),
                rtmChannelMember.getChannelId(),
                rtmMessage.getText(),
                rtmMessage.getServerReceivedTs(),
                true);
        // The sender's avatar comes from the local user model for the sender's id and is set
        // before saving, so the stored row carries the icon.
        message.fromUserIcon = UserUtils.getUserModel(message.fromUserId).headphoto;
        // The message is saved before the event is posted, so a ChatEvent receiver that reads the
        // database already finds it.
        DBManager.getInstance().getDBUtil().save(message);
        //缓存聊天对象到缓存池
        ChatUser chatUser = RtmUtils.rtmUser2LocalUser(rtmChannelMember.getChannelId(),
                rtmMessage.getServerReceivedTs(),
                "text",
                rtmMessage.getText(), true);
        // Saves a chat list entry built from the channel id, the server timestamp, the type "text"
        // and the raw text.
        DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);
        //update ui
        EventBus.getDefault().post(new ChatEvent(groupId,message));
        // When the user is viewing this same group, sound and unread count are skipped, but the
        // ChatEvent above is still posted. For any other screen, or another group's screen, both
        // run.
        if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof GroupChatMessageActivity){
            if (TextUtils.equals(((GroupChatMessageActivity)ActivityManagerUtil.getInstance().getmCurrentActivty())
                    .getCurrentGroupId(), rtmChannelMember.getChannelId())){
                return;
            }
        }
        //call ring
        play();
        //更新，未读消息数量
        updateNotReadNumber(rtmChannelMember.getChannelId());
    }

    /**
     * No subscribeOn or observeOn is set, so every step of this chain runs on whatever thread
     * rtm2Message calls onNext from. The steps run in this order: set the icon, save the message,
     * save the chat list entry, post the event, then ring.
     */
    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
        //保存到数据库
        Observable.create((ObservableOnSubscribe<ChatMessage>)emitter -> {
            RtmUtils.rtm2Message(rtmImageMessage,
                    rtmChannelMember.getUserId(),
                    rtmChannelMember.getChannelId(),
                    emitter, true);
        }).map(message -> {
            // The avatar is looked up by the member's user id, while the text path uses the
            // converted message's fromUserId.
            message.fromUserIcon = UserUtils.getUserModel(rtmChannelMember.getUserId()).headphoto;
            return message;
        }).doOnNext(message -> {
            //存储聊天内容到db
            DBManager.getInstance().getDBUtil().save(message);
        }).doOnNext(chatMessage -> {
            // Unlike the text path, time, type and content come from the converted message rather
            // than from the SDK object.
            ChatUser chatUser = RtmUtils.rtmUser2LocalUser(rtmChannelMember.getChannelId(),
                    chatMessage.chatTime, chatMessage.messageType,
                    chatMessage.chatContent, true);
            //保存聊天用户缓存
            DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);
        })
                .doOnNext(chatMessage -> {
                    //更新ui的消息
                    EventBus.getDefault().post(new ChatEvent(groupId,chatMessage));
                    // This return only ends this lambda for the current item, which has the same
                    // effect as the early return in the text path.
                    if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof GroupChatMessageActivity){
                        if (TextUtils.equals(((GroupChatMessageActivity)ActivityManagerUtil.getInstance().getmCurrentActivty()).getCurrentGroupId(),
                                rtmChannelMember.getChannelId())){
                            return;
                        }
                    }
                    //call ring
                    play();
                    //更新，未读消息数量
                    updateNotReadNumber(rtmChannelMember.getChannelId());
                })
                .subscribe(new EmptyObserver<>());
    }

    /**
     * File messages follow exactly the image chain, with rtm2Message given the file message
     * instead.
     */
    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {
        //保存到数据库
        Observable.create((ObservableOnSubscribe<ChatMessage>)emitter -> {
            RtmUtils.rtm2Message(rtmFileMessage,
                    rtmChannelMember.getUserId(),
                    rtmChannelMember.getChannelId(),
                    emitter, true);
        }).map(message -> {
            message.fromUserIcon = UserUtils.getUserModel(rtmChannelMember.getUserId()).headphoto;
            return message;
        }).doOnNext(message -> {
            //存储聊天内容到db
            DBManager.getInstance().getDBUtil().save(message);
        }).doOnNext(chatMessage -> {
            ChatUser chatUser = RtmUtils.rtmUser2LocalUser(rtmChannelMember.getChannelId(),
                    chatMessage.chatTime, chatMessage.messageType,
                    chatMessage.chatContent, true);
            //保存聊天用户缓存
            DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);
        })
                .doOnNext(chatMessage -> {
                    //更新ui的消息
                    EventBus.getDefault().post(new ChatEvent(groupId,chatMessage));
                    if (ActivityManagerUtil.getInstance().getmCurrentActivty() instanceof GroupChatMessageActivity){
                        if (TextUtils.equals(((GroupChatMessageActivity)ActivityManagerUtil.getInstance().getmCurrentActivty()).getCurrentGroupId(),
                                rtmChannelMember.getChannelId())){
                            return;
                        }
                    }
                    //call ring
                    play();
                    //更新，未读消息数量
                    updateNotReadNumber(rtmChannelMember.getChannelId());
                })
                .subscribe(new EmptyObserver<>());
    }

    /**
     * Joins are not processed here; count changes arrive through onMemberCountUpdated.
     */
    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {

    }
    //更新，未读消息数量
    private void updateNotReadNumber(String channelId){
        //更新ui中的聊天对象列表
        EventBus.getDefault().post(new ChangeGroupListEvent());
        //更新，未读消息数量
        MyApplication.getInstance().getEngineEventListener().setNotReadNumber(channelId);
    }
    /**
     * Plays the raw im_message sound through the shared player with the application context.
     */
    private void play(){
        // An android.resource URI is the package name followed by the raw resource id, so the
        // hard-coded package must match the app's package for the sound to resolve.
        Uri message = Uri.parse("android.resource://com.obverel.welike/"+R.raw.im_message);
        playCallMediaUtil.play(MyApplication.getAppContext(),message);
    }
}
