package com.obverel.welike.chats.utils;

import android.content.Context;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmRequestId;

import java.io.File;

/**
 * Pictures sent through RTM itself: uploads a local picture as an image message, and downloads a
 * received one into the cache folder once, answering with the local path.
 */
public class ImageUtil {

    public static void uploadImage(Context context, RtmClient rtmClient, String filePath, ResultCallback<RtmImageMessage> callback) {
        rtmClient.createImageMessageByUploading(filePath, new RtmRequestId(), callback);
    }

    /**
     * A media id already downloaded is answered at once from the cache.
     */
    public static void cacheImage(Context context, RtmClient rtmClient, String mediaId, ResultCallback<String> callback) {
        File dir = new File(context.getCacheDir(), "rtm_media");
        dir.mkdirs();
        File file = new File(dir, mediaId);
        if (file.exists() && file.length() > 0) {
            callback.onSuccess(file.getAbsolutePath());
            return;
        }
        rtmClient.downloadMediaToFile(mediaId, file.getAbsolutePath(), new RtmRequestId(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onSuccess(file.getAbsolutePath());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                callback.onFailure(errorInfo);
            }
        });
    }
}
