/*
 * Lets the user pick one image from the gallery, uploads it through QiNiuManager and then
 * publishes it with the typed text as a post. onCreate asks for camera and storage permissions and
 * opens the picker at once. A picked file goes to uploadImage, which shows the local preview,
 * fetches an upload token and fills remoteFileUrl when the upload completes. The finish menu item
 * calls savePost, which refuses to post until remoteFileUrl has a file name and, on a successful
 * response, returns the created Post to the caller. The upload callbacks share one progress dialog
 * through showDialog, setStringProgress and dialogClose.
 */
package com.obverel.welike.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.dialog.InputWarnDialog;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.media.GlideEngine;
import com.obverel.welike.model.posts.Post;
import com.obverel.welike.model.sys.FileUrl;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.QiNiuManager;
import com.obverel.welike.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class PostPictureActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = PostPictureActivity.class.getSimpleName();

    //选择图片
    ImageView ivAdd;
    /**
     * Created by showDialog and shared by the upload progress, completion and failure callbacks;
     * it is null until the first upload starts.
     */
    ProgressDialog progressDialog;

    private EditText etPayload;
    private ImageView ivShow;
    private ImageView ivDel;
    /**
     * Real path of the most recently picked image, written both by the picker callback and by
     * uploadImage.
     */
    private String localFullFilePath;

    /**
     * Requested together in one call by checkPermissions; permissionArrayGranted(null) checks
     * every entry of this list.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * savePost treats a null or empty fileName as no picture yet. onCreate and the delete button
     * replace the object with a fresh one, and the upload completion callback fills it in place.
     */
    FileUrl remoteFileUrl=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_picture);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.post_picture_title);

        etPayload = findViewById(R.id.etPayload);

        ivShow = findViewById(R.id.ivShow);
        ivDel = findViewById(R.id.ivDel);
        ivAdd = findViewById(R.id.ivAdd);

        ivShow.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        remoteFileUrl = new FileUrl();
        // The picker opens straight away, without waiting for the answer to the permission
        // request.
        checkPermissions();
        selectPicture();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Replacing it with an empty one makes savePost show the empty-picture toast until a
            // new upload fills it again.
            case R.id.ivDel:
                //删除
                remoteFileUrl = new FileUrl();
                // Clears the preview and shows the add button again so another picture can be
                // picked.
                ivShow.setImageDrawable(null);
                ivAdd.setVisibility(View.VISIBLE);
                break;
            case R.id.ivAdd:
                selectPicture();
                break;
        }
    }

    private void selectPicture() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // 结果回调
                        localFullFilePath = result.get(0).getRealPath();
                        uploadImage(localFullFilePath);
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    public void savePost() {

        // Stops a post before any upload has finished, or after the picture was deleted.
        if(remoteFileUrl==null || TextUtils.isEmpty(remoteFileUrl.fileName)){
            AppUtil.showToast(this,R.string.post_picture_empty);
            return;
        }

        String payload = etPayload.getText().toString();
        // Both fields hold the same uploaded name, because the upload completion sets fileName and
        // thumbImg to one value.
        String imageUrl = remoteFileUrl.fileName;//缩略图使用这个图
        String thumbImageUrl= remoteFileUrl.thumbImg;

        // Text with a restricted word is not sent. The warning dialog's completion listener does
        // nothing, so the user must edit the text and press finish again.
        if (StringUtils.hasLimitWord(payload)){
            final InputWarnDialog inputWarnDialog = new InputWarnDialog(this);
            inputWarnDialog.setOnCompleteListener(new InputWarnDialog.OnCompleteListener() {
                @Override
                public void onComplete(int id) {
                }
            });
            inputWarnDialog.setCanceledOnTouchOutside(true);
            inputWarnDialog.show();
            return;
        }

        // The request runs on the io thread and the result is handled on the main thread, where
        // the toasts and finish run. On an error it is printed, a failure toast shows and the
        // screen stays open.
        WebClient.getInstance().postMedia(payload, thumbImageUrl, imageUrl, "image", "qiniu_east",0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    Log.i("info", res.toString());
                    // A false status leaves the screen open after the failure toast, so the user
                    // can try again.
                    if (res.getStatus()) {
                        Post post = res.getResult();
                        AppUtil.showToast(this, R.string.successfully);
                        doFinish(post);
                    } else {
                        AppUtil.showToast(this, R.string.failed);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("setCouple throwable:" + throwable.toString());
                        AppUtil.showToast(PostPictureActivity.this, R.string.failed);
                    }
                });
    }


    /**
     * Shows a progress dialog and the local image at once, then fetches an upload token and hands
     * the file and token to QiNiuManager. The completion callback stores the uploaded name in
     * remoteFileUrl and hides the add button. The failure callback closes the dialog and shows the
     * key in a toast. An error from the token request closes the dialog and shows a toast.
     */
    public void uploadImage(String imgPath) {
        showDialog();
        File file = new File(imgPath);
        localFullFilePath = imgPath;
        // The preview is loaded from the local path, so it shows even if the upload later fails.
        Glide.with(this).load(imgPath).into(ivShow);

        StorageClient.getInstance().getUplodaToken()
        .doOnNext(res->{
            // res.result carries the upload token. The upload outcome arrives only through these
            // callbacks, not through the Observable.
            QiNiuManager.uploadFile(file, res.result, new QiNiuManager.QiNiuUpkloadFile(){
                @Override
                public void complete(String key, String fileName) {
                    remoteFileUrl.fileName=fileName;
                    remoteFileUrl.thumbImg=fileName;
                    ivAdd.setVisibility(View.INVISIBLE);
                    dialogClose();
                }

                @Override
                public void progress(String key, double percent) {
                    // DecimalFormat with the pattern 0% multiplies by 100 and rounds to a whole
                    // number, so a percent of 0.456 is shown as 46%.
                    String StringProgress = new DecimalFormat("0%").format(percent);
                    setStringProgress(StringProgress);
                }
                @Override
                public void fail(String key) {
                    System.out.println("uploadImage fail key :" + key.toString());
                    dialogClose();
                    AppUtil.showToast(PostPictureActivity.this, "上传失败" + key.toString());
                }
            });
        })
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(ex->{
            dialogClose();
        })
        .doOnError(ex->ToastUtils.s(PostPictureActivity.this, "图片上传失败"))
        .subscribeOn(Schedulers.io())
        .subscribe(new EmptyObserver());
    }

    /**
     * Reuses the dialog while it is showing and builds a new one otherwise, so a second upload
     * started during the first keeps one dialog.
     */
    private void showDialog(){
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so a progress report that arrives after the dialog
     * closed is dropped.
     */
    final void setStringProgress(String progress){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Checks isShowing first, so a close from a path that runs after the dialog is already gone
     * does nothing.
     */
    final void dialogClose(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Result code 4865 matches the request code used by actionStart; the created Post goes back
     * under EXTRA_POST.
     */
    private void doFinish(Post post) {
        Intent i = new Intent();
        i.putExtra("EXTRA_POST", post);
        setResult(4865, i);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so none is passed on to the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_finish:
                savePost();
                break;
        }
        return true;
    }

    /**
     * context must be an Activity or the cast throws; the result arrives in its onActivityResult
     * with request code 4865.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PostPictureActivity.class);
        ((Activity) context).startActivityForResult(intent, 4865);
    }

    private static final int PERMISSION_REQ_STAY = 0x00000008;
    private static final int PERMISSION_REQ_FORWARD = 0x00000010;
    private void checkPermissions() {
        if (!permissionArrayGranted(null)) {
            //没有权限请求权限
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    /**
     * A null argument means this class's PERMISSIONS list. It returns false at the first
     * permission not granted, and true for an empty array.
     */
    private boolean permissionArrayGranted(String[] permissions) {
        if (permissions == null) {
            permissions = PERMISSIONS;
        }
        for (String permission: permissions) {
            if (!permissionGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The granted state is read again from the system for the permissions named in the
        // callback, not from grantResults. A missing one shows the need-permissions toast; the
        // authorized toast shows only for the FORWARD request code.
        switch (requestCode) {
            case PERMISSION_REQ_STAY:
            case PERMISSION_REQ_FORWARD:
                boolean flag = permissionArrayGranted(permissions);
                if (flag && requestCode==PERMISSION_REQ_FORWARD) {

                    AppUtil.showToast(this, R.string.permission_authorized);
                } else if (!flag) {
                    toastNeedPermissions();
                }
                break;
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }

}
