/*
 * Shows a bottom sheet of share targets for a link, a title, a description and a thumbnail.
 * onCreate takes each value from the launching Intent's extras, falls back to values built from
 * the cached UserAuth and string resources, and starts a background thread that fetches the
 * thumbnail bitmap. onClick sends the shared data to a WeChat chat or the timeline, to QQ through
 * the Tencent SDK or to Twitter, copies the link to the clipboard, or opens QrcodeActivity once
 * storage permissions are held. QQ results come back through onActivityResult into the Tencent
 * instance and end in a BaseUiListener toast.
 */
package com.obverel.welike.share;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obverel.welike.R;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.share.twitter.TwitterShareUtil;
import com.obverel.welike.share.wechat.WeChatShareUtil;
import com.obverel.welike.utils.AppTools;
import com.obverel.welike.utils.AppUtil;

public class ShareDialogActivity extends AppCompatActivity implements View.OnClickListener {

    RxPermissions rxPermissions;

    TextView tv_cancel;
    ImageView iv_share_wechat;
    ImageView iv_share_friends;
    ImageView iv_share_qq;
    ImageView iv_share_twitter;
    ImageView iv_share_copylink;
    ImageView iv_share_qrcode;

    /**
     * Filled in onCreate from extras or fallbacks. share_image stays null when there is no extra
     * and no head photo, and share_thumb is set only by loadImage.
     */
    private String share_title = null;
    private String share_url = null;
    private String share_image = null;
    private String share_description = null;
    private Bitmap share_thumb = null;

