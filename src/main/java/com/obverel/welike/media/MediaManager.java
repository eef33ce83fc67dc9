/*
 * Plays one sound at a time through a single static MediaPlayer, created on first use. playSound
 * resets and reuses that player, which stops any sound already playing. pause and resume share the
 * isPause flag, so resume restarts only a sound that pause stopped. release frees the player, and
 * the next playSound then builds a new one.
 */
package com.obverel.welike.media;

import android.media.MediaPlayer;

/**
 * One shared MediaPlayer for voice intros and voice posts: a new sound replaces the one playing.
 */
public class MediaManager {
    private static MediaPlayer mMediaPlayer;
    /**
     * True only between a pause that stopped playback and the next resume or playSound.
     */
    private static boolean isPause;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset puts the existing player back into its idle state, which setDataSource
            // requires, and stops the current sound.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            isPause = false;
        } catch (Exception e) {
            e.printStackTrace();
            if (onCompletionListener != null) {
                // Calling the completion listener on failure lets callers reset their play
                // controls just as they do after a normal end.
                onCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
