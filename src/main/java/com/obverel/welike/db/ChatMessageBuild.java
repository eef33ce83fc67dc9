/*
 * Each setter stores one field and returns the same builder, so calls chain; nothing is checked,
 * and an unset field keeps its Java default (null, 0 or false). Each build call makes a new row
 * object from the current fields, so one builder can produce both the message row and the
 * chat-list row for the same event. Only messageType, chatUserId and chatTime go into both rows.
 */
package com.obverel.welike.db;

import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.db.dbmodel.ChatUser;

/**
 * Collects the fields of one chat event and builds either the message row (chatMessageBuilder)
 * or the chat-list row (chatUserBuilder) from them. The chat-list row keeps the time as decimal
 * epoch milliseconds in text.
 */
public class ChatMessageBuild {
    private String messageType;
    private String mediaId;
    private String cachePath;
    private String chatContent;
    private String fromUserId;
    private String fromUserIcon;
    private String acceptUserId;
    private String acceptUserIcon;
    /**
     * Left at 0 unless set, and then written as 0 to the message row and as "0" to the chat-list
     * row.
     */
    private long chatTime;
    private long mediaSize;
    private int mediaDuration;
    /**
     * The peer or group id the event belongs to; both rows take it, and it is the key the chat
     * list is matched on.
     */
    private String chatUserId;
    private String chatUserIcon;
    private String chatUserName;
    private String chatLastContent;
    /**
     * Used only by the chat-list row.
     */
    private String ownId;
    private boolean isGroup;

    /**
     * Sets the messageType that both builds copy.
     */
    public ChatMessageBuild setMessageTyep(String messageType) {
        this.messageType = messageType;
        return this;
    }

    public ChatMessageBuild setMediaId(String mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public ChatMessageBuild setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    public ChatMessageBuild setChatContent(String chatContent) {
        this.chatContent = chatContent;
        return this;
    }

    public ChatMessageBuild setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
        return this;
    }

    public ChatMessageBuild setFromUserIcon(String fromUserIcon) {
        this.fromUserIcon = fromUserIcon;
        return this;
    }

    public ChatMessageBuild setAcceptUserId(String acceptUserId) {
        this.acceptUserId = acceptUserId;
        return this;
    }

    public ChatMessageBuild setAcceptUserIcon(String acceptUserIcon) {
        this.acceptUserIcon = acceptUserIcon;
        return this;
    }

    public ChatMessageBuild setChatTime(long chatTime) {
        this.chatTime = chatTime;
        return this;
    }

    public ChatMessageBuild setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
        return this;
    }

    public ChatMessageBuild setMediaDuration(int mediaDuration) {
        this.mediaDuration = mediaDuration;
        return this;
    }

    public ChatMessageBuild setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
        return this;
    }

    public ChatMessageBuild setChatUserIcon(String chatUserIcon) {
        this.chatUserIcon = chatUserIcon;
        return this;
    }

    public ChatMessageBuild setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
        return this;
    }

    public ChatMessageBuild setChatLastContent(String chatLastContent) {
        this.chatLastContent = chatLastContent;
        return this;
    }

    public ChatMessageBuild setOwnId(String ownId) {
        this.ownId = ownId;
        return this;
    }

    /**
     * Despite its name this is a setter; the flag is read only by chatUserBuilder.
     */
    public ChatMessageBuild isGroupChat(boolean isGroup) {
        this.isGroup = isGroup;
        return this;
    }

    /**
     * Copies the message fields and chatUserId; chatUserIcon, chatUserName, chatLastContent, ownId
     * and isGroup are not copied, and the row id is left at its default.
     */
    public ChatMessage chatMessageBuilder() {
        ChatMessage message = new ChatMessage();
        message.messageType = messageType;
        message.mediaId = mediaId;
        message.cachePath = cachePath;
        message.chatContent = chatContent;
        message.fromUserId = fromUserId;
        message.fromUserIcon = fromUserIcon;
        message.acceptUserId = acceptUserId;
        message.acceptUserIcon = acceptUserIcon;
        message.chatTime = chatTime;
        message.mediaSize = mediaSize;
        message.mediaDuration = mediaDuration;
        message.chatUserId = chatUserId;
        return message;
    }

    /**
     * Takes only the chat-list fields; mediaId, cachePath, chatContent, the from/accept users and
     * media size and duration are ignored here.
     */
    public ChatUser chatUserBuilder() {
        ChatUser user = new ChatUser();
        user.messageType = messageType;
        user.chatUserId = chatUserId;
        user.chatUserIcon = chatUserIcon;
        user.chatUserName = chatUserName;
        // The long becomes its decimal text, for example 12345 gives "12345".
        user.chatTime = String.valueOf(chatTime);
        user.chatLastContent = chatLastContent;
        user.isGroup = isGroup;
        user.ownId = ownId;
        return user;
    }
}
