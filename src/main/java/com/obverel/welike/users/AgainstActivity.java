/*
 * Collects a text body and one or more picked media files addressed to another user, then sends
 * the user id, text and files through AuthClient.against. onCreate reads the target user from the
 * intent and builds a three-column thumbnail grid. Picking media adds to the grid list and adds
 * the matching existing files to the upload list. The OK button checks both inputs before calling
 * saveAgainst. saveAgainst seeds per-file byte counters that the upload progress callback updates,
 * and computeProgess turns those counters into the percentage shown in the dialog.
 */
package com.obverel.welike.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obverel.welike.R;
import com.obverel.welike.adapter.GridImageAdapter;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.request.ProgressRequestListener;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.common.FullyGridLayoutManager;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.media.GlideEngine;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AgainstActivity extends AppCompatActivity implements View.OnClickListener {


    private String mUser_id;
    private String mUser_nickname;
    private String mUser_headphoto;
    ImageView ivAvatar;
    TextView tvNickname;
    EditText etBody;
    RecyclerView mRecyclerView;
    Button btnOK;

    /**
     * Files that will be uploaded; only picked items whose real path exists on disk are added, so
     * this can hold fewer entries than selectList.
     */
    private List<File> mFileList = new ArrayList<>();
    private GridImageAdapter mAdapter;
    /**
     * Limit used both for the grid's add slot and for each gallery pick.
     */
    private int maxSelectNum = 3;

    /**
     * Picked media shown in the grid; it is passed to the adapter and also extended by every
     * gallery result.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Bytes written so far per upload key, seeded with 0 per file name in saveAgainst; the sum of
     * its values is the numerator in computeProgess.
     */
    private ConcurrentHashMap<String, Long> progressSize = new ConcurrentHashMap<>();

    /**
     * Sum of the lengths of the files being uploaded, rebuilt on every submit and used as the
     * progress denominator.
     */
    private long totalFlieSize;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_against);

        Intent intent = getIntent();
        // actionStart stores the id as a decimal string; onClick parses it back with
        // Long.parseLong.
        mUser_id = intent.getStringExtra("USER_ID");
        mUser_nickname = intent.getStringExtra("User_NickName");
        mUser_headphoto = intent.getStringExtra("User_Headphoto");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // 左上角的返回按钮
        actionBar.setTitle(getString(R.string.user_against));

        ivAvatar = findViewById(R.id.ivAvatar);
        tvNickname = findViewById(R.id.tvNickname);
        etBody = findViewById(R.id.etBody);
        mRecyclerView = findViewById(R.id.recyclerView);
        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        initWidget();
        tvNickname.setText(mUser_nickname);
        // Without an avatar URL the image view keeps its layout default.
        if(mUser_headphoto!=null && !mUser_headphoto.isEmpty()){
            Glide.with(this)
                    .load(mUser_headphoto)
                    .into(ivAvatar);
        }
    }
    /**
     * The grid shows three columns, and its adapter shows an add slot up to maxSelectNum items
     * that opens the gallery through onAddPicClickListener.
     */
    private void initWidget() {
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);

        mAdapter = new GridImageAdapter(this, onAddPicClickListener);
        mAdapter.setList(selectList);
        mAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(mAdapter);

        // Tapping a thumbnail previews it by type, reading the list back from the adapter so that
        // position indexes the data the grid shows.
        mAdapter.setOnItemClickListener((v, position) -> {
            List<LocalMedia> selectList = mAdapter.getData();
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                String mimeType = media.getMimeType();
                int mediaType = PictureMimeType.getMimeType(mimeType);
                // Image preview receives the whole list with the tapped position, so the viewer
                // can page through every picked item.
                switch(mediaType) {
                    case 2:
                        // 预览视频
                        PictureSelector.create(this).themeStyle(R.style.picture_default_style).externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                        break;
                    case 3:
                        // 预览音频
                        PictureSelector.create(this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                        break;
                    default:
                        // 预览图片
                        PictureSelector.create(this).themeStyle(R.style.picture_default_style).setRequestedOrientation(-1).isNotPreviewDownload(true).imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(position, selectList);
                        break;
                }
            }
        });
    }

    /**
     * 选择相册
     */
    private void showAlbum() {
        PictureSelector.create(this).openGallery(PictureMimeType.ofAll())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        // Results are appended to the existing selection, so repeated picks
                        // accumulate instead of replacing earlier ones.
                        selectList.addAll(list);
                        mAdapter.setList(selectList);
                        mAdapter.notifyDataSetChanged();

                        // A path that no longer resolves to a file is shown in the grid but is not
                        // uploaded.
                        for(LocalMedia media : list){
                            media.getRealPath();
                            File mediaFile = new File(media.getRealPath());
                            if (mediaFile.exists()) {
                                mFileList.add(mediaFile);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The body is checked before attachments, so an empty body shows only its own prompt even
        // when no file is attached.
        if(v == btnOK){

            String body = etBody.getText().toString();
            if(body.isEmpty()){
                AppUtil.showToast(this,R.string.prompt_against);
                return;
            }
            // The check is on files that exist rather than on grid items, so a grid holding only
            // unreadable paths still blocks submit.
            if(mFileList.size()==0){
                AppUtil.showToast(this,R.string.against_attachment_required);
                return;
            }
            saveAgainst(Long.parseLong(mUser_id), body.toString(),mFileList);
        }
    }

    /**
     * 添加图片回调接口
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            showAlbum();
        }
    };

    /**
     * The dialog is shown first so that progress updates always have a showing dialog to write
     * into.
     */
    private void saveAgainst(long toUserId, String summary, List<File> list){
        showDialog();
        totalFlieSize = 0;
        // Files deleted since they were picked add nothing to the total and get no counter.
        for(File file : list) {
            if (file.exists()) {
                totalFlieSize += file.length();
                progressSize.put(file.getName(), Long.valueOf(0));
            }
        }

        // The request is built and run on the io scheduler, and the result consumers run on the
        // main thread, where they can touch the dialog and finish the activity.
        AuthClient.getInstance().against(toUserId, summary, list,
                new ProgressRequestListener() {
                    @Override
                    public void onRequestProgress(String key, long bytesWritten, long totalBytes, boolean isDone) {
                        // Each callback replaces that key's byte count instead of adding to it, so
                        // bytesWritten is read as a running total for the key.
                        progressSize.put(key,bytesWritten);
                        setStringProgress( computeProgess());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                               @Override
                               public void accept(BasicRes res) throws Exception {
                                   // The dialog shows 100% only here, once the server has
                                   // answered, because computeProgess holds the value at 99%
                                   // during the upload.
                                   setStringProgress("100%");
                                   dialogClose();
                                   // On failure the screen stays open with its inputs, so the user
                                   // can submit again after reading the server message.
                                   if(res.getStatus()){
                                       AppUtil.showToast(AgainstActivity.this, R.string.successfully);
                                       System.out.println("saveAgainst  success:" + res.getMessage());
                                       finish();
                                   }else{
                                       AppUtil.showToast(AgainstActivity.this, res.getMessage());
                                       System.out.println("saveAgainst failed:" + res.getMessage());
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable e) throws Throwable {
                                   // A network or parse error only closes the dialog; the inputs
                                   // stay for a retry.
                                   dialogClose();
                                   System.out.println(" saveAgainst throwable:" + e.toString());
                               }
                           }
                );
    }

    /*
     *	计算上传进度百分比
     */
    private synchronized String computeProgess(){

        // Example: files of 300 and 700 bytes give a total of 1000; counters of 300 and 200 sum to
        // 500, which formats as 50%.
        Long totalSize = Long.valueOf(0);
        Collection<Long> cr = progressSize.values();

        for(Long size: cr){
            totalSize+=size;
        }

        double d1 = (double)totalSize.longValue() / (double) this.totalFlieSize;
        // The "0%" pattern multiplies by 100 and rounds to a whole percent, so 0.996 becomes
        // "100%".
        DecimalFormat df = new DecimalFormat("0%");
        String result = df.format(d1);

        // A full upload still shows 99% until the response consumer sets 100%.
        if(result.equals("100%")){
            return "99%";
        }
        return result;
    }



    /**
     * A dialog that is already showing is reused; otherwise a new one is built, so repeated
     * submits don't stack dialogs.
     */
    private void showDialog(){
        if(progressDialog == null || !progressDialog.isShowing()){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    /**
     * Progress text is dropped when no dialog is showing, for example after the user dismissed it.
     */
    private void setStringProgress(String rate){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(rate);
        }
    }

    private void dialogClose(){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every menu item is reported as handled, including ones this switch ignores.
        return true;
    }

    public static void actionStart(Activity activity, long userId,String nickName,String headphoto) {
        Intent intent = new Intent(activity, AgainstActivity.class);
        intent.putExtra("User_NickName", nickName);
        // The id travels as a decimal string, which onClick turns back into a long.
        intent.putExtra("USER_ID", "" + userId);
        intent.putExtra("User_Headphoto",headphoto);

        activity.startActivity(intent);
    }
}
