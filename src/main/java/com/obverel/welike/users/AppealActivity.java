/*
 * Lets the user attach one image and a text to an order and submit them as an appeal. Picking an
 * image shows it locally at once and uploads it through QiNiuManager with a token from
 * StorageClient; AppealUploadListener writes the uploaded path into remoteFileUrl and closes the
 * progress dialog. The finish menu item calls saveAppeal, which refuses to send until
 * remoteFileUrl holds a file name, then sends the order id, text and file name through OrderData.
 * On success the activity returns the order under result code 5121. Camera and storage permissions
 * are requested on create if any are missing.
 */
package com.obverel.welike.users;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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
import com.obverel.welike.api.OrderData;
import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.api.response.UploadFileTokenRes;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.media.GlideEngine;
import com.obverel.welike.model.biz.Order;
import com.obverel.welike.model.sys.FileUrl;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.QiNiuManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class AppealActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = AppealActivity.class.getSimpleName();

    /**
     * Request codes told apart in onRequestPermissionsResult; checkPermissions uses
     * PERMISSION_REQ_STAY.
     */
    private static final int PERMISSION_REQ_STAY = 8;
    private static final int PERMISSION_REQ_FORWARD = 16;
    private String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String mOrder_id;
    private Order mItem;

    private EditText etContent;
    private ImageView ivShow;
    private ImageView ivDel;
    ImageView ivAdd;

    /**
     * Path of the last picked image, kept so the local copy can be shown before the upload
     * finishes.
     */
    private String localFullFilePath;
    /**
     * Uploaded image location; a new empty instance, a null after delete, or a filled one after
     * upload. saveAppeal accepts only a non-empty fileName.
     */
    FileUrl remoteFileUrl = null;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // 左上角的返回按钮
        actionBar.setTitle(R.string.order_appeal);

        etContent = findViewById(R.id.etContent);
        ivShow = findViewById(R.id.ivShow);
        ivDel = findViewById(R.id.ivDel);
        ivAdd = findViewById(R.id.ivAdd);

        ivShow.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        // Starts empty, so saveAppeal rejects a submit until an upload completes.
        remoteFileUrl = new FileUrl();
        // The order must come from actionStart, since mItem.id is read right away and a missing
        // extra would fail here.
        mItem = (Order) getIntent().getSerializableExtra("ORDER_ITEM");
        mOrder_id = mItem.id;

        checkPermissions();
    }

    @Override
    public void onClick(View view) {
        // ivShow also routes here but takes the default branch and does nothing.
        switch(view.getId()){
            case R.id.ivAdd:
                selectPicture();
                break;
            case R.id.ivDel:
                // Nulling the field makes saveAppeal refuse to submit until a new upload
                // completes, and the listener then builds a fresh FileUrl.
                remoteFileUrl = null;
                ivShow.setImageDrawable(null);
                break;
            default:
                break;
        }
    }

    private void selectPicture(){
        // Single selection mode means the result list holds one item, which onResult reads at
        // index 0.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.SINGLE)// 单选
                .isPreviewImage(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        localFullFilePath = list.get(0).getRealPath();
                        uploadImage(localFullFilePath);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    public void saveAppeal(){
        // TextUtils.isEmpty covers both a null and an empty file name.
        if(remoteFileUrl == null || TextUtils.isEmpty(remoteFileUrl.fileName)){
            AppUtil.showToast(this, R.string.post_picture_empty);
            return;
        }
        String content = etContent.getText().toString();
        String fileName = remoteFileUrl.fileName;
        String thumbFileName = remoteFileUrl.thumbImg;

        // The thumbnail value is read but not sent; only the file name goes with the text, a fixed
        // "image" type and a fixed storage label.
        OrderData.orderAppeal(mOrder_id,content,fileName,"image","qiniu_east",new OrderData.BasicCallBack(){
            @Override
            public void onSuccess(String message) {
                AppUtil.showToast(AppealActivity.this, R.string.successfully);
                doFinish();
            }

            // On fail or throwable the screen stays open with its text and image, so the user can
            // submit again.
            @Override
            public void onFail(String message) {
                AppUtil.showToast(AppealActivity.this, message);
            }

            @Override
            public void onThrowable(String message) {
                AppUtil.showToast(AppealActivity.this, message);
            }
        });
    }

    public void uploadImage(String localFullFilePath){
        showDialog();
        final File file = new File(localFullFilePath);
        this.localFullFilePath = localFullFilePath;
        // The local file is shown at once, before the upload finishes.
        Glide.with(this)
                .load(localFullFilePath)
                .into(ivShow);

        // doOnNext sits before observeOn, so the QiNiu upload starts on the upstream thread, while
        // both doOnError handlers run after observeOn on the main thread. A token failure closes
        // the dialog and shows the upload-failed toast; upload results arrive later through
        // AppealUploadListener.
        StorageClient.getInstance().getUplodaToken()
                .doOnNext(res -> {
                    QiNiuManager.uploadFile(file, res.result, new AppealUploadListener(this));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> dialogClose())
                .doOnError(e -> ToastUtils.s(AppealActivity.this, "图片上传失败"))
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyObserver<UploadFileTokenRes>());
    }

    private void showDialog(){
        if(progressDialog == null || !progressDialog.isShowing()){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    /**
     * Package-private, not private, so AppealUploadListener can update the dialog; nothing happens
     * once the dialog is gone.
     */
    final  void setStringProgress(String rate){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(rate);
        }
    }

    final void dialogClose(){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void doFinish(){
        Intent data = new Intent();
        data.putExtra("ORDER_ITEM", mItem);
        // Result code 5121 matches the request code in actionStart, and the order goes back under
        // the same extra key it came in with.
        setResult(5121, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        // The inflated menu holds the finish action that triggers saveAppeal.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_finish:
                saveAppeal();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The context is cast to Activity for startActivityForResult, so it must be an Activity.
     */
    public static void actionStart(Context context, Order item) {
        Intent intent = new Intent(context, AppealActivity.class);
        intent.putExtra("ORDER_ITEM", item);
        ((Activity)context).startActivityForResult(intent, 5121);
    }


    private void checkPermissions() {
        if (!(permissionArrayGranted(PERMISSIONS))) {
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    /**
     * Returns false at the first permission not granted and true once all pass; a null array
     * checks PERMISSIONS, and an empty array returns true.
     */
    private boolean permissionArrayGranted(String[] paramArrayOfString) {
        if (paramArrayOfString == null)
            paramArrayOfString = this.PERMISSIONS;
        int i = paramArrayOfString.length;
        boolean bool = false;
        for (int nextInt = 0; ; nextInt++) {
            if (nextInt < i) {
                if (permissionGranted(paramArrayOfString[nextInt]))
                    continue;
                return bool;
            }
            bool = true;
            return bool;
        }
    }

    private boolean permissionGranted(String paramString) {
        // Zero is PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(this, paramString) == 0;
    }

    private void requestPermissions(int paramInt) {
        ActivityCompat.requestPermissions(this, this.PERMISSIONS, paramInt);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,	String[] permissions, int[] grantResults) {

        // Decides from the current permission state of the returned names, not from grantResults;
        // an empty array, as from an interrupted request, counts as granted and shows nothing.
        if ((requestCode==PERMISSION_REQ_FORWARD) || (requestCode==PERMISSION_REQ_STAY)) {
            boolean granted = permissionArrayGranted(permissions);

            // Only a FORWARD result shows the confirmation toast; a granted STAY result is silent.
            if ((granted) && (requestCode == PERMISSION_REQ_FORWARD)) {
                AppUtil.showToast(this, R.string.permission_authorized);
            }else if (!granted) {
                toastNeedPermissions();
            }
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions,
                Toast.LENGTH_LONG).show();
    }
}
