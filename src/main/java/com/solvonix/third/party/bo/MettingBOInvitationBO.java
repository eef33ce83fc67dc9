/*
 * A plain bean for the invitation's fields; each setter stores its value as given and each getter
 * returns it, with no validation or copying. String fields read null until set.
 */
package com.solvonix.third.party.bo;

/**
 * Room invitation sent as JSON inside a chat message: the room, who invites, and either the peer
 * call id or the group chat it was sent to.
 */
public class MettingBOInvitationBO {
    private String roomId;
    private String roomName;
    private String source;
    private String sourceId;
    private String uuidCall;
    /**
     * groupChat is false until setGroupChat is called, so an invitation built without it reads as
     * not sent to a group chat.
     */
    private boolean groupChat;
    private String groupChatId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getUuidCall() {
        return uuidCall;
    }

    public void setUuidCall(String uuidCall) {
        this.uuidCall = uuidCall;
    }

    public boolean isGroupChat() {
        return groupChat;
    }

    public void setGroupChat(boolean groupChat) {
        this.groupChat = groupChat;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }
}
