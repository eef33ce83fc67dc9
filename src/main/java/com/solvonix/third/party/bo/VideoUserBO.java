/*
 * Per-user video tile state: video and audio flags, an int uuid, whether the video view was added,
 * its TextureView and an image string. It has plain getters and setters with no checks.
 */
package com.solvonix.third.party.bo;

import android.view.TextureView;

public class VideoUserBO {
    private boolean isOpenVide;
    private boolean isOpenAudio;
    /**
     * Defaults to 0 until setUuid runs.
     */
    private int uuid;
    private boolean videoIsAdd;
    private TextureView textureView;
    private String userImage;

    public boolean isVideoIsAdd() {
        return videoIsAdd;
    }

    public void setVideoIsAdd(boolean videoIsAdd) {
        this.videoIsAdd = videoIsAdd;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    /**
     * isOpenVideo and setOpenVideo read and write the field spelled isOpenVide.
     */
    public boolean isOpenVideo() {
        return isOpenVide;
    }

    public void setOpenVideo(boolean openVide) {
        isOpenVide = openVide;
    }

    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    public void setOpenAudio(boolean openAudio) {
        isOpenAudio = openAudio;
    }

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }
}
