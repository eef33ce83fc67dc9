/*
 * Collects a skill application and uploads it with a progress dialog. The application holds a job
 * name, typed or picked from a server-supplied list, an introduction, and attachment files from
 * the device gallery. onCreate reads the Skill extra, wires the views and loads the job names for
 * that skill. Two pickers feed the shared mFileList: the grid's add button through showAlbum, and
 * the attachment text through showMediaDialog. The OK button checks the three inputs and calls
 * skillJoinMedia, which sums the file sizes, turns byte counts into a percentage and, on a
 * successful response, sets result code 5633 and finishes.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obverel.welike.R;
import com.obverel.welike.adapter.GridImageAdapter;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.request.ProgressRequestListener;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.common.FullyGridLayoutManager;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.media.GlideEngine;
import com.obverel.welike.model.dict.Job;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.setting.AboutAppActivity;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SkillApplyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG=SkillApplyActivity.class.getSimpleName();
    /**
     * Must be present in the intent: onCreate reads its id straight away and goCheckedResults
     * forwards it.
     */
    public Skill mItem;//接收大技能
    private String mSkill_id;//接收技能Id

    AutoCompleteTextView atvApplyName;//展示可以申请的岗位名称
    EditText etIntroduce;//申请岗位理由
    TextView tvNote;//首次申请的申请的注意事项
    TextView tvAttachmentAdd;//添加资料包
    RecyclerView mRecyclerView;//资料包展示列表
    Button btnOK;

    ArrayAdapter<String> jobAdapter;
    /**
     * Replaced in onCreate by the selected language before the jobs are requested; it is also
     * passed on to the FAQ screen.
     */
    String lang="zh-CN";//语言类别

    /**
     * Set to true only once the upload request has been built, and reset on every response and
     * error path, so a second tap in between only shows a toast.
     */
    private boolean isSubmited = false;//true阻止重复提交

    /**
     * Replaced by the rows of a successful job response. Its names are copied into mJobStrings.
     */
    private List<Job> mJobList= new ArrayList<>();//获取所有可申请的岗位列表
    /**
     * Backing list of jobAdapter; whatever is appended here shows in the dropdown after
     * notifyDataSetChanged.
     */
    private List<String> mJobStrings= new ArrayList<>();//获取所有可申请的岗位列表
    /**
     * Files that will be uploaded. Both pickers append here, and only files whose real path exists
     * on disk are added.
     */
    private List<File> mFileList= new ArrayList<>();//待上传的资料文件

    //mediaDialog
    private int maxSelectNum=6;//可添加文件的最大个数
    private GridImageAdapter mAdapter;
    /**
     * Media shown in the grid. Only showAlbum adds to it, so files picked through showMediaDialog
     * are uploaded without appearing in the grid.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_apply);
        mItem = (Skill) getIntent().getSerializableExtra("SKILL_ITEM");
        // The skill id is taken once here and used for the job list and the upload.
        mSkill_id =mItem.id;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.skill_apply_title));

        atvApplyName=findViewById(R.id.atvApplyName);
        etIntroduce=findViewById(R.id.etIntroduce);
        tvNote=findViewById(R.id.tvNote);
        tvAttachmentAdd=findViewById(R.id.tvAttachmentAdd);
        mRecyclerView=findViewById(R.id.recyclerView);
        btnOK=findViewById(R.id.btnOK);

        tvAttachmentAdd.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAppAbout(getString(R.string.setting_faq),"Faq");
            }
        });

        jobAdapter = new ArrayAdapter<String>(this,
                R.layout.support_simple_spinner_dropdown_item,mJobStrings);
        atvApplyName.setAdapter(jobAdapter);
        // Suggestions appear after one typed character, but the field still accepts any text, so
        // the submitted name need not come from the list.
        atvApplyName.setThreshold(1);//输入一个字符后，就开始寻找所有名单做联想

        // Gaining focus opens the full dropdown without any typing.
        atvApplyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    atvApplyName.showDropDown();
                }
            }
        });

        //mediaDialog
        initWidget();
        // lang must be set before initJobData, because the job request sends it.
        lang = LocalManageUtil.getSelectLanguage(this);
        initJobData(mSkill_id);
    }

    /**
     * The grid has three columns and allows up to six items. Each trip to the album adds at most
     * four, and no more than the grid still has room for.
     */
    private void initWidget() {
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new GridImageAdapter(this, onAddPicClickListener);
        mAdapter.setList(selectList);
        mAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(mAdapter);
        // Preview depends on the item's mime type, and position indexes the adapter's current
        // data.
        mAdapter.setOnItemClickListener((v, position) -> {
            List<LocalMedia> selectList = mAdapter.getData();
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                switch (mimeType) {
                    // Video preview uses the Android Q path when it is non-empty and the plain
                    // path otherwise.
                    case PictureConfig.TYPE_VIDEO:
                        // 预览视频
                        PictureSelector.create(SkillApplyActivity.this).themeStyle(R.style.picture_default_style).externalPictureVideo(
                                TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                        break;
                    // Audio preview uses the Android Q path when the plain path is a content URI.
                    case PictureConfig.TYPE_AUDIO:
                        // 预览音频
                        PictureSelector.create(SkillApplyActivity.this).externalPictureAudio(
                                PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                        break;
                    default:
                        // 预览图片
                        PictureSelector.create(SkillApplyActivity.this).themeStyle(R.style.picture_default_style) // XML设置主题使用方式一
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 设置相册Activity方向，不设置默认使用系统
                                .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                                .openExternalPreview(position, selectList);
                        break;
                }
            }
        });
    }

    /**
     * The pick limit is min(4, 6 minus the items already shown). With 3 items shown, up to 3 more
     * can be picked; with none shown, up to 4.
     */
    private void showAlbum() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())// 全部
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(Math.min(4, maxSelectNum - selectList.size()))// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Every result goes into the grid, but only results whose real path exists
                        // go into mFileList, so a result with a missing file is shown but not
                        // uploaded.
                        selectList.addAll(result);
                        mAdapter.setList(selectList);
                        mAdapter.notifyDataSetChanged();

                        for (LocalMedia path:result){
                            path.getRealPath();
                            File isfile = new File(path.getRealPath());
                            if(!isfile.exists()) continue;
                            mFileList.add(isfile);
                        }

                    }
                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    /**
     * Bound to the grid's add cell; each tap opens showAlbum with the limit worked out at that
     * moment.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            showAlbum();
        }
    };

    private void initJobData(String skill_id){
        // Requests the jobs for the current language and skill on an IO thread and handles the
        // result on the main thread.
        WebClient.getInstance().getJobList(lang, skill_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<PageRes<Job>>() {
                            @Override
                            public void accept(PageRes<Job> res) throws Exception {
                                // A false status only prints the message, so the dropdown stays
                                // empty.
                                if (res.getStatus()) {
                                    mJobList = res.getRows();
                                    setJobAdapter(mJobList);
                                } else {
                                    System.out.println("Page jobs:" + res.getMessage().toString());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                System.out.println("Page jobs throwable:" + throwable.toString());
                            }
                        }
                );
    }

    /**
     * Appends each non-null, non-empty name in order and skips the rest, then tells the dropdown
     * to refresh.
     */
    private void setJobAdapter(List<Job> list){
        for(int i = 0;i<list.size();i++){
            String job = list.get(i).dict_value;
            if(job != null && !job.isEmpty()) {
                mJobStrings.add(job);
            }
        }
        jobAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // 上传资料 start
        if(v == btnOK){
            // A tap during an upload stops here before any checks are made.
            if(isSubmited){
                AppUtil.showToast(this,R.string.submit_donot_repeat);
                return;
            }
            // Checks run in order (name, introduction, at least one file), and the first one that
            // fails shows its own prompt and stops.
            String apply_name=atvApplyName.getText().toString();
            if(apply_name.isEmpty()){
                AppUtil.showToast(this,R.string.skill_prompt_apply_name);
                isSubmited =false;
                return;
            }
            String introduce=etIntroduce.getText().toString();
            if(introduce.isEmpty()){
                AppUtil.showToast(this,R.string.skill_prompt_introduce);
                isSubmited =false;
                return;
            }
            if(mFileList.size() ==0){
                AppUtil.showToast(this,R.string.skill_attachment_required);
                isSubmited=false;
                return;
            }

            // mFileList itself is passed, so its current contents are what get sized and sent.
            skillJoinMedia(apply_name,introduce,mFileList);
        }
        //添加资料
        if(v == tvAttachmentAdd){
            showMediaDialog();
        }
    }

    //上传资料路径
    private void showMediaDialog() {
        // This picker sets no maximum, and its results go only to mFileList, not to the grid.
        PictureSelector.create(SkillApplyActivity.this)
                .openGallery(PictureMimeType.ofAll())//图片.ofImage()、视频.ofVideo()、音频.ofAudio()、全部.PictureMimeType.ofAll()
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isPreviewImage(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        for (LocalMedia media : result) {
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

                            media.getRealPath();
                            File isfile = new File(media.getRealPath());
                            // A result whose real path does not exist is skipped and never
                            // uploaded.
                            if(!isfile.exists()) continue;
                            File upload = new File(media.getRealPath());
                            mFileList.add(upload);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    //上传资料
    private void skillJoinMedia(String otherposition,String reason,List<File> files){
        showDialog();
        // The total is reset on each submit and counts only files that exist. For example, files
        // of 300 000 and 700 000 bytes give 1 000 000.
        totalFlieSize = 0L;
        progressSize.clear();
        for(File file:files){
            if(!file.exists())continue;
            totalFlieSize+=file.length();
        }
        Observable<BasicRes> observable = AuthClient.getInstance().skillJoinMedia(mSkill_id, otherposition, reason, files, new ProgressRequestListener() {
            @Override
            public void onRequestProgress(String key, long current, long total, boolean done) {
                // Each callback overwrites the last count stored for its key, so the sum holds the
                // latest progress of every part.
                progressSize.put(key, current);
                setStringProgress(computeProgess());
            }
        });
        // Set after the request is built and before subscribing, so the guard in onClick blocks
        // taps for the whole upload.
        isSubmited = true;
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        // "100%" is shown only here, once the response has arrived, because
                        // computeProgess caps its output at 99%.
                        setStringProgress("100%");
                        dialogClose();
                        if(res.getStatus()){
                            AppUtil.showToast(SkillApplyActivity.this,R.string.successfully);
                            isSubmited =false;
                            doFinish();
                        }else{
                            AppUtil.showToast(SkillApplyActivity.this,res.getMessage());
                            isSubmited =false;
                            System.out.println("skillJoinMedia failed:" + res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // An error closes the dialog and clears the flag, but shows no toast; the
                        // throwable is only printed.
                        dialogClose();
                        isSubmited =false;
                        System.out.println(" skillJoinMedia throwable:" + throwable.toString());
                    }
                });
    }

    private long totalFlieSize;
    /**
     * Latest byte count per progress key. The concurrent map and the synchronized computeProgess
     * keep the writes and the summing from clashing.
     */
    private ConcurrentHashMap<String, Long> progressSize = new ConcurrentHashMap<>();

    /**
     * Divides the sum by totalFlieSize. For example, 500 000 of 1 000 000 gives 0.5, shown as
     * "50%"; 999 000 gives 0.999, which formats as "100%" and is lowered to "99%".
     */
    private synchronized String computeProgess() {
        long total = 0L;
        for (Long value : progressSize.values()) {
            total += value;
        }
        double progress = (double) total / (double) totalFlieSize;
        DecimalFormat d = new DecimalFormat("0%");
        String result = d.format(progress);
        if (result.equals("100%")) {
            result = "99%";
        }
        return result;
    }

    ProgressDialog progressDialog;

    private void showDialog(){
        // A new dialog is created whenever none exists or the current one is not showing; a dialog
        // that is already showing is reused.
        if(progressDialog == null || !progressDialog.isShowing()){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    private void setStringProgress(String progress) {
        // Progress updates are dropped while no dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    private void dialogClose(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    //商家申请情况查看
    public void goCheckedResults(){
        Intent intent = new Intent(this, SkillCheckActivity.class);
        intent.putExtra("SKILL_ITEM",mItem);
        startActivity(intent);
    }
    //启动AppAbout页面
    private void goAppAbout(String title, String channel){
        Intent intent = new Intent(this, AboutAppActivity.class);
        intent.putExtra("ABOUT_LANG",lang);
        intent.putExtra("ABOUT_TITLE",title);
        intent.putExtra("ABOUT_CHANNEL",channel);
        startActivity(intent);
    }

    private void doFinish(){
        // Result code 5633 with an empty intent is set both after a successful upload and when the
        // user presses the home button.
        setResult(5633,new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button goes through doFinish, so it also returns result 5633.
            case android.R.id.home://返回键
                doFinish();
                break;
        }
        return true;
    }

}
