package com.obverel.welike.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import com.obverel.welike.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat through the WeChat SDK, registered under the app's WeChat id.
 * WeChat answers in share.wechat.wxapi.WXEntryActivity.
 */
public class WeChatShareUtil {

    private static WeChatShareUtil instance;
    private IWXAPI api;

    private WeChatShareUtil(Context context) {
        String appId = context.getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public static synchronized WeChatShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShareUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * scene 0 sends to a chat (SendMessageToWX.Req.WXSceneSession), 1 to Moments
     * (WXSceneTimeline). thumb may be null. False when WeChat did not take the request.
     */
    public boolean shareUrl(String url, String title, Bitmap thumb, String description, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
