/* Stand-in for Agora RTM 1.x io.agora.rtm.RtmImageMessage: an image kept in the stand-in service's media store under its media id. */
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
    RtmImageMessage() {
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int getMessageType() {
        return 4;
    }
}
