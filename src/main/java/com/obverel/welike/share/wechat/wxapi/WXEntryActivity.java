/*
 * Receives the result of a WeChat share and reports it to the user. On creation it reads the app
 * id from string resources and builds and registers an SDK API object. It then passes the
 * launching intent to the SDK, which calls back into this activity's onReq or onResp. onResp shows
 * a short toast for the result code and then closes the activity.
 */
package com.obverel.welike.share.wechat.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obverel.welike.R;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Static and public, but only assigned in onCreate, so it stays null until this activity has
     * been created once.
     */
    public static String APP_ID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before regToWx, which reads APP_ID both to create the API object and to
        // register the app.
        APP_ID = getString(R.string.wechat_app_id);
        regToWx();
    }

    public void regToWx() {
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        // The SDK parses the intent and dispatches to onReq or onResp on this handler, so the
        // toast comes from this call path.
        api.handleIntent(getIntent(), this);
    }

    /**
     * Incoming requests are ignored, and the activity is not finished on this path.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        String result;
        // Any code not listed, such as an unsupported-type error, falls to the default and shows
        // the same send-failed text as ERR_SENT_FAILED.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消分享";
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                result = "发送失败";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享被拒绝";
                break;
            default:
                result = "发送失败";
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        // Closes the activity as soon as the toast is queued; the toast still shows because it is
        // not tied to the activity's window.
        finish();
    }
}