    WeChatShareUtil wxShareUtil;
    private Tencent tencent;
    /**
     * Assigned from resources in onCreate just before the Tencent instance is created from it.
     */
    public static String QQ_APP_ID;
    private UserAuth selfAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dialog);

        rxPermissions = new RxPermissions(this);

        selfAuth = UserAuthCache.getInstance().getUserAuth();
        Intent intent = getIntent();

        share_title = intent.getStringExtra("share_title");
        if (share_title == null || TextUtils.isEmpty(share_title)){
            // The fallback title formats the share_title resource with the user's nickname.
            share_title = String.format(getString(R.string.share_title), selfAuth.getNickname());
        }

        share_url = intent.getStringExtra("share_url");
        if (share_url == null || TextUtils.isEmpty(share_url)){
            // The fallback link is the domain prefix followed by the share_url resource formatted
            // with the user id.
            share_url = ApiURL.DomainURL + String.format(getString(R.string.share_url), selfAuth.getId());
        }

        share_image = intent.getStringExtra("share_image");
        if (share_image == null || TextUtils.isEmpty(share_image)){
             if (selfAuth != null && selfAuth.getHeadphoto() != null && !TextUtils.isEmpty(selfAuth.getHeadphoto())) {
                share_image = selfAuth.getHeadphoto();
             }
        }

        share_description = intent.getStringExtra("share_description");
        if (share_description == null || TextUtils.isEmpty(share_description)){
            share_description = getString(R.string.share_description);
        }

       final Window window = getWindow();
       float density = getResources().getDisplayMetrics().density;
       // 10 dp of padding converted to pixels and rounded; the window spans the full width, wraps
       // its content height and sits at the bottom.
       int margin = (int) (10 * density + 0.5f);

        View decor = window.getDecorView();
        decor.setPadding(margin, margin, margin, margin);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.gravity = Gravity.BOTTOM;

        window.setAttributes(params);

        // loadImage blocks on Glide's get, so it runs off the main thread. share_thumb stays null
        // until the load completes, or for good if it fails, and a share made before then passes a
        // null thumbnail.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadImage(); //加载图像
            }
        });
        thread.start();

        iv_share_wechat = (ImageView) findViewById(R.id.iv_share_wechat);
        iv_share_friends = (ImageView) findViewById(R.id.iv_share_friends);
        iv_share_qq = (ImageView) findViewById(R.id.iv_share_qq);
        iv_share_twitter = (ImageView) findViewById(R.id.iv_share_twitter);
        iv_share_copylink = (ImageView) findViewById(R.id.iv_share_copylink);
        iv_share_qrcode = (ImageView) findViewById(R.id.iv_share_qrcode);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        iv_share_wechat.setOnClickListener(this);
        iv_share_friends.setOnClickListener(this);
        iv_share_qq.setOnClickListener(this);
        iv_share_twitter.setOnClickListener(this);
        iv_share_copylink.setOnClickListener(this);
        iv_share_qrcode.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        wxShareUtil = WeChatShareUtil.getInstance(this);

        QQ_APP_ID = getString(R.string.qq_app_id);
        tencent = Tencent.createInstance(QQ_APP_ID, this);

    }

    /**
     * 加载图片
     */
    public void loadImage() {
        // Requests a 128 x 128 bitmap and waits for it; any failure is printed and leaves
        // share_thumb unchanged.
        if (share_image != null && !share_image.isEmpty()) {
            try {
                share_thumb = Glide.with(ShareDialogActivity.this)
                        .asBitmap()
                        .load(share_image)
                        .submit(128, 128)
                        .get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_cancel:
                finish();
                break;

            case R.id.iv_share_copylink:
                // Copies only share_url, then shows the confirmation toast.
                copyContentToClipboard(share_url, this);
                AppUtil.showToast(ShareDialogActivity.this, R.string.share_copy_clipboard);
                break;
            case R.id.iv_share_wechat:
                if (AppTools.isWeixinAvilible(this)) {
                    // scene 0: chat session
                    wxShareUtil.shareUrl(share_url, share_title, share_thumb, share_description, 0);
                }else {
                    AppUtil.showToast(ShareDialogActivity.this, R.string.weixin_notinstall);
                }
                break;

            case R.id.iv_share_friends:
                if (AppTools.isWeixinAvilible(this)) {
                    // scene 1: moments timeline
                    wxShareUtil.shareUrl(share_url, share_title, share_thumb, share_description, 1);
                }else {
                    AppUtil.showToast(ShareDialogActivity.this, R.string.weixin_notinstall);
                }

                break;
            case R.id.iv_share_qq:
                if (AppTools.isQQClientAvailable(this)) {
                    // A fresh listener is passed for each share; the Tencent SDK reports to it
                    // after onActivityResult forwards the result.
                    shareToQQ(this, share_url, share_title, share_description, new BaseUiListener());

                }else {
                    AppUtil.showToast(ShareDialogActivity.this, R.string.qq_notinstall);
                }
                break;

            case R.id.iv_share_twitter:
                if (AppTools.isTwitterAvailable(this)) {
                    TwitterShareUtil twitterShareUtil = TwitterShareUtil.getInstance(this);
                    // Twitter receives the title and the link, with no description or thumbnail.
                    twitterShareUtil.shareText(share_title, share_url);
                }else {
                    AppUtil.showToast(ShareDialogActivity.this, R.string.twitter_notinstall);
                }
                break;

            case R.id.iv_share_qrcode:
                // Continues only when requestPermission_WRITE returns true; this dialog then
                // finishes once QrcodeActivity is started.
                if (!requestPermission_WRITE()) return;
                Intent intent = new Intent(ShareDialogActivity.this, QrcodeActivity.class);
                startActivity(intent);
                finish();
                break;

        }

    }

    /**
     * Puts str on the system clipboard as plain text under the label "Label", replacing the
     * current primary clip.
     */
    public void copyContentToClipboard(String str, Context context) {
        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", str);
        clipboardManager.setPrimaryClip(clipData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent results) {
        if (null != tencent) {
            tencent.onActivityResult(requestCode, resultCode, results);
        }
    }

    /**
     * Turns each QQ SDK callback into a toast showing the response text, the error message or
     * Cancel.
     */
    public class BaseUiListener implements IUiListener {
        public BaseUiListener() {
        }

        @Override
        public void onComplete(Object response) {
            AppUtil.showToast(ShareDialogActivity.this, response.toString());
        }

        @Override
        public void onError(UiError e) {
            AppUtil.showToast(ShareDialogActivity.this, e.errorMessage);
        }

        @Override
        public void onCancel() {
            AppUtil.showToast(ShareDialogActivity.this,  "Cancel");
        }

        @Override
        public void onWarning(int warning_code) {
            // Only warning code -19 shows a toast; other codes are ignored.
            if (warning_code == -1*19) {
                AppUtil.showToast(ShareDialogActivity.this, "onWarning: 请授权手Q访问分享的文件的读取权限!");
            }
        }
    }

    /**
     * Builds the parameter bundle the Tencent SDK reads for a share: request type 1, title,
     * summary and target link. It needs the tencent instance that onCreate creates.
     */
    public void shareToQQ(Activity activity, String url, String title, String description, BaseUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * Starts the dialog with no extras, so every share value comes from the fallbacks in onCreate.
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, ShareDialogActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Last known result of requestPermission_WRITE; the subscription callback writes it when a
     * request is answered.
     */
    boolean isWRITE = false;

    /**
     * Returns true at once when both read and write storage permissions are granted. Otherwise it
     * requests both through RxPermissions and returns isWRITE as it stands at that moment. The
     * subscriber later sets it to true with a toast, or to false with the need-permissions toast,
     * when the answer comes.
     */
    public boolean requestPermission_WRITE() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isWRITE = true;
        } else {
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    AppUtil.showToast(this, R.string.permission_record);
                    isWRITE = true;
                } else {
                    toastNeedPermissions();
                    isWRITE = false;
                }
            });
        }
        return isWRITE;
    }

    /**
     * Long toast asking for the necessary permissions, shown when the storage request is refused.
     */
    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }
}
