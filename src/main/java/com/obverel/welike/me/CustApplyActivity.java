/*
 * Collects a service application for the Skill passed in under "SKILL_ITEM" and sends it to
 * ServData.skillJoinApply. The form needs a name, an introduction, service tags chosen in
 * ServEnumDialog, and one picture. The picture is picked from the gallery and uploaded through
 * StorageClient and QiNiuManager before the form is submitted. A successful upload fills
 * remoteFileUrl, and submission is refused while its file name is empty. isSubmited blocks a
 * second submit from the button or the menu while a request is pending. On success the activity
 * finishes and hands the skill back to the caller under result code 5377.
 */
package com.obverel.welike.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.api.ServData;
import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.dialog.ServEnumDialog;
import com.obverel.welike.media.GlideEngine;
import com.obverel.welike.model.sys.FileUrl;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.setting.AboutAppActivity;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.QiNiuManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class CustApplyActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = CustApplyActivity.class.getSimpleName();

    private String lang = "zh-CN";
    /**
     * Skill read from the launching intent; its id is sent with the application and the object
     * itself is handed back in goCheckedResults.
     */
    public Skill mItem;

    private AutoCompleteTextView atvApplyName;
    private EditText etIntroduce;
    private ImageView ivSelect;
    private TextView tvTags;
    private Button btnOK;
    private ImageView ivShow;
    ImageView ivDel;
    ImageView ivAdd;
    ProgressDialog progressDialog;

    /**
     * selectedKeys, selectedTexts and servType are set together by the service dialog; only
     * selectedTexts is checked before submitting.
     */
    private String selectedKeys;
    private String selectedTexts;
    private String servType;

    private String mSkill_id;
    private String localFullFilePath;
    /**
     * Holds the name of the uploaded picture; an empty FileUrl means no picture has been uploaded
     * yet.
     */
    FileUrl remoteFileUrl = null;

    /**
     * True only while a skillJoinApply request is pending; every callback of that request sets it
     * back to false.
     */
    private boolean isSubmited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_apply);

        // With home-as-up on, the toolbar arrow arrives in onOptionsItemSelected as
        // android.R.id.home, which finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.service_apply_title));

        atvApplyName = findViewById(R.id.atvApplyName);
        etIntroduce = findViewById(R.id.etIntroduce);
        ivSelect = findViewById(R.id.ivSelect);
        tvTags = findViewById(R.id.tvTags);
        ivShow = findViewById(R.id.ivShow);
        ivDel = findViewById(R.id.ivDel);
        ivAdd = findViewById(R.id.ivAdd);
        btnOK =  findViewById(R.id.btnOK);

        btnOK.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        ivShow.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        // The delete control stays hidden until an upload completes, when the two controls swap
        // visibility.
        ivDel.setVisibility(View.INVISIBLE);
        remoteFileUrl = new FileUrl();

        Intent intent = getIntent();
        // The "SKILL_ITEM" extra is read at once through mItem.id, so every launch must carry it,
        // as actionStart does.
        mItem = (Skill) intent.getSerializableExtra("SKILL_ITEM");
        mSkill_id = mItem.id;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnOK:
                saveJoinApply();
                break;

            case R.id.ivAdd:
                selectPicture();
                break;

            case R.id.ivDel:
                // An empty file name makes the picture check in saveJoinApply refuse to submit.
                remoteFileUrl = new FileUrl();
                ivShow.setImageDrawable(null);
                ivDel.setVisibility(View.INVISIBLE);
                ivAdd.setVisibility(View.VISIBLE);
                break;

            case R.id.ivSelect:
                selectServEnum();
                break;
        }
    }

    /**
     * The dialog's callback stores the chosen type, keys and texts and shows the texts under the
     * tag field; choosing again overwrites all three.
     */
    private void selectServEnum() {
        ServEnumDialog dialog  = new ServEnumDialog(this);
        dialog.setOnCompleteListener(new ServEnumDialog.OnCompleteListener() {
            @Override
            public void onCompleteSelected(String servType, int count, String keys, String texts) {
                tvTags.setText(texts);
                CustApplyActivity.this.servType = servType;
                CustApplyActivity.this.selectedKeys = keys;
                CustApplyActivity.this.selectedTexts = texts;
            }
        });
        dialog.show();
    }


    private void selectPicture() {
        // Opens the gallery for images in single-selection mode with preview, using Glide to draw
        // thumbnails.
        PictureSelector.create(CustApplyActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {

                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Single mode means the picker returns one item, so the first entry is the
                        // chosen picture; its path goes straight to the upload.
                        localFullFilePath = result.get(0).getRealPath();
                        uploadImage(localFullFilePath);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Submits the form after checking, in order, name, introduction, uploaded picture and tags.
     * The first empty field shows its own toast and stops. A repeat tap while a request is pending
     * only shows the do-not-repeat toast.
     */
    private void saveJoinApply() {
        if(isSubmited) {
            AppUtil.showToast(this, R.string.submit_donot_repeat);
            return;
        }

        String applyName = atvApplyName.getText().toString();
        if(applyName.isEmpty()) {
            AppUtil.showToast(this, R.string.skill_prompt_apply_name);
            isSubmited = false;
            return;
        }

        String introduce = etIntroduce.getText().toString();
        if(introduce.isEmpty()) {
            AppUtil.showToast(this, R.string.skill_prompt_introduce);
            isSubmited = false;
            return;
        }

        // The file name is filled only in the upload's complete callback, so a picture that is
        // still uploading or whose upload failed does not pass this check.
        if(remoteFileUrl == null || TextUtils.isEmpty(remoteFileUrl.fileName)) {
            AppUtil.showToast(this, R.string.post_picture_empty);
            isSubmited = false;
            return;
        }

        if(selectedTexts == null || selectedTexts.isEmpty()) {
            AppUtil.showToast(this, R.string.serv_prompt_tags);
            isSubmited = false;
            return;
        }
        String imgName = remoteFileUrl.fileName;
        String thumbImg = remoteFileUrl.thumbImg;

        // File type and storage id are fixed values sent with every application.
        String fileType = "image";
        String storageId = "qiniu_east";
        // Set just before the request so that a tap arriving before the reply meets the guard at
        // the top.
        isSubmited = true;

        System.out.println("skillJoinApply:"+servType+selectedKeys+selectedTexts);
        ServData.skillJoinApply(
                mSkill_id, applyName, introduce, thumbImg, imgName, fileType, storageId, servType, selectedKeys, selectedTexts,
                new ServData.BasicCallBack() {

                    @Override
                    public void onSuccess(String message) {
                        AppUtil.showToast(CustApplyActivity.this, message);
                        isSubmited = false;
                        // Finishes the activity and returns the skill to the caller under code
                        // 5377.
                        goCheckedResults();
                    }

                    @Override
                    public void onFail(String message) {
                        AppUtil.showToast(CustApplyActivity.this, message);
                        isSubmited = false;
                    }

                    @Override
                    public void onThrowable(String message) {
                        AppUtil.showToast(CustApplyActivity.this, message);
                        isSubmited = false;
                    }
                });
    }

    /**
     * Shows a progress dialog and a local preview, then fetches an upload token and uploads the
     * file with it. On completion it records the file name and swaps the add and delete controls.
     * Progress callbacks update the dialog text, and a failure closes the dialog and shows a
     * toast.
     */
    public void uploadImage(String mediaFilePath) {
        showDialog();
        File imageFile = new File(mediaFilePath);
        this.localFullFilePath = mediaFilePath;

        // The preview is drawn from the local path before the upload finishes, so it is visible
        // even if the upload later fails.
        Glide.with(this).load(mediaFilePath).into(ivShow);

        // doOnNext sits before observeOn, so the upload is started upstream of the switch to the
        // main thread; only the doOnError handlers come after it.
        StorageClient.getInstance().getUplodaToken()
                .doOnNext(res -> {
                    QiNiuManager.uploadFile(imageFile, res.result , new QiNiuManager.QiNiuUpkloadFile() {
                        @Override
                        public void complete(String key, String fileName) {
                            // The same uploaded name serves as both the image and its thumbnail in
                            // the submitted application.
                            remoteFileUrl.fileName = fileName;
                            remoteFileUrl.thumbImg = fileName;
                            ivAdd.setVisibility(View.INVISIBLE);
                            ivDel.setVisibility(View.VISIBLE);
                            dialogClose();
                        }

                        @Override
                        public void progress(String key, double percent) {
                            // The "0%" pattern scales the fraction by 100, so a percent of 0.42 is
                            // shown as "42%".
                            String progress = new DecimalFormat("0%").format(percent);
                            setStringProgress(progress);
                        }

                        @Override
                        public void fail(String key) {
                            // remoteFileUrl is left as it was, so the add control stays visible
                            // and the submit check still sees no new picture.
                            dialogClose();
                            ToastUtils.s(CustApplyActivity.this, "图片上传失败");
                        }
                    });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> {
                    // Both doOnError handlers run in order on a token failure: this one closes the
                    // dialog and the next one shows the toast.
                    dialogClose();
                })
                .doOnError(e -> {
                    ToastUtils.s(CustApplyActivity.this, "图片上传失败");
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyObserver());
    }

    /**
     * A new dialog is built unless one is already showing, in which case the showing one is reused
     * and shown again.
     */
    private void showDialog(){
        if(progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    /**
     * Updates the progress text only while the dialog is showing, so late callbacks after it is
     * closed have no effect.
     */
    final void setStringProgress(String progress){

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Dismisses only a showing dialog, so calling it twice, as the error handlers may, does no
     * harm.
     */
    final void dialogClose(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void doFinish() {
        Intent intent  = new Intent();
        setResult(5377, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_finish:
                saveJoinApply();
                break;
        }
        return true;
    }

    /**
     * context is cast to Activity to start this screen for result with request code 5377, the same
     * code this screen returns in its results.
     */
    public static void actionStart(Context context, Skill mItem) {
        Intent intent = new Intent(context, CustApplyActivity.class);
        intent.putExtra("SKILL_ITEM", mItem);
        ((Activity) context).startActivityForResult(intent, 5377);
    }

    /**
     * The intent to CustCheckActivity is not started here; setResult hands it to the caller as
     * result data together with the skill.
     */
    public void goCheckedResults() {
        Intent intent = new Intent(this, CustCheckActivity.class);
        intent.putExtra("SKILL_ITEM", mItem);
        setResult(5377, intent);
        finish();
    }

    /**
     * Opens the about screen and passes it the language, the title and the channel as extras.
     */
    private void goAppAbout(String title, String channel) {
        Intent intent  = new Intent(this, AboutAppActivity.class);
        intent.putExtra("ABOUT_LANG", lang);
        intent.putExtra("ABOUT_TITLE", title);
        intent.putExtra("ABOUT_CHANNEL", channel);
        startActivity(intent);
    }

}
