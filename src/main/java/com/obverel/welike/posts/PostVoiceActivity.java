/*
 * Lets the user attach a recorded voice clip to a new post and publish it. On creation it asks for
 * storage and microphone permissions and opens PostRecordActivity. The recording's path and length
 * come back through onActivityResult, which sizes the playback bar and uploads the file through
 * QiNiuManager, using a token from StorageClient. The uploaded URL is kept in voiceKey, and the
 * finish menu item sends the text and that URL to WebClient.postMedia. A successful post goes back
 * to the caller with result code 4866, while the shared progress dialog is updated or dismissed
 * only while it is showing.
 */
package com.obverel.welike.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.dialog.InputWarnDialog;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.media.MediaManager;
import com.obverel.welike.model.posts.Post;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.QiNiuManager;
import com.obverel.welike.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;

public class PostVoiceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for the permission dialog; onRequestPermissionsResult treats both alike,
     * except that only PERMISSION_REQ_FORWARD shows a toast when permission is granted.
     */
    private static final int PERMISSION_REQ_STAY = 0x0008;
    private static final int PERMISSION_REQ_FORWARD = 0x0010;
    private final static String TAG = PostVoiceActivity.class.getSimpleName();
    /**
     * These three are checked and requested together; checkPermissions skips the request only when
     * all of them are already granted.
     */
    private String PERMISSIONS[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private String voice_name;
    private String voice_time;
    private EditText etPayload;
    ImageView ivAdd;
    /**
     * Path of the recorded file handed back by the recorder screen; it stays empty until
     * onActivityResult receives one, and both playback and savePost depend on it.
     */
    private String localFullFilePath;
    /**
     * Holds the URL, not the key, reported by a finished upload; savePost refuses to post while it
     * is empty.
     */
    String voiceKey;

    private LinearLayout recorder_length;
    private View recorder_anim_View;
    private TextView recorder_time;
    /**
     * Bounds in pixels for the playback bar width, used by initVoiceTime.
     */
    private int mMaxIItemWidth;
    private int mMinItemWidth;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_voice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.post_voice_title);

        WindowManager wm1 = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm1.getDefaultDisplay().getMetrics(dm);
        // The bounds are the full screen width and 1% of it, truncated: on a 1080 px display they
        // become 1080 and 10 (from 10.8).
        mMaxIItemWidth = (int) (dm.widthPixels * 1f);
        mMinItemWidth = (int) (dm.widthPixels * 0.01f);
        recorder_length = findViewById(R.id.recorder_length);
        recorder_time = findViewById(R.id.recorder_time);

        etPayload = findViewById(R.id.etPayload);
        ivAdd = findViewById(R.id.ivAdd);
        //播放
        recorder_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a recording path has arrived.
                if (!TextUtils.isEmpty(localFullFilePath)) {
                    // Resets any view left animating by an earlier tap before the animation starts
                    // again.
                    if (recorder_anim_View != null) {
                        recorder_anim_View.setBackgroundResource(R.drawable.audio_left);
                        recorder_anim_View = null;
                    }
                    recorder_anim_View = findViewById(R.id.recorder_anim);
                    recorder_anim_View
                            .setBackgroundResource(R.drawable.sound_play_anim);
                    // The cast requires sound_play_anim to be an animation-list drawable; the
                    // animation runs until the completion listener swaps the background back to
                    // the still icon.
                    AnimationDrawable anim = (AnimationDrawable) recorder_anim_View
                            .getBackground();
                    anim.start();
                    MediaManager.playSound(localFullFilePath,
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    recorder_anim_View
                                            .setBackgroundResource(R.drawable.audio_left);
                                }
                            });
                }
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSetVoice();
            }
        });
        // Permissions are requested without waiting for the answer, and because localFullFilePath
        // is still null on a fresh instance, the recorder opens straight away.
        this.checkPermissions();
        if (TextUtils.isEmpty(localFullFilePath)) {
            goSetVoice();
        }


    }

    @Override
    public void onClick(View v) {
    }

    public void goSetVoice() {
        PostRecordActivity.actionStart(this);
    }

    /**
     * Precondition: localFullFilePath is set. The token request is subscribed on the io scheduler,
     * and the upload starts inside doOnNext with the token from res.result; the three callbacks
     * report completion, progress and failure.
     */
    public void uploadAudio() {
        File file = new File(localFullFilePath);
        showDialog();
        StorageClient.getInstance().getUplodaToken().doOnNext(res -> {

            QiNiuManager.uploadFile(file, res.result, new QiNiuManager.QiNiuUpkloadFile() {
                @Override
                public void complete(String key, String url) {
                    voiceKey = url;
                    // Hiding the add button keeps it from receiving taps once a clip has been
                    // uploaded.
                    ivAdd.setVisibility(View.INVISIBLE);
                    dialogClose();
                }

                @Override
                public void progress(String key, double percent) {
                    // The "0%" pattern multiplies by 100 and rounds to a whole percent, so 0.457
                    // becomes "46%".
                    DecimalFormat df = new DecimalFormat("0%");//格式化小数
                    String strProgress = df.format(percent);//返回的是String类型
                    setStringProgress(strProgress);
                }

                @Override
                public void fail(String errorInfo) {
                    dialogClose();
                    AppUtil.showToast(PostVoiceActivity.this, "上传失败:" + errorInfo.toString());
                }
            });
        }).observeOn(AndroidSchedulers.mainThread()).doOnError(e -> {
            dialogClose();
        }).doOnError((e) -> {
            ToastUtils.s(PostVoiceActivity.this, "语音上传失败");
        }).subscribeOn(Schedulers.io()).
                subscribe(new EmptyObserver());
    }

    /**
     * Creates a new dialog unless one is already showing; if one is showing, show is called again
     * on that same dialog.
     */
    private void showDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    /**
     * Progress updates are ignored when no dialog is showing, so callbacks that arrive after
     * dismissal change nothing.
     */
    final void setStringProgress(final String strProgress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(strProgress);
        }
    }

    final void dialogClose() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Posting needs a finished upload: the local path and the uploaded URL must both be present,
     * or a toast explains why and nothing is sent.
     */
    public void savePost() {
        if (TextUtils.isEmpty(localFullFilePath) || TextUtils.isEmpty(voiceKey)) {
            AppUtil.showToast(this, R.string.post_voice_empty);
            return;
        }
        String payload = etPayload.getText().toString();
        String mediaAddress = voiceKey;
        // Text containing a limited word opens a warning dialog and stops here; the dialog's
        // listener does nothing, so the user has to edit the text and tap finish again.
        if (StringUtils.hasLimitWord(payload)) {
            InputWarnDialog dialog = new InputWarnDialog(this);
            dialog.setOnCompleteListener(new InputWarnDialog.OnCompleteListener() {
                @Override
                public void onComplete(int currentPos) {
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }
        // Sends the caption, an empty string, the uploaded URL, the type "audio", the zone name
        // and 0; the request runs on io and its result is handled on the main thread.
        WebClient.getInstance().postMedia(payload, "", mediaAddress, "audio", "qiniu_east", 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<Post>>() {
                    @Override
                    public void accept(CommonRes<Post> res) throws Exception {
                        Log.i("info", res.toString());
                        // A false status keeps the screen open, so the user can try again.
                        if (res.getStatus()) {
                            Post post = res.getResult();
                            AppUtil.showToast(PostVoiceActivity.this, R.string.successfully);
                            doFinish(post);
                        } else {
                            AppUtil.showToast(PostVoiceActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("postMedia throwable:" + throwable.toString());
                        AppUtil.showToast(PostVoiceActivity.this, "save throwable:" + throwable.toString());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only results whose request code and result code are both 4866, the same code
        // this class returns in doFinish; all other results are ignored.
        if (requestCode == 4866 && resultCode == 4866) {
            voice_name = data.getStringExtra("VOICE_NAME");
            voice_time = data.getStringExtra("VOICE_TIME");
            // A non-empty path leads to resizing the bar and starting an upload at once, so
            // voiceKey is replaced with each new recording once its upload completes.
            localFullFilePath = data.getStringExtra("VOICE_FILEURL");
            if (!TextUtils.isEmpty(localFullFilePath)) {
                initVoiceTime(voice_time);
                uploadAudio();
            }
        }
    }

    /**
     * 按比例设置语音长度
     *
     * @param voice_time
     */
    protected void initVoiceTime(String voice_time) {
        // voice_time must be a whole number of seconds written as decimal text; Integer.parseInt
        // throws on null or on any other text.
        int voice_len = Integer.parseInt(voice_time);
        // The label shows the seconds followed by a double quote, for example 30".
        this.recorder_time.setText(Math.round(voice_len) + "\"");
        // Width grows by a fifth of the screen per 60 s, capped at the screen width. Example on a 1080 px
        // screen and 30 s: 10 + (1080 / 5) * 30 / 60 = 118 px.
        this.recorder_length.getLayoutParams().width = Math.min(mMaxIItemWidth, (int) (mMinItemWidth + (mMaxIItemWidth / 5f) * voice_len / 60f));
    }

    /**
     * Hands the created Post back to the caller under EXTRA_POST with result code 4866, then
     * closes the screen.
     */
    private void doFinish(Post post) {
        Intent data = new Intent();
        data.putExtra("EXTRA_POST", post);
        setResult(4866, data);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen without setting a result; the finish item tries to post
        // and closes only when the post succeeds.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_finish:
                savePost();
                break;
        }

        // Returning true for every item, including ids not handled here, marks each event as
        // consumed.
        return true;
    }

    /**
     * context must be an Activity, or the cast fails; the caller receives the result in its
     * onActivityResult under request code 4866.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PostVoiceActivity.class);
        ((Activity) context).startActivityForResult(intent, 4866);
    }


    private void checkPermissions() {
        if (!permissionArrayGranted(null)) {
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    /**
     * A null array means the class's own PERMISSIONS, and an empty array counts as granted. The
     * loop returns false at the first permission that is missing.
     */
    private boolean permissionArrayGranted(String[] permissionArray) {
        if (permissionArray == null) {
            permissionArray = PERMISSIONS;
        }
        for (String permission : permissionArray) {
            if (!permissionGranted(permission))
                return false;
        }
        return true;
    }

    private boolean permissionGranted(final String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(final int reqCode) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, reqCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_FORWARD:
            case PERMISSION_REQ_STAY: {
                // The grant state is read again with checkSelfPermission for the returned names,
                // rather than taken from grantResults.
                boolean granted = permissionArrayGranted(permissions);
                if (granted && requestCode == PERMISSION_REQ_FORWARD) {
                    AppUtil.showToast(PostVoiceActivity.this, R.string.permission_authorized);
                }
                // A denial only shows a long toast; the screen stays open.
                if (!granted) {
                    toastNeedPermissions();
                }
                break;
            }
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }

}
