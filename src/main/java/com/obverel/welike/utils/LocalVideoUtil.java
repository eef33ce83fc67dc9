/*
 * Each reader opens a new MediaMetadataRetriever on the path and turns any failure into null or 0.
 * The retriever is released in finally, whether the read succeeds or fails.
 */
package com.obverel.welike.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Reads a local video or audio file's first frame and length.
 */
public class LocalVideoUtil {

    public static Bitmap getFirstImage(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // With no time given, the platform chooses which frame to return.
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * The length in whole seconds, 0 when it can't be read.
     */
    public static int getLenghtTime(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is milliseconds as text, and integer division drops the
            // fraction, so "15999" gives 15.
            return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * release can throw too; catching it here keeps the finally block from replacing the result.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
