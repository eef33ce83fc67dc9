package com.obverel.welike.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one sound at a time with a MediaPlayer: the call ring (looping) or a message sound or
 * voice message (once). A new play stops the one before. When a sound ends on its own, the
 * PlayComp is told the list position last set.
 */
public class PlayCallMediaUtil {

    public interface PlayComp {
        void onComp(int position);
    }

    private final boolean isLooping;
    private MediaPlayer mediaPlayer;
    private PlayComp playComp;
    private int position;

    public PlayCallMediaUtil(boolean isLooping) {
        this.isLooping = isLooping;
    }

    public void setPlayComp(PlayComp playComp) {
        this.playComp = playComp;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void play(Context context, Uri uri) {
        stopPlay();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    public void play(String path) {
        stopPlay();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    private void start() throws Exception {
        mediaPlayer.setLooping(isLooping);
        mediaPlayer.setOnCompletionListener(mp -> {
            stopPlay();
            if (playComp != null) {
                playComp.onComp(position);
            }
        });
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public boolean isPlay() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
