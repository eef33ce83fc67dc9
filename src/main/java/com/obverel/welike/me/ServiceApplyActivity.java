/*
 * Lets the user apply for the skill passed in the starting Intent. Picking an image goes through
 * selectPicture to uploadImage, which previews the file, fetches an upload token from
 * StorageClient and uploads the file. When the upload completes, remoteFileUrl receives the remote
 * name, which saveJoinApply requires before it sends anything. Delete resets remoteFileUrl, so a
 * submit is refused again until a new upload completes. isSubmited blocks a second submit while
 * one is pending and is cleared on every outcome. On success the screen returns result code 5377
 * with an Intent that names ServiceCheckActivity and carries the skill.
 */
package com.obverel.welike.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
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

/**
 * Screen for applying to a skill. It needs a name, an introduction and one uploaded image, and
 * submits through ServData.skillJoinApply.
 */
public class ServiceApplyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ServiceApplyActivity.class.getSimpleName();

    private AutoCompleteTextView atvApplyName;
    private EditText etIntroduce;
    private ImageView ivShow;
    ImageView ivDel;
    ImageView ivAdd;
    private Button btnOK;

    /**
     * Read from the SKILL_ITEM extra. Its id becomes the skill_id that is submitted, and the whole
     * item is handed back in goCheckedResults.
     */
    public Skill mItem;
    private String mSkill_id;
    private String lang = "zh-CN";

    ProgressDialog progressDialog;
    /**
     * Holds the uploaded file's remote name and thumbnail. On upload, complete() sets both fields
     * to the same name, and saveJoinApply requires fileName to be non-empty.
     */
    FileUrl remoteFileUrl = null;
    //本地完整路径
    private String localFullFilePath;
    /**
     * Set just before the request is sent and cleared by all three callbacks, so only one
     * application can be pending at a time.
     */
    private boolean isSubmited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_apply);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.service_apply_title));

        atvApplyName  = (AutoCompleteTextView) findViewById(R.id.atvApplyName);
        etIntroduce = (EditText) findViewById(R.id.etIntroduce);
        ivShow = (ImageView) findViewById(R.id.ivShow);
        ivDel = (ImageView) findViewById(R.id.ivDel);
        ivAdd = (ImageView)findViewById(R.id.ivAdd);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        ivShow.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        // 初始状态
        ivDel.setVisibility(View.INVISIBLE);
        // Starts empty so the image check in saveJoinApply fails until an upload completes.
        remoteFileUrl = new FileUrl();

        Intent intent = getIntent();
        // Expects a Serializable Skill under "SKILL_ITEM", which is how actionStart fills the
        // Intent.
        mItem = (Skill) intent.getSerializableExtra("SKILL_ITEM");
        mSkill_id = mItem.id;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnOK){
            saveJoinApply();
        }else if (id == R.id.ivAdd){
            selectPicture();
        }else if (id == R.id.ivDel) {
            // With the file name cleared, saveJoinApply treats the image as missing.
            remoteFileUrl = new FileUrl();
            ivShow.setImageDrawable(null);
            ivDel.setVisibility(View.INVISIBLE);
            ivAdd.setVisibility(View.VISIBLE);
        }
    }

    private void selectPicture(){
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.SINGLE)//单选or多选
                .isPreviewImage(true)//是否可预览
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Single selection mode means only the first entry is used.
                        LocalMedia localMedia = result.get(0);
                        localFullFilePath = localMedia.getRealPath();
                        // The upload starts as soon as an image is picked; there is no separate
                        // confirm step.
                        uploadImage(localFullFilePath);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Checks run in a fixed order: pending submit, name, introduction, uploaded image. The first
     * failing check shows its own toast and returns without sending anything.
     */
    private void saveJoinApply(){
        if (isSubmited){
            AppUtil.showToast(ServiceApplyActivity.this, R.string.submit_donot_repeat);
            return;
        }
        // Only zero-length text is rejected here; the text is not trimmed before the check.
        String name = atvApplyName.getText().toString();
        if (name.isEmpty()){
            AppUtil.showToast(ServiceApplyActivity.this, R.string.skill_prompt_apply_name);
            isSubmited = false;
            return;
        }
        String introduce = etIntroduce.getText().toString();
        if (introduce.isEmpty()){
            AppUtil.showToast(ServiceApplyActivity.this, R.string.skill_prompt_introduce);
            isSubmited = false;
            return;
        }

        //必须是上传的七牛路径
        if (remoteFileUrl == null || TextUtils.isEmpty(remoteFileUrl.fileName)) {
            AppUtil.showToast(ServiceApplyActivity.this, R.string.post_picture_empty);
            isSubmited = false;
            return;
        }

        // Because complete() stores the same remote name in both fields, the same value is sent as
        // video_url and thumb_img, with "image" as the type.
        String video_url = remoteFileUrl.fileName;
        String thumb_img = remoteFileUrl.thumbImg;

        // Set before the call, so a second tap on OK or on the finish menu item during the request
        // hits the guard at the top.
        isSubmited = true;
        ServData.skillJoinApply(mSkill_id, name, introduce, thumb_img,
                video_url,"image","qiniu_east",new ServData.BasicCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        AppUtil.showToast(ServiceApplyActivity.this,msg);
                        isSubmited = false;
                        // goCheckedResults sets the result and finishes, so the screen closes only
                        // after a successful submit.
                        goCheckedResults();
                    }

                    @Override
                    public void onFail(String msg) {
                        AppUtil.showToast(ServiceApplyActivity.this,msg);
                        isSubmited = false;
                    }

                    @Override
                    public void onThrowable(String msg) {
                        AppUtil.showToast(ServiceApplyActivity.this,msg);
                        isSubmited = false;
                    }
                });
    }

    /**
     * 单张图片上传, 7牛
     */
    public void uploadImage(String localFullPath) {
        // The progress dialog is shown first, and the Glide preview loads the local file before
        // the token request, so the picture appears even if the upload later fails. fail() then
        // clears it.
        showDialog();
        File uploadFile = new File(localFullPath);
        this.localFullFilePath = localFullPath;
        Glide.with(this)
                .load(localFullPath)
                .into(ivShow);
        // The token request emits a token, and doOnNext starts the upload with token.result. From
        // then on, the upload's own complete, progress and fail callbacks drive the UI; the stream
        // itself only reports errors through doOnError.
        StorageClient.getInstance()
                .getUplodaToken()
                .doOnNext(qiNiuToken -> QiNiuManager.uploadFile(uploadFile, qiNiuToken.result, new QiNiuManager.QiNiuUpkloadFile() {
                    @Override
                    public void complete(String key, String fileName) {
                        remoteFileUrl.fileName = fileName;
                        remoteFileUrl.thumbImg = fileName;
                        ivAdd.setVisibility(View.INVISIBLE);
                        ivDel.setVisibility(View.VISIBLE);
                        dialogClose();
                    }

                    @Override
                    public void progress(String key, double percent) {
                        // The "0%" pattern multiplies by 100 and rounds, so a percent of 0.456 is
                        // shown as "46%". The value is expected as a fraction between 0 and 1.
                        DecimalFormat df = new DecimalFormat("0%");
                        String strProgress = df.format(percent);
                        setStringProgress(strProgress);
                    }

                    @Override
                    public void fail(String key) {
                        ivShow.setImageDrawable(null);
                        dialogClose();
                        ToastUtils.s(ServiceApplyActivity.this, "图片上传失败");
                    }
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> dialogClose())
                .doOnError(e -> ToastUtils.s(this, "图片上传失败"))
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyObserver());
    }


    /**
     * Reuses the dialog if it is still showing; otherwise it creates a new one, so a repeated
     * upload does not stack a second dialog.
     */
    private void showDialog() {
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = new ProgressDialog(this);

        progressDialog.show();
    }

    /**
     * Progress updates are dropped when no dialog is showing.
     */
    final void setStringProgress(String strProgress) {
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
     * Returns result code 5377 with an empty Intent, unlike goCheckedResults, which also carries
     * the skill.
     */
    private void doFinish(){
        Intent intent = new Intent();
        setResult(5377, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar back key closes the screen without setting a result, and the finish item submits
     * exactly as the OK button does. Both return true, so the event is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home://toolbar的返回键
                finish();
                break;
            case R.id.action_finish:
                saveJoinApply();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * The context is cast to Activity, so it must be one. Request code 5377 equals the result code
     * this screen sets.
     */
    public static void actionStart(Context context, Skill skill) {
        Intent intent = new Intent(context, ServiceApplyActivity.class);
        intent.putExtra("SKILL_ITEM", skill);
        ((Activity) context).startActivityForResult(intent, 5377);
    }

    /**
     * The returned Intent names ServiceCheckActivity and carries the same Skill, so the caller can
     * open the check screen from its result.
     */
    public void goCheckedResults() {
        Intent intent = new Intent(ServiceApplyActivity.this, ServiceCheckActivity.class);
        intent.putExtra("SKILL_ITEM", mItem);
        setResult(5377, intent);
        finish();
    }

    /**
     * Opens the About screen with the fixed lang value "zh-CN" and the given title and channel as
     * extras.
     */
    private void goAppAbout(String title, String item){
        Intent intent = new Intent(this, com.obverel.welike.setting.AboutAppActivity.class);
        intent.putExtra("ABOUT_LANG", lang);
        intent.putExtra("ABOUT_TITLE", title);
        intent.putExtra("ABOUT_CHANNEL", item);
        startActivity(intent);
    }

}
