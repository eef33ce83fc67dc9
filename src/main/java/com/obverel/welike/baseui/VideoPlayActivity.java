package com.obverel.welike.baseui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obverel.welike.chats.activity.PlayVideoActivity;

/**
 * Plays a post's or a service's video, or a voice post's clip, from its address or local path:
 * the chat player, started with the media as its "videoPath".
 */
public class VideoPlayActivity extends PlayVideoActivity {

    public static void actionStart(Context context, String mediaUrl) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("videoPath", mediaUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * For a post's media; the post id goes along as "EXTRA_POST_ID".
     */
    public static void actionStart(Context context, String mediaUrl, String postId) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("videoPath", mediaUrl);
        intent.putExtra("EXTRA_POST_ID", postId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
