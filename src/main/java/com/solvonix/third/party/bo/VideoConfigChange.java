package com.solvonix.third.party.bo;

/**
 * A user's video and audio switched on or off; uid is the user's RTC id.
 */
public class VideoConfigChange {
    private int uid;
    private boolean video;
    private boolean audio;
    private int changeType;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
