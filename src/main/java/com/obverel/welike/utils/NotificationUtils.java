package com.obverel.welike.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.obverel.welike.MyApplication;
import com.obverel.welike.chats.model.NoticeGroupModel;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

/**
 * Tells one user about a change to a group they are in, as a peer text
 * "[#GROUP{json}#]" that EngineEventListener reads on the other side. Type 1 is an invitation,
 * 2 a removal and 3 the group's dismissal. Offline users get it when they come back.
 */
public class NotificationUtils {
    private static final String TAG = "NotificationUtils";

    /**
     * The notice names the group, so the receiver joins or leaves its channel.
     */
    public static void generateGroupMessage(int type, String userId, String groupId) {
        RtmMessage message = MyApplication.getInstance().rtmClient().createMessage();
        message.setText("[#GROUP" + new Gson().toJson(new NoticeGroupModel(type, groupId)) + "#]");
        SendMessageOptions options = MyApplication.getInstance().config().getSendMessageOptions();
        options.enableOfflineMessaging = true;
        MyApplication.getInstance().rtmClient().sendMessageToPeer(userId, message, options, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "group notice " + type + " sent to " + userId);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.i(TAG, "group notice " + type + " to " + userId + " failed: " + errorInfo.getErrorDescription());
            }
        });
    }
}
