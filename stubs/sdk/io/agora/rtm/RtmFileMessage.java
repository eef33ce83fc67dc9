/* Stand-in for Agora RTM 1.x io.agora.rtm.RtmFileMessage: a file kept in the stand-in service's media store under its media id. */
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
    RtmFileMessage() {
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int getMessageType() {
        return 3;
    }
}
