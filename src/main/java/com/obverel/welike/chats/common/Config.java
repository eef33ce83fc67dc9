package com.obverel.welike.chats.common;

import android.content.Context;

import com.obverel.welike.utils.SPUtil;

import io.agora.rtm.SendMessageOptions;

/**
 * The signed-in user's id as RTM knows it, read from SPUtil (updateID again after each login),
 * and the one SendMessageOptions that peer and group messages are sent with.
 */
public class Config {
    private String mUserId;
    private final SendMessageOptions mSendMessageOptions = new SendMessageOptions();

    public Config(Context context) {
        updateID(context);
    }

    public void updateID(Context context) {
        mUserId = SPUtil.getInstance(context).getUserId();
    }

    public String getUserId() {
        return mUserId;
    }

    public SendMessageOptions getSendMessageOptions() {
        return mSendMessageOptions;
    }
}
