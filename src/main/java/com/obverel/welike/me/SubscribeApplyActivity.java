/*
 * Collects an application to take on a skill: the applicant's name, an introduction, service tags
 * picked in a dialog, and photo or video attachments that are uploaded as soon as they are chosen.
 * Each chosen file that exists is added to mFileList, and each finished upload adds a Media record
 * to mediaList; a failed upload removes its file again, so the two lists match only once every
 * upload has ended. Submitting checks the fields in a fixed order and sends them with the skill id
 * from the launching Intent. On success the screen closes with result code 5633, which
 * SubscribeCheckActivity watches for to reload its list.
 */
package com.obverel.welike.me;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.adapter.GridImageAdapter;
import com.obverel.welike.api.ServData;
import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.common.FullyGridLayoutManager;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.dialog.ServEnumDialog;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.media.GlideEngine;
import com.obverel.welike.model.Media;
import com.obverel.welike.model.dict.Job;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.setting.AboutAppActivity;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.QiNiuManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SubscribeApplyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = SubscribeApplyActivity.class.getSimpleName();
    /**
     * Replaced in onCreate by the user's selected language and passed on to the FAQ screen; the
     * default only holds until then.
     */
    String lang = "zh-CN";
    public Skill mItem;
    private String mSkill_id;
    /**
     * Guards against double submission: it is set true when the request is sent and cleared by
     * each callback of that request, so taps in between only show a toast.
     */
    private boolean isSubmited = false;
    private List<Job> mJobList = new ArrayList<>();
    private List<String> mJobStrings = new ArrayList<>();
    /**
     * Files picked from the gallery that exist on disk and whose upload has not failed; compared
     * with mediaList before submit.
     */
    private List<File> mFileList = new ArrayList<>();
    private GridImageAdapter mAdapter;
    private ImageView ivSelect;
    private TextView tvTags;
    /**
     * servType, selectedKeys and selectedTexts are filled by the tag dialog's completion callback;
     * only selectedTexts is checked before submit, and the other two are sent as they are.
     */
    private String servType;
    private String selectedKeys;
    private String selectedTexts;
    /**
     * One entry per finished upload, added in completion order rather than selection order, and
     * sent as the attachments of the application.
     */
    List<Media> mediaList = new ArrayList<>();

    ArrayAdapter<String> jobAdapter;
    AutoCompleteTextView atvApplyName;
    EditText etIntroduce;
    TextView tvAttachmentAdd;
    RecyclerView mRecyclerView;
    TextView tvNote;
    Button btnOK;
    ProgressDialog progressDialog;
    private int maxSelectNum = 6;
    /**
     * Media shown in the grid; showAlbum is the only method that appends to it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private ConcurrentHashMap<String, Long> progressSize = new ConcurrentHashMap<>();
    private long totalFlieSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_apply);
        // The Intent must carry a Skill under SKILL_ITEM; its id is read at once, so a missing
        // extra throws a NullPointerException here.
        mItem = (Skill) getIntent().getSerializableExtra("SKILL_ITEM");
        mSkill_id = mItem.id;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.skill_apply_title));

        atvApplyName = (AutoCompleteTextView) findViewById(R.id.atvApplyName);
        ivSelect = (ImageView) findViewById(R.id.ivSelect);
        tvTags = (TextView) findViewById(R.id.tvTags);

        etIntroduce = (EditText) findViewById(R.id.etIntroduce);
        tvNote = (TextView) findViewById(R.id.tvNote);
        tvAttachmentAdd = (TextView) findViewById(R.id.tvAttachmentAdd);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        btnOK = (Button) findViewById(R.id.btnOK);

        tvAttachmentAdd.setOnClickListener(this);
        btnOK.setOnClickListener(this);

        ivSelect.setOnClickListener(this);

        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAppAbout(getString(R.string.setting_faq), "Faq" );
            }
        });

        initWidget();
        // Read after the widgets are set up; clicks are handled only after onCreate returns, so
        // goAppAbout sees this value.
        lang = LocalManageUtil.getSelectLanguage(this);

    }

    private void initWidget() {
        // Three columns, vertical, not reversed.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(SubscribeApplyActivity.this, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        // Tapping the grid's add cell calls onAddPicClickListener, which opens showAlbum.
        mAdapter = new GridImageAdapter(SubscribeApplyActivity.this, onAddPicClickListener);
        mAdapter.setList(selectList);
        // The grid holds up to maxSelectNum (6) items, and each showAlbum opening allows 1 to 4
        // picks, no more than the grid still has room for.
        mAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(mAdapter);
        // Tapping a thumbnail previews it: images open in the library's external preview at that
        // position, and videos play from the Android Q copy path when there is one, else from the
        // original path.
        mAdapter.setOnItemClickListener((v, position) -> {
            List<LocalMedia> selectList = mAdapter.getData();
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                String pictureType = media.getMimeType();
                int mediaType = PictureMimeType.getMimeType(pictureType);
                if (mediaType != 2) {
                    // 预览图片
                    PictureSelector.create(SubscribeApplyActivity.this)
                            .themeStyle(R.style.picture_default_style) // xml设置主题
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                            .openExternalPreview(position, selectList);
                } else {
                    // 预览视频
                    PictureSelector.create(SubscribeApplyActivity.this)
                            .themeStyle(R.style.picture_default_style)
                            .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                }
            }
        });
    }


    /**
     * Opens the gallery for images and videos, adds the result to the grid and starts one upload
     * for each file that exists at its real path. With 4 items already in the grid, the limit is
     * min(4, 6 - 4) = 2 picks.
     */
    private void showAlbum(){
        PictureSelector.create(SubscribeApplyActivity.this)
                .openGallery(PictureMimeType.ofAll())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(Math.min(4, maxSelectNum - selectList.size()))
                .minSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // All picked items go into the grid; the existence check below only
                        // decides which ones are uploaded.
                        selectList.addAll(result);
                        mAdapter.setList(selectList);
                        mAdapter.notifyDataSetChanged();
                        for (LocalMedia media : result) {
                            // 图片的路径
                            String path = media.getRealPath();
                            File file = new File(media.getRealPath());
                            if (file.exists()) {
                                mFileList.add(file);
                                // The code treats library media type 2 as a video; every other
                                // type is uploaded with the image label.
                                if (PictureMimeType.getMimeType(media.getMimeType())==2) {
                                    uploadMedia(path,"video");
                                } else {
                                    uploadMedia(path,"image");
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            showAlbum();
        }
    };


    @Override
    public void onClick(View view) {

        // Fields are checked in order (name, introduction, attachments, tags), and the first
        // failure shows its prompt and stops.
        if (view == btnOK) {
            if (isSubmited){
                AppUtil.showToast(this, R.string.submit_donot_repeat);
                return;
            }
            String applyName = atvApplyName.getText().toString();
            if (applyName.isEmpty()) {
                AppUtil.showToast(this, R.string.skill_prompt_apply_name);
                isSubmited = false;
                return;
            }
            String introduce = etIntroduce.getText().toString();
            if (introduce.isEmpty()) {
                AppUtil.showToast(this, R.string.skill_prompt_introduce);
                isSubmited = false;
                return;
            }

            // Blocks submit while no file is chosen or an upload is still running. With 3 files
            // chosen and 2 uploads finished, mediaList has 2 < 3 entries and the prompt is shown.
            // Failed uploads remove their file, so they do not hold this check back.
            if (mFileList.size() == 0 || mediaList.size() < mFileList.size()) {
                AppUtil.showToast(this, R.string.skill_attachment_required);
                isSubmited = false;
                return;
            }

            if (selectedTexts == null || selectedTexts.isEmpty()){
                AppUtil.showToast(this, R.string.serv_prompt_tags);
                isSubmited = false;
                return;
            }


            // The tag values come from the last completion of the tag dialog.
            skillJoinMedia(applyName, introduce, servType, selectedKeys, selectedTexts, mediaList);
        }

        if (view == ivSelect){
            selectServEnum();
        }

        if (view == tvAttachmentAdd){
            showMediaDialog();
        }
    }

    /**
     * Shows the tag dialog; on completion the chosen texts appear in tvTags, and the menu code,
     * keys and texts replace any earlier choice.
     */
    private void selectServEnum(){
        ServEnumDialog servEnumDialog = new ServEnumDialog(this);
        servEnumDialog.setOnCompleteListener(new ServEnumDialog.OnCompleteListener() {
            @Override
            public void onCompleteSelected(String menuCode, int menuLevels, String selectedKeys, String selectedTexts) {
                tvTags.setText(selectedTexts);
                servType = menuCode;
                SubscribeApplyActivity.this.selectedKeys = selectedKeys;
                SubscribeApplyActivity.this.selectedTexts = selectedTexts;
            }
        });
        servEnumDialog.show();
    }

    /**
     * Follows the same upload path as showAlbum, with preview enabled, but the picked items are
     * not added to selectList, so they are uploaded without appearing in the grid.
     */
    private void showMediaDialog() {
        PictureSelector.create(SubscribeApplyActivity.this)
                .openGallery(PictureMimeType.ofAll())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .isPreviewImage(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {

                        for (LocalMedia media : result) {
                            // Logs the library's path, crop, size and dimension details for each
                            // pick before uploading it.
                            Log.i(TAG, "是否压缩:" + media.isCompressed());
                            Log.i(TAG, "压缩:" + media.getCompressPath());
                            Log.i(TAG, "原图:" + media.getPath());
                            Log.i(TAG, "绝对路径:" + media.getRealPath());
                            Log.i(TAG, "是否裁剪:" + media.isCut());
                            Log.i(TAG, "裁剪:" + media.getCutPath());
                            Log.i(TAG, "是否开启原图:" + media.isOriginal());
                            Log.i(TAG, "原图路径:" + media.getOriginalPath());
                            Log.i(TAG, "Android Q 特有Path:" + media.getAndroidQToPath());
                            Log.i(TAG, "宽高: " + media.getWidth() + "x" + media.getHeight());
                            Log.i(TAG, "Size: " + media.getSize());

                            // 图片的路径
                            String path = media.getRealPath();
                            if (new File(media.getRealPath()).exists()) {
                                File file = new File(media.getRealPath());
                                mFileList.add(file);
                                if (PictureMimeType.getMimeType(media.getMimeType())==2) {
                                    uploadMedia(path,"video");
                                } else {
                                    uploadMedia(path,"image");
                                }
                            }
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 申请领取技能
     */
    private void skillJoinMedia(String applyName, String introduce, String skillType, String skillKeys, String skillTexts, List<Media> mediaList) {
        // The dialog is shown and the guard is set before the request, so a second tap shows a
        // toast instead of sending twice.
        showDialog();
        isSubmited = true;
        // mItem.id is the same value kept in mSkill_id.
        ServData.skillJoinApply(mItem.id, applyName, introduce, skillType, skillKeys, skillTexts, mediaList, new ServData.BasicCallBack() {
            @Override
            public void onSuccess(String message) {
                dialogClose();
                AppUtil.showToast(SubscribeApplyActivity.this, message);
                isSubmited = false;
                doFinish();
            }

            @Override
            public void onFail(String message) {
                AppUtil.showToast(SubscribeApplyActivity.this, message);
                isSubmited = false;
                dialogClose();
            }

            @Override
            public void onThrowable(String message) {
                AppUtil.showToast(SubscribeApplyActivity.this, message);
                isSubmited = false;
                dialogClose();
            }
        });
    }

    private synchronized String computeProgess(){
        long total = 0;
        double value = 0;
        for (Long size : progressSize.values()){
            total += size;
        }
        value = (double)total / totalFlieSize;
        DecimalFormat format = new DecimalFormat("0%");
        String strProgess = format.format(value);
        if (strProgess.equals("100%")){ strProgess = "99%";}

        return strProgess;
    }

    /**
     * Gets an upload token from StorageClient on an IO thread, then hands the file and the token
     * (res.result) to QiNiuManager. Because showDialog reuses the dialog while it is showing, the
     * first upload to complete or fail closes the dialog for all running uploads.
     */
    public void uploadMedia(String path, String type){
        showDialog();
        File file = new File(path);

        StorageClient.getInstance().getUplodaToken()
                .doOnNext(res -> QiNiuManager.uploadFile(file,
                        res.result,new QiNiuManager.QiNiuUpkloadFile() {
                    @Override
                    public void complete(String key, String thumb_img) {
                        // The second value passed to complete serves as both thumbnail and name,
                        // type is the image or video label chosen by the caller, and media_time
                        // stays empty.
                        Media media = new Media();
                        media.thumb_img = thumb_img;
                        media.media_name = thumb_img;
                        media.media_type = type;
                        media.media_time = "";
                        media.media_zone = "qiniu_east";
                        // Adding the record here is what lets the submit check count this upload
                        // as finished.
                        mediaList.add(media);
                        dialogClose();
                    }

                    @Override
                    public void progress(String key, double percent) {
                        // Shows the per-file percentage; for example, a percent of 0.456 formats
                        // as "46%".
                        DecimalFormat format = new DecimalFormat("0%");
                        String value = format.format(percent);
                        setStringProgress(value);
                    }

                    @Override
                    public void fail(String errMsg) {
                        // Removing the file keeps mFileList equal to the files still expected in
                        // mediaList, so a failed upload does not block submit for good.
                        mFileList.remove(file);
                        dialogClose();
                        ToastUtils.s(SubscribeApplyActivity.this,"图片上传失败");
                    }
                })
                ).observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> {
            mFileList.remove(file);
            dialogClose();
        }).doOnError(throwable -> ToastUtils.s(SubscribeApplyActivity.this,"图片上传失败"))
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyObserver());
    }

    /**
     * Creates a new dialog only when none is showing; otherwise it reuses the one on screen, so
     * overlapping uploads and the submit request share one dialog.
     */
    private void showDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(SubscribeApplyActivity.this);
        }
        progressDialog.show();
    }

    /**
     * Ignored when no dialog is showing, so a progress report that arrives after dismissal changes
     * nothing.
     */
    final void setStringProgress(String value){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(value);
        }
    }

    /**
     * Does nothing if the dialog is absent or already dismissed, so each upload and request
     * callback can call it without checking first.
     */
    final void dialogClose(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 查询申请审核结果
     */
    public void goCheckedResults() {
        Intent intent = new Intent(this, SubscribeCheckActivity.class);
        intent.putExtra("SKILL_ITEM", mItem);
        startActivity(intent);
    }

    /**
     * 进官方频道
     */
    private void goAppAbout(String about_title, String channel) {
        // Passes the current language, the page title and the channel name to the about screen.
        Intent intent = new Intent(this, AboutAppActivity.class);
        intent.putExtra("ABOUT_LANG", lang);
        intent.putExtra("ABOUT_TITLE",about_title);
        intent.putExtra("ABOUT_CHANNEL",channel);
        startActivity(intent);
    }

    /**
     * Result code 5633 tells SubscribeCheckActivity to clear and reload its list; the empty Intent
     * carries no data.
     */
    private void doFinish() {
        Intent intent = new Intent();
        this.setResult(5633, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                doFinish();
                break;
        }
        return true;
    }
}
