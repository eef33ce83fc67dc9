/*
 * Lets the user compose a video post: one video is picked with PictureSelector, then a JPEG of its
 * first frame and the video file are uploaded to Qiniu storage with a single upload token, and the
 * caption, both stored file names and a visibility level are sent to the web API. remoteFileUrl is
 * the shared state: the upload callbacks fill thumbImg and fileName, the delete button clears
 * them, and savePost refuses to post until both are set. open_limit is set by the radio group and
 * sent with the post. On success the created Post goes back to the caller under result code 4867,
 * the same number actionStart uses as its request code.
 */
package com.obverel.welike.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.baseui.VideoPlayActivity;
import com.obverel.welike.dialog.InputWarnDialog;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.posts.Post;
import com.obverel.welike.model.sys.FileUrl;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.utils.AppUtil;
import com.solvonix.third.party.utils.ImageEngineUtil;
import com.obverel.welike.utils.LocalVideoUtil;
import com.obverel.welike.utils.QiNiuManager;
import com.obverel.welike.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class PostVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = PostVideoActivity.class.getSimpleName();

    private EditText etPayload;
    private ImageView ivPlay;
    private ImageView ivShow,ivDel;
    ImageView ivAdd;
    /**
     * The full set checked when permissionArrayGranted gets null, and always requested as one
     * batch by requestPermissions.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    /**
     * Request codes for the permission dialog: under FORWARD a grant also shows the authorized
     * toast, while under STAY only a denial is reported.
     */
    private static final int PERMISSION_REQ_STAY = 0x08;
    private static final int PERMISSION_REQ_FORWARD = 0x10;

    /**
     * First frame of the chosen video; it is shown in ivShow, compressed as the cover upload and
     * recycled in onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Null after the delete button is pressed; the play button opens the player only while this is
     * non-empty.
     */
    private String localFullFilePath;
    /**
     * Created in onCreate with formatType "video"; thumbImg and fileName are filled by the upload
     * callbacks and read by savePost.
     */
    FileUrl remoteFileUrl = null;

    private RadioGroup rg_limit;

    private RadioButton rb_hardfan;

    /**
     * Stays 0 until the radio group reports another button, and is passed unchanged as the last
     * argument of postMedia.
     */
    private int open_limit =0 ; //公开权限  0:公开 1:打赏可见  2:死粉可见

    /**
     * Made by showDialog; setStringProgress and dialogClose act on it only while it is showing.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_video);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.post_video_title);
        etPayload = findViewById(R.id.etPayload);
        ivPlay = findViewById(R.id.ivPlay);
        ivShow = findViewById(R.id.ivShow);
        ivDel = findViewById(R.id.ivDel);
        ivAdd = findViewById(R.id.ivAdd);
        // Kept hidden until uploadVideo has shown a first frame to play.
        ivPlay.setVisibility(View.INVISIBLE);
        rg_limit = findViewById(R.id.rg_limit);
        rg_limit.setOnCheckedChangeListener(radioGrouplisten);
        rb_hardfan = findViewById(R.id.rb_hardfan);

        ivPlay.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        // Must exist before selectVideo runs, because the upload callbacks and the delete button
        // write into it.
        remoteFileUrl = new FileUrl();
        remoteFileUrl.formatType = "video";

        //身份判断 大粉或者是官方 才能设置死粉可见
        UserAuth UserAuth = UserAuthCache.getInstance().getUserAuth();
        // With no cached auth the die-hard fan option is hidden as well.
        if (UserAuth != null && (UserAuth.isActor() || UserAuth.isMaster())) {
            //大粉
            rb_hardfan.setVisibility(View.VISIBLE);
        }else{
            rb_hardfan.setVisibility(View.GONE);
        }
        // Missing permissions are requested, and the picker opens right away without waiting for
        // the answer.
        checkPermissions();
        selectVideo();
    }

    /**
     * Maps the checked button to open_limit, e.g. checking rb_tipping sets 1; any other id leaves
     * the current value.
     */
    private RadioGroup.OnCheckedChangeListener radioGrouplisten = new RadioGroup.OnCheckedChangeListener() {
        @Override
        // 参数1是(单选按钮的)组，参数2是组中被选中孩子的id
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            group.getCheckedRadioButtonId();
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_public:// 公开
                    open_limit =0 ;
                    break;
                case R.id.rb_hardfan://死粉可见
                    open_limit =2 ;
                    break;
                case R.id.rb_tipping://打赏可见
                    open_limit =1 ;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlay:
                if (TextUtils.isEmpty(localFullFilePath) == false) {
                    VideoPlayActivity.actionStart(PostVideoActivity.this, localFullFilePath);
                }
                break;
            // Clearing both stored names makes savePost reject the post until a new video is
            // uploaded; formatType is kept for the next upload.
            case R.id.ivDel:
                localFullFilePath = null;
                remoteFileUrl.thumbImg = null;
                remoteFileUrl.fileName = null;
                ivShow.setImageDrawable(null);
                ivAdd.setVisibility(View.VISIBLE);
                break;
            case R.id.ivAdd:
                selectVideo();
                break;
        }
    }

    /**
     * 调取选择视频的界面
     */
    private void selectVideo(){
        // Opens a single-selection video gallery with a camera entry, so at most one clip comes
        // back.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .previewVideo(true)
                .isCamera(true)
                .loadImageEngine(new ImageEngineUtil())
                .isAndroidQTransform(true)
                .selectionMode(PictureConfig.SINGLE)
                .maxVideoSelectNum(1)
                .queryMaxFileSize(500)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first item is read, which matches single selection; choosing a
                        // video starts its upload at once, while cancelling leaves the current
                        // state as it was.
                        localFullFilePath = result.get(0).getRealPath();
                        uploadVideo(localFullFilePath);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * 发布帖子
     */
    public void savePost() {
        // Both names come from separate upload callbacks; e.g. if the cover is stored but the
        // video is still uploading, fileName is empty and the user gets the empty-video toast.
        if (remoteFileUrl == null || TextUtils.isEmpty(remoteFileUrl.thumbImg) || TextUtils.isEmpty(remoteFileUrl.fileName)) {
            AppUtil.showToast(this, R.string.post_video_empty);
            return;
        }
        String payload = etPayload.getText().toString();

        String firstImg = remoteFileUrl.thumbImg;
        String video = remoteFileUrl.fileName;
        String formatType = remoteFileUrl.formatType;
        //敏感字过滤
        if(StringUtils.hasLimitWord(payload)){
            InputWarnDialog warnDialog = new InputWarnDialog(this);
            warnDialog.setOnCompleteListener(new InputWarnDialog.OnCompleteListener() {
                @Override
                public void onComplete(int actionId) {

                }
            });
            warnDialog.setCanceledOnTouchOutside(true);
            warnDialog.show();
            return;
        }
        // The request runs on an io thread and its result is delivered on the main thread, so the
        // toasts and finish run on the UI thread.
        WebClient.getInstance().postMedia(payload, firstImg, video, formatType,"qiniu_east",open_limit).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<CommonRes<Post>>() {
                    @Override
                    public void accept(CommonRes<Post> res) throws Exception {
                        Log.i("info",res.toString());
                        // On a false status the screen stays open, so the user can try posting
                        // again.
                        if (res.getStatus()) {
                            Post post = res.getResult();
                            AppUtil.showToast(PostVideoActivity.this, R.string.successfully);
                            doFinish(post);
                        } else {
                            AppUtil.showToast(PostVideoActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("save throwable:" + throwable.toString());
                        // The error text is printed and also shown to the user.
                        AppUtil.showToast(PostVideoActivity.this, "save throwable:" + throwable.toString());
                    }
                });
    }

    /** 上传视频*/
    public void uploadVideo(String filePath){
        bitmap = LocalVideoUtil.getFirstImage(filePath);
        ivShow.setImageBitmap(bitmap);
        ivPlay.setVisibility(View.VISIBLE);
        showDialog();
        File file = new File(filePath);
        // One token response drives both uploads: the first doOnNext sends the cover and the
        // second sends the video, each passing res.result as the token.
        StorageClient.getInstance().getUplodaToken().doOnNext(res->{
            //上传封面图
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 JPEG; the name includes the current millisecond time, so uploads made at
            // different moments get different keys.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            QiNiuManager.uploadByteFile(baos.toByteArray(),
                    "frist_image"+System.currentTimeMillis()+".jpg",
                    res.result,
                    new QiNiuManager.QiNiuUpkloadFile() {
                        @Override
                        public void complete(String key, String fileName) {
                            // Set only once the cover upload reports completion; savePost checks
                            // it before posting.
                            remoteFileUrl.thumbImg = fileName;
                        }
                    });
        }).doOnNext(res-> QiNiuManager.uploadFile(file,
                        res.result,
                        new QiNiuManager.QiNiuUpkloadFile() {
                            @Override
                            public void complete(String key, String fileName) {
                                remoteFileUrl.fileName = fileName;
                                // The add button stays hidden once a video is stored; the delete
                                // button shows it again.
                                ivAdd.setVisibility(View.GONE);
                                // The progress dialog is closed here when the video upload
                                // completes, in fail when it fails, or by the doOnError below if
                                // the token request fails.
                                dialogClose();
                            }

                            @Override
                            public void progress(String key, double percent) {
                                // Formats the fraction as a whole percent, e.g. 0.37 becomes
                                // "37%".
                                DecimalFormat decimalFormat = new DecimalFormat("0%");//构建一个格式化对象
                                String baiFenBi = decimalFormat.format(percent);
                                setStringProgress(baiFenBi);
                            }

                            @Override
                            public void fail(String message) {
                                AppUtil.showToast(PostVideoActivity.this, "上传失败"+message.toString());
                                dialogClose();
                            }
                        })).observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> dialogClose()).
                doOnError(throwable -> ToastUtils.s(PostVideoActivity.this, "视频上传失败")).
                        subscribeOn(Schedulers.io()).
                subscribe(new EmptyObserver());
    }

    /**
     * The result code 4867 matches the request code in actionStart, and the caller reads the new
     * post under "EXTRA_POST".
     */
    private void doFinish(Post post) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_POST", post);
        setResult(4867, intent);
        finish();
    }

    //显示进度对话框
    private void showDialog() {
        // A dialog that is already showing is reused; otherwise a fresh one is created before
        // show.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(PostVideoActivity.this);
        }
        progressDialog.show();
    }
    //传递百分比
    final void setStringProgress(String str) {
        // Progress updates are dropped when no dialog is showing, e.g. after fail has closed it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(str);
        }
    }
    //上传结束后，结束进度对话框
    final void dialogClose() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_finish:
                savePost();
                break;
            default:
                break;
        }
        // Reports every item as handled, including ids not listed above.
        return true;
    }

    /**
     * The context must be an Activity; any other context fails the cast with a ClassCastException.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PostVideoActivity.class);
        ((Activity)context).startActivityForResult(intent, 4867);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps a bitmap from being recycled twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // Passing null makes permissionArrayGranted check the whole PERMISSIONS array.
        if (!permissionArrayGranted(null)) {
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    /**
     * Stops at the first permission not granted; an empty array counts as all granted.
     */
    private boolean permissionArrayGranted(String[] permissions) {
        if (permissions == null) {
            permissions = PERMISSIONS;
        }
        for (String permission : permissions) {
            if (!permissionGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    private boolean permissionGranted(String permission) {
        int granted = ContextCompat.checkSelfPermission(this, permission);
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int code) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rechecks the current state of the returned permissions rather than reading grantResults;
        // e.g. a denied camera permission gives the need-permissions toast for either code.
        if (requestCode == PERMISSION_REQ_FORWARD || requestCode == PERMISSION_REQ_STAY) {
            boolean result = permissionArrayGranted(permissions);
            if (result && requestCode == PERMISSION_REQ_FORWARD) {
                AppUtil.showToast(this, R.string.permission_authorized);
            } else if (!result) {
                toastNeedPermissions();
            }
        }
    }

    /**
     * Long toast, shown whenever any requested permission is still not granted.
     */
    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }
}
