/* Stand-in for Agora RTM 1.x io.agora.rtm.RtmMessage: a text message (type 1); file (3) and image (4) messages extend it. */
package io.agora.rtm;

public class RtmMessage {
    private String text = "";
    long serverReceivedTs;
    // media fields, public only on RtmFileMessage and RtmImageMessage
    String mediaId;
    String fileName;
    long size;

    RtmMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Set when the service takes the message; the receiver's copy keeps the sending time. */
    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    public int getMessageType() {
        return 1;
    }

    /** What the receiver gets: its own copy of the message. */
    RtmMessage copy() {
        RtmMessage m = this instanceof RtmImageMessage ? new RtmImageMessage()
                : this instanceof RtmFileMessage ? new RtmFileMessage() : new RtmMessage();
        m.text = text;
        m.serverReceivedTs = serverReceivedTs;
        m.mediaId = mediaId;
        m.fileName = fileName;
        m.size = size;
        return m;
    }
}
