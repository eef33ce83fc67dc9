package com.obverel.welike.api.response;

import com.obverel.welike.model.UserProfile;

/**
 * Another user's profile as result, with the chat limit that applies to them beside it.
 */
public class ProfileRes extends CommonRes<UserProfile> {

    private int chatLimit;//聊天限制

    public int getChatLimit() {
        return chatLimit;
    }

    public void setChatLimit(int chatLimit) {
        this.chatLimit = chatLimit;
    }
}
