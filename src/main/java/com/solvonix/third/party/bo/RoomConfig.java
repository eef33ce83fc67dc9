/*
 * Bean for two switches and the user they belong to; each accessor reads or writes its field
 * directly.
 */
package com.solvonix.third.party.bo;

/**
 * The local user's camera and microphone switches, as the settings dialog shows them.
 */
public class RoomConfig {
    /**
     * Both switches start false until their setters run.
     */
    private boolean enableVideo;
    private boolean enableAduio;
    /**
     * userId is null until set.
     */
    private String userId;

    public boolean isEnableVideo() {
        return enableVideo;
    }

    public void setEnableVideo(boolean enableVideo) {
        this.enableVideo = enableVideo;
    }

    public boolean isEnableAduio() {
        return enableAduio;
    }

    public void setEnableAduio(boolean enableAduio) {
        this.enableAduio = enableAduio;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
