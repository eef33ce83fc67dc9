package com.solvonix.third.party.bo;

/**
 * Control message sent as JSON on the room's chat channel; chatType 2 kicks out the user whose
 * uid is the content.
 */
public class GroupChatBO {
    private int chatType;
    private String content;

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
