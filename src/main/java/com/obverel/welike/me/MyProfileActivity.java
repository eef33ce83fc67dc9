/*
 * Shows and edits the signed-in user's own profile. onCreate measures the screen, binds the views
 * in initView, then fetches the profile and the photo list through AuthClient. Each request runs
 * on an RxJava io thread and delivers its result on the main thread. Nickname, job, birth, need,
 * couple, avatar and photo edits collect input in a dialog or picker and send a save call to
 * AuthClient; a successful reply updates the views and, for some fields, uProfile and the caches.
 * Signature, city, seek tags and voice results arrive through onActivityResult, keyed by request
 * code, which copies the returned extras into uProfile and UserProfileCache.
 */
package com.obverel.welike.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obverel.welike.R;
import com.obverel.welike.adapter.UserImgAdapter;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.UploadAvatarRes;
import com.obverel.welike.api.response.UploadPhotoRes;
import com.obverel.welike.common.NoneScrollGridView;
import com.obverel.welike.dialog.BornDialog;
import com.obverel.welike.dialog.JobDialog;
import com.obverel.welike.dialog.NameDialog;
import com.obverel.welike.dialog.NeedDialog;
import com.obverel.welike.media.GlideEngine;
import com.obverel.welike.media.MediaManager;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserProfileCache;
import com.obverel.welike.model.profile.UserImg;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.SPUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementing View.OnClickListener lets the plain edit rows share one onClick dispatcher. The
 * voice row, the voice bubble, the couple switch, the chip group and the photo grid get their own
 * listeners in initView.
 */
public class MyProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag for the per-item log lines written when photos come back from the picker in
     * showImgdialog.
     */
    private static final String TAG = MyProfileActivity.class.getSimpleName();

    private static final int DEL_PHOTO_REQUEST = 16;
    private TextView tvSetNick=null;
    private ImageView ivAvatar=null;
    private TextView tvSetAvatar=null;
    private TextView tvSetBorn=null;
    private TextView tvSetNeed=null;
    private TextView tvSetCity=null;
    private TextView tvSetVoice=null;
    private NoneScrollGridView gridView_photos=null;
    private TextView tvSetSignature=null;
    private TextView tvSignature=null;
    private Switch switchCouple=null;
    private TextView tvSetJob=null;
    private TextView tvSetSeek=null;
    private ChipGroup chipGroupSeek=null;

    /**
     * Profile returned by getMyProfile; it stays null until that request succeeds. Save callbacks
     * and onActivityResult write changed fields back into this same object before handing it to
     * UserProfileCache, so it is the copy the screen treats as current.
     */
    private UserProfile uProfile;
    /**
     * Set only after initProfile has filled every view. The couple switch listener checks it so
     * the setChecked call made while loading does not send a save request. If loading fails it
     * stays false, and toggling the switch then saves nothing.
     */
    private boolean isLoaded=false;
    private UserImgAdapter mUserImgAdapter;
    /**
     * Rows from the first photo-list response; the adapter receives this same list through
     * addItems.
     */
    private List<UserImg> uImgList;
    /**
     * Seek tags parsed from the ';'-separated uProfile.seektags string. It starts empty and is
     * replaced whenever a new tag string arrives.
     */
    private List<String> uSeekTagsList=new ArrayList<>();

    private LinearLayout recorder_length;
    private TextView recorder_time;
    /**
     * Pixel bounds for the voice bubble width, set once in onCreate from the screen width: the
     * minimum is 1% of it and the maximum is the full width.
     */
    private int mMinItemWidth;
    private int mMaxIItemWidth;
    /**
     * Icon whose background holds the running playback animation. It is kept so the next tap, or
     * the end of playback, can put the static audio_left drawable back.
     */
    private View recorder_anim_View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.editprofile);

        // Reads the display width once. On a 1080 px wide screen mMaxIItemWidth becomes 1080 and
        // mMinItemWidth becomes (int) 10.8 = 10.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mMaxIItemWidth = (int) (outMetrics.widthPixels * 1f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.01f);

        // initView must run first because it binds the views and creates mUserImgAdapter, which
        // the callbacks of initProfile and initImgList write into. The two requests start one
        // after the other without waiting, so their replies may arrive in either order.
        initView();
        initProfile();
        initImgList();

        // Runtime permission checks exist from API 23 (M) on. On older versions requestPess is not
        // called at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPess(needPermission());
        }
    }



    //需要申请的权限
    protected String[] needPermission() {
        // Only READ_EXTERNAL_STORAGE is listed, so doNext can judge the whole request by
        // grantResults[0].
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    //判断是否需要权限
    private boolean needRequest(String[] permissions){
        // Returns true as soon as any listed permission is not yet granted, so one missing
        // permission triggers a request for the whole array. An empty array returns false.
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    //申请权限
    private void requestPess(String[] permissions){
        // The system answers asynchronously through onRequestPermissionsResult with the same
        // request code. When every permission is already granted, permissGranted is called
        // directly instead.
        if (needRequest(permissions)){
            ActivityCompat.requestPermissions(this,permissions,
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }else{
            permissGranted();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // doNext ignores results that carry any other request code.
        doNext(requestCode,grantResults);
    }

    private void doNext(int requestCode, int[] grantResults){
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE){
            // The platform can deliver an empty grantResults array when the request is
            // interrupted. That case counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                permissGranted();
            }else {
                Toast.makeText(getApplicationContext(),"权限被拒绝 ",Toast.LENGTH_SHORT).show();
            }
        }
    }
    //权限获取成功
    private void permissGranted(){

    }

    /**
     * Request code sent by requestPess and matched in doNext. As an instance field it is assigned
     * during construction, before onCreate runs, so its later position in the class makes no
     * difference.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 100;



    /**
     * Looks up every view and wires the listeners. It must run before either network request,
     * because their callbacks write into these views and into mUserImgAdapter.
     */
    private void initView(){
        tvSetNick = findViewById(R.id.tvSetNick);
        tvSetAvatar = findViewById(R.id.tvSetAvatar);
        ivAvatar = findViewById(R.id.ivAvatar);
        tvSetBorn = findViewById(R.id.tvSetBorn);
        tvSetNeed = findViewById(R.id.tvSetNeed);
        tvSetNeed = findViewById(R.id.tvSetNeed);
        tvSetCity = findViewById(R.id.tvSetCity);
        tvSetVoice = findViewById(R.id.tvSetVoice);

        recorder_length=findViewById(R.id.recorder_length);
        recorder_time=findViewById(R.id.recorder_time);

        // The voice row only opens SelfVoiceActivity. A new recording is handled when it comes
        // back under request code 4886 in onActivityResult.
        tvSetVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSetVoice();
            }
        });

        recorder_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback needs a recorded file name. Without one the user only gets the "nothing
                // recorded" toast.
                if(uProfile!=null&&uProfile.voice_name!=null&&!uProfile.voice_name.isEmpty()){
                    // If an earlier tap left an animation on the icon, the static drawable goes
                    // back first. Both lookups return the same recorder_anim view, so each tap
                    // restarts its animation from the beginning.
                    if (recorder_anim_View != null) {
                        recorder_anim_View.setBackgroundResource(R.drawable.audio_left);
                        recorder_anim_View = null;
                    }
                    recorder_anim_View = findViewById(R.id.recorder_anim);
                    recorder_anim_View.setBackgroundResource(R.drawable.sound_play_anim);

                    // The cast relies on sound_play_anim, which was just set as the background,
                    // being an animation-list drawable.
                    AnimationDrawable anim = (AnimationDrawable) recorder_anim_View.getBackground();
                    anim.start();

                    // The completion listener reads the field when playback ends, not when the tap
                    // happens, and restores the static audio_left icon. Setting a new background
                    // drops the running animation.
                    MediaManager.playSound(uProfile.voice_name, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            recorder_anim_View.setBackgroundResource(R.drawable.audio_left);
                        }
                    });
                }else{
                    AppUtil.showToast(MyProfileActivity.this, R.string.profile_voice_nothing);
                }
            }
        });

        gridView_photos=findViewById(R.id.gridView_photos);
        tvSetSignature = findViewById(R.id.tvSetSignature);
        tvSignature = findViewById(R.id.tvSignature);
        switchCouple = findViewById(R.id.switchCouple);
        tvSetJob = findViewById(R.id.tvSetJob);
        tvSetSeek = findViewById(R.id.tvSetSeek);
        chipGroupSeek = (ChipGroup)findViewById(R.id.chipGroupSeek);

        tvSetNick.setOnClickListener(this);
        tvSetAvatar.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        tvSetBorn.setOnClickListener(this);
        tvSetNeed.setOnClickListener(this);
        tvSetCity.setOnClickListener(this);
        tvSetSignature.setOnClickListener(this);
        tvSetJob.setOnClickListener(this);
        tvSetSeek.setOnClickListener(this);

        // isLoaded blocks the callback triggered by switchCouple.setChecked in initProfile. Only
        // changes the user makes after loading reach setCouple.
        switchCouple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isLoaded)
                    setCouple(isChecked);
            }
        });

        // Only shows the checked chip's text in a toast; nothing is saved. findViewById returns
        // null when the check is cleared, which the null test covers.
        chipGroupSeek.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, @IdRes int checkedId) {
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    Toast.makeText(getApplicationContext(), "Chip is " + chip.getChipText(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The adapter is created empty. initImgList appends the stored rows later, and
        // uploadUserImg appends one row per successful upload.
        mUserImgAdapter = new UserImgAdapter(this, new ArrayList<>());
        gridView_photos.setAdapter(mUserImgAdapter);
        // A tap on any cell opens the picker for adding photos, whatever its position.
        gridView_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImgdialog();
            }
        });
    }

    /**
     * Dispatches by comparing the clicked view by identity. The born, need, city and signature
     * branches read uProfile without a null check, so they expect initProfile to have succeeded.
     * Only the seek tags branch tests it first.
     */
    @Override
    public void onClick(View view) {
        if(view==tvSetNick){
            dialogEditNick(tvSetNick.getText().toString());
        }else if (view == tvSetAvatar||view==ivAvatar) {
            dialogEditAvatar();
        }else if(view==tvSetBorn){
            // The age is passed as text, so an unset age of 0 arrives in the dialog as "0".
            dialogEditBorn(uProfile.sex,""+uProfile.age);
        }else if(view==tvSetNeed){
            dialogEditNeed(uProfile.sex,uProfile.need_sex,uProfile.need_minage,uProfile.need_maxage);
        }else if(view==tvSetCity){
            goSetCity();
        }else if(view==tvSetSignature){
            goSetSignature();
        }else if(view==tvSetJob){
            dialogEditJob(tvSetJob.getText().toString());
        }else if(view==tvSetSeek){
            if(uProfile!=null) {
                System.out.println("uProfile.seektags:"+uProfile.seektags);
                goSetSeekTags(uProfile.seektags);
            }
        }


    }

     /**
      * Fetches the profile, keeps it in uProfile and fills each row. Fields that are null or empty
      * leave the row's layout text untouched. isLoaded is set last, so switch changes are saved
      * only after every row has its value.
      */
     private void initProfile(){
        AuthClient.getInstance().
                getMyProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserProfile>>() {
                               @Override
                               public void accept(CommonRes<UserProfile> response) throws Exception {
                                   Log.i("info", response.toString());
                                   if (response.getStatus()) {
                                       uProfile=response.getResult();

                                       if(uProfile!=null){
                                           tvSetNick.setText(uProfile.nickname);

                                           Glide.with(MyProfileActivity.this)
                                                   .load(uProfile.headphoto)
                                                   .into(ivAvatar);
                                           // An age of 0 counts as unset: sex "F" with age 24
                                           // shows "F(24)", while age 0 shows just "F".
                                           if(uProfile.age!=0)
                                               tvSetBorn.setText(uProfile.sex+"("+uProfile.age+")");
                                           else
                                               tvSetBorn.setText(uProfile.sex);

                                           // Example: need_sex "M" with ages 20 and 30 shows as
                                           // "M(20~30)". An empty need_sex leaves the layout text
                                           // in place.
                                           if(uProfile.need_sex!=null&&!uProfile.need_sex.isEmpty())
                                               tvSetNeed.setText(uProfile.need_sex+"("+uProfile.need_minage+"~"+uProfile.need_maxage+")");
                                           if(uProfile.city!=null&&!uProfile.city.isEmpty()){
                                               tvSetCity.setText(uProfile.city);
                                           }

                                           // The voice bubble appears only when both the file name
                                           // and the duration text are present; otherwise it is
                                           // hidden.
                                           if(uProfile.voice_name!=null&&!uProfile.voice_name.isEmpty()&&uProfile.voice_time!=null&&!uProfile.voice_time.isEmpty()){
                                               recorder_length.setVisibility(View.VISIBLE);

                                               // voice_time holds a whole number as text. Text that
                                               // is not a number throws here, and RxJava passes
                                               // that exception to the error consumer below. The
                                               // failure toast then shows and isLoaded stays false.
                                               int voice_duration=Integer.parseInt(uProfile.voice_time);
                                               recorder_time.setText(Math.round((float)voice_duration)+"\"");

                                               ViewGroup.LayoutParams lp = recorder_length.getLayoutParams();

                                               // The width grows by a fifth of the screen for every
                                               // 60 units of duration, starting from the minimum.
                                               // On a 1080 px screen, 30 gives 10 + 216 × 30 / 60 =
                                               // 118 px and 60 gives 226 px. From 298 on, the sum
                                               // passes 1080 and Math.min caps the bubble at the
                                               // full width.
                                               lp.width = Math.min(mMaxIItemWidth, (int) (mMinItemWidth+(mMaxIItemWidth / 5f)*(float)voice_duration/60f));
                                           }else{
                                               recorder_length.setVisibility(View.GONE);
                                           }
                                           if(uProfile.signature!=null&&!uProfile.signature.isEmpty())
                                               tvSignature.setText(uProfile.signature);

                                           // Triggers the switch listener, which does nothing yet
                                           // because isLoaded is still false.
                                           switchCouple.setChecked(uProfile.couple);

                                           if(uProfile.jobname!=null&&!uProfile.jobname.isEmpty()){
                                               tvSetJob.setText(uProfile.jobname);
                                           }
                                           if(uProfile.seektags!=null&&!uProfile.seektags.isEmpty()){
                                               // String.split drops trailing empty strings, so
                                               // "music;travel;" gives two tags. "a;;b" still keeps
                                               // an empty middle tag, which becomes an empty chip.
                                               final String[] arrSeekTags = uProfile.seektags.split(";");
                                               uSeekTagsList = new ArrayList<String>(Arrays.asList(arrSeekTags));
                                               // setSeekTags only appends, which is safe here
                                               // because this branch runs once per load.
                                               setSeekTags(uSeekTagsList);
                                           }

                                           isLoaded=true;
                                       }
                                   }else{
                                       AppUtil.showToast(MyProfileActivity.this, R.string.get_profile_failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("get MyProfile throwable:"+throwable.toString());
                        AppUtil.showToast(MyProfileActivity.this, R.string.get_profile_failed);
                    }
                });
    }

    /**
     * Fetches the stored photo rows and appends them to the grid adapter. A failed status shows a
     * toast, while a request error only prints the throwable.
     */
    private void initImgList(){
        AuthClient.getInstance().
                getMyImgs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserImg>>() {
                               @Override
                               public void accept(PageRes<UserImg> response) throws Exception {
                                   Log.i("info", response.toString());
                                   if (response.getStatus()) {
                                       uImgList = response.getRows();
                                       mUserImgAdapter.addItems(uImgList);
                                   }else{
                                       AppUtil.showToast(MyProfileActivity.this, R.string.get_imageslist_failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("get images throwable:"+throwable.toString());
                    }
                });
    }	

    /**
     * Inflates one Chip per tag from single_chip_layout and appends it without removing existing
     * chips. Callers that replace the tags must clear the group first, as the 4882 branch of
     * onActivityResult does. Inflating with attachToRoot false applies the group's layout params
     * and leaves the attaching to addView.
     */
    private void setSeekTags(List<String> tagsList){
        for (int i = 0; i < tagsList.size(); i++) {
            String tag=tagsList.get(i);
            Chip chip;
            final LayoutInflater inflater = getLayoutInflater();
            chip = (Chip) inflater.inflate(R.layout.single_chip_layout, chipGroupSeek, false);
            Resources r = getResources();
            // Converts 10 dp for the current density, e.g. 30 px at density 3.0. The same value
            // pads all four sides, while the chip's own start and end padding is set to zero.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            chip.setPadding((int) px, (int) px, (int) px, (int) px);
            chip.setChipStartPadding(0f);
            chip.setChipEndPadding(0f);
            chip.setTextAppearance(R.style.ChipTextAppearance);
            chip.setText(tag);
            chipGroupSeek.addView(chip);
        }
    }

    /**
     * The dialog is prefilled with the row's current text. setInput follows show(), the same order
     * every dialog on this screen uses.
     */
    private void dialogEditNick(String nickname) {
        final NameDialog dialog = new NameDialog(this);
        dialog.setOnInputCompleteListener(new NameDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(final String nickname) {
                setNickname(nickname);
            }
        });
        dialog.show();
        dialog.setInput(nickname);
    }

    /**
     * A successful reply writes the new name to uProfile and UserProfileCache (only when the
     * profile has loaded), to the UserAuth held by UserAuthCache, and to SPUtil's stored nickname.
     * The row text changes last. A failed status shows a toast; a request error is only printed.
     */
    private void setNickname(final String nickname){
        AuthClient.getInstance().
                setNickname(nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                               @Override
                               public void accept(BasicRes response) throws Exception {
                                   if (response.getStatus()) {
                                       if(uProfile!=null) {
                                           uProfile.nickname=nickname;
                                           UserProfileCache.getInstance().save(uProfile);
                                       }
                                       UserAuth auth = UserAuthCache.getInstance().getUserAuth();
                                       auth.setNickname(nickname);
                                       UserAuthCache.getInstance().setUserAuth(auth);
                                       SPUtil.getInstance(MyProfileActivity.this).saveNickname(nickname);

                                       tvSetNick.setText(nickname);
                                       AppUtil.showToast(MyProfileActivity.this, R.string.successfully);
                                   }else{
                                       AppUtil.showToast(MyProfileActivity.this, R.string.failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" get sms code throwable:"+throwable.toString());
                    }
                });
    }

    /**
     * The dialog starts from the job text currently shown and reports four values. setJobname
     * sends all four.
     */
    private void dialogEditJob(String jobname) {
        final JobDialog dialog = new JobDialog(this);
        dialog.setOnInputCompleteListener(new JobDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(final String jobname,final String jobtype,final String jobsub,final String jobextra) {
                setJobname(jobname,jobtype,jobsub,jobextra);
            }
        });
        dialog.show();
        dialog.setInput(jobname);
    }

    /**
     * Only the job name is shown afterwards. jobtype, jobsub and jobextra go to the server, but
     * none of the values are written into uProfile or a cache here.
     */
    private void setJobname(final String jobname,String jobtype,String jobsub,String jobextra){
        AuthClient.getInstance().
                saveJobname(jobname,jobtype,jobsub,jobextra)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                               @Override
                               public void accept(BasicRes response) throws Exception {
                                   if (response.getStatus()) {
                                       AppUtil.showToast(MyProfileActivity.this, R.string.successfully);
                                       tvSetJob.setText(jobname);
                                   }else{
                                       AppUtil.showToast(MyProfileActivity.this, R.string.failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" set Job name throwable:"+throwable.toString());
                    }
                });
    }

    /**
     * Opens a single-image picker with a 1:1 crop that outputs 500 × 500 px. The result comes back
     * through onActivityResult under PictureConfig.CHOOSE_REQUEST, which uploads the cropped file.
     */
    private void dialogEditAvatar() {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                    .selectionMode(PictureConfig.SINGLE)// 单选模式
                    .isPreviewImage(true)// 是否可预览图片
                    .isEnableCrop(true)// 是否裁剪
                    .isDragFrame(true)//是否可拖动裁剪框(固定)
                    .withAspectRatio(1, 1)// 裁剪比例 1：1
                    .cropWH(500,500)//裁剪框的宽高
                    .cropImageWideHigh(500,500)//裁剪后的宽高 单位px
                    .scaleEnabled(true)// 裁剪是否可放大缩小图片
                    .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Uploads the cropped file. On success the head photo URL from the reply replaces the old one
     * in uProfile, UserProfileCache, the UserAuth in UserAuthCache and SPUtil, and Glide then
     * reloads the avatar from that URL.
     */
    private void uploadAvatar(String realPath){
        File file=new File(realPath);

        AuthClient.getInstance().
                uploadAvatar(file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadAvatarRes>() {
                               @Override
                               public void accept(UploadAvatarRes response) throws Exception {
                                   if (response.getStatus()) {

                                       System.out.println("uploadAvatar response getHeadphoto:"+response.getHeadphoto());

                                       AppUtil.showToast(MyProfileActivity.this, R.string.successfully);
                                       uProfile.headphoto=response.getHeadphoto();
                                       UserProfileCache.getInstance().save(uProfile);
                                       UserAuth auth = UserAuthCache.getInstance().getUserAuth();
                                       auth.setHeadphoto(response.getHeadphoto());
                                       UserAuthCache.getInstance().setUserAuth(auth);
                                       SPUtil.getInstance(MyProfileActivity.this).saveHeadphoto(response.getHeadphoto());
                                       Glide.with(MyProfileActivity.this)
                                               .load(response.getHeadphoto())
                                               .into(ivAvatar);
                                   }else{
                                       AppUtil.showToast(MyProfileActivity.this, R.string.failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" upload Avatar throwable:"+throwable.toString());
                    }
                });
    }

    /**
     * Opens the birth dialog prefilled with the current sex and age text. The values it reports go
     * straight to setBorn.
     */
    private void dialogEditBorn(String your_sex,String your_year) {
        final BornDialog dialog = new BornDialog(this);
        dialog.setOnInputCompleteListener(new BornDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(final String your_sex,final String your_year) {
                setBorn(your_sex,your_year);
            }
        });
        dialog.show();
        dialog.setInput(your_sex,your_year);
    }

    /**
     * Sends sex and age. On success the reply updates uProfile and the row text, but not
     * UserProfileCache.
     */
    private void setBorn(final String your_sex,final String your_year){
        AuthClient.getInstance().
                saveBorn(your_sex,your_year)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                               @Override
                               public void accept(BasicRes response) throws Exception {
                                   Log.i("info", response.toString());
                                   if (response.getStatus()) {

                                       uProfile.sex=your_sex;
                                       // The dialog returns the age as text. For example, "24"
                                       // becomes 24 and the row then reads "F(24)". Text that is
                                       // not a number throws inside the subscriber, and RxJava
                                       // passes it to the error consumer.
                                       uProfile.age=Integer.parseInt(your_year);

                                       if(uProfile.age!=0)
                                           tvSetBorn.setText(uProfile.sex+"("+uProfile.age+")");
                                       else
                                           tvSetBorn.setText(uProfile.sex);

                                       AppUtil.showToast(MyProfileActivity.this, R.string.successfully);
                                   }else{
                                       AppUtil.showToast(MyProfileActivity.this, R.string.failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" set Born throwable:"+throwable.toString());
                    }
                });
    }

    /**
     * Passes the user's own sex along with the current need values to prefill the dialog. The
     * three values it reports go to saveNeed.
     */
    private void dialogEditNeed(String your_sex,String need_sex,int need_min_age,int need_max_age) {
        final NeedDialog dialog = new NeedDialog(this);
        dialog.setOnInputCompleteListener(new NeedDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(final String need_sex,final int need_min_age,final int need_max_age) {
                saveNeed(need_sex,need_min_age,need_max_age);
            }
        });
        dialog.show();
        dialog.setInput(your_sex,need_sex,need_min_age,need_max_age);
    }

    /**
     * Sends the wanted sex and age range. On success it stores them in uProfile and redraws the
     * row, without saving to UserProfileCache.
     */
    private void saveNeed(final String need_sex,final int need_minage,final int need_maxage){
        AuthClient.getInstance().
                saveNeed(need_sex,need_minage,need_maxage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                               @Override
                               public void accept(BasicRes response) throws Exception {
                                   Log.i("info", response.toString());
                                   if (response.getStatus()) {

                                       uProfile.need_sex=need_sex;
                                       uProfile.need_minage=need_minage;
                                       uProfile.need_maxage=need_maxage;

                                       // Example: "F" with 20 and 30 shows "F(20-30)". initProfile
                                       // joins the same values with "~", so the separator differs
                                       // until the screen loads again.
                                       if(uProfile.need_sex!=null&&!uProfile.need_sex.isEmpty())
                                           tvSetNeed.setText(uProfile.need_sex+"("+uProfile.need_minage+"-"+uProfile.need_maxage+")");

                                       AppUtil.showToast(MyProfileActivity.this, R.string.successfully);
                                   }else{
                                       AppUtil.showToast(MyProfileActivity.this, R.string.failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" set Born throwable:"+throwable.toString());
                    }
                });
    }

    /**
     * Sends the new switch state. On failure only a toast shows and the switch keeps the state the
     * user chose; uProfile.couple is not updated on either path.
     */
    private void setCouple(boolean v){
        AuthClient.getInstance().
                saveCouple(v)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                               @Override
                               public void accept(BasicRes response) throws Exception {
                                   if (!response.getStatus()) {
                                       AppUtil.showToast(MyProfileActivity.this, R.string.failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("setCouple throwable:"+throwable.toString());
                    }
                });
    }

    /**
     * Unlike the avatar picker, this one accepts any media type and returns through a callback
     * instead of onActivityResult. Each returned item whose real path exists on disk is uploaded
     * in its own request, so several picks make several independent uploads. Cancelling does
     * nothing.
     */
    private void showImgdialog(){
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofAll())
                    .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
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
                                // The real path is used without cropping or compression. A missing
                                // file is skipped without any message.
                                String myAbsolutePath=media.getRealPath();
                                File uploadfile = new File(myAbsolutePath);
                                if(uploadfile.exists())
                                    uploadUserImg(media.getRealPath());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
    }

    /**
     * Each successful upload appends the returned UserImg to the grid through addSingleItem.
     * uImgList is not changed.
     */
    private void uploadUserImg(String realPath){
        File file=new File(realPath);

        AuthClient.getInstance().
                saveSingleImg(file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadPhotoRes>() {
                               @Override
                               public void accept(UploadPhotoRes response) throws Exception {
                                   if (response.getStatus()) {
                                       AppUtil.showToast(MyProfileActivity.this, R.string.successfully);

                                       UserImg singlePhoto=response.getResult();
                                       mUserImgAdapter.addSingleItem(singlePhoto);
                                   }else{
                                       AppUtil.showToast(MyProfileActivity.this, R.string.failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" upload single photo throwable:"+throwable.toString());
                    }
                });
    }

    private void goSetVoice(){
        SelfVoiceActivity.actionStart(MyProfileActivity.this);
    }

    /**
     * Passes the current city and coordinates. onActivityResult reads edited values under request
     * code 4884 from the Profile_City, Profile_Lng and Profile_Lat extras.
     */
    private void goSetCity(){
        SetCityActivity.actionStart(this,uProfile.city,uProfile.lng,uProfile.lat);
    }

    /**
     * Request code 4883 and the "Profile_Signature" key match what onActivityResult reads back for
     * the signature.
     */
    private void goSetSignature() {
        final Intent intent = new Intent(this, SetSignatureActivity.class);
        intent.putExtra("Profile_Signature", uProfile.signature);
        startActivityForResult(intent, 4883);
    }

    /**
     * Passes the raw ';'-separated tag string. onActivityResult reads new tags under request code
     * 4882 from the Profile_SeekTags extra.
     */
    private void goSetSeekTags(String seektags){
        SeekTagsActivity.actionStart(this,seektags);
    }

    /**
     * Walks both the chip group and uSeekTagsList from the end, so each removal leaves the indexes
     * still to be visited unchanged. The cast to Chip assumes the group holds only chips added by
     * setSeekTags.
     */
    private void chipGroupSeek_RemoveAllView(){
        for (int i = chipGroupSeek.getChildCount() - 1; i >= 0; i--) {
            Chip chipView = (Chip) chipGroupSeek.getChildAt(i);
            if (chipView != null) {
                chipGroupSeek.removeView(chipView);
            }
        }
        for (int i = uSeekTagsList.size() - 1; i >= 0; i--) {
            uSeekTagsList.remove(i);
        }

    }

    /**
     * Routes results by request code. Each branch acts only when data is non-null, and resultCode
     * is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST://相册
                if (data != null) {
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    if (selectList != null) {
                        // Single selection mode yields one item. Because crop is enabled the
                        // upload uses getCutPath, and only when that file exists.
                        LocalMedia media=selectList.get(0);

                        String myAbsolutePath=media.getCutPath();
                        File uploadfile = new File(myAbsolutePath);
                        if(uploadfile.exists())
                            uploadAvatar(media.getCutPath());
                    }
                }
                break;
            case 4883://签名
                if (data != null) {
                    // The new signature goes to uProfile and the cache only; this screen sends no
                    // save request for it.
                    String signature = data.getStringExtra("Profile_Signature");
                    uProfile.signature=signature;
                    UserProfileCache.getInstance().save(uProfile);
                    tvSignature.setText(signature);
                }
                break;
            case 4882://寻找标签
                if (data != null) {
                    String seektags = data.getStringExtra("Profile_SeekTags");
                    // The cache is saved before the view is rebuilt. The tag string is split
                    // exactly as in initProfile.
                    uProfile.seektags=seektags;
                    UserProfileCache.getInstance().save(uProfile);

                    // Clearing first matters because setSeekTags only appends; without it the old
                    // chips would stay beside the new ones.
                    chipGroupSeek_RemoveAllView();
                    final String[] arrSeekTags = uProfile.seektags.split(";");
                    uSeekTagsList = new ArrayList<String>(Arrays.asList(arrSeekTags));

                    // Run this UI related operations on the UI thread.
                    MyProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSeekTags(uSeekTagsList);
                        }
                    });
                }
                break;
            case 4884://城市
                if (data != null) {
                    String city = data.getStringExtra("Profile_City");
                    String lng=data.getStringExtra("Profile_Lng");
                    String lat=data.getStringExtra("Profile_Lat");
                    // Empty or missing extras keep the current values, so a result that carries
                    // only a city changes just the city. Double.valueOf throws on coordinate text
                    // that is not a number.
                    if(!TextUtils.isEmpty(city)){
                        uProfile.city =city;
                    }
                    if(!TextUtils.isEmpty(lng))
                        uProfile.lng = Double.valueOf(lng);
                    if(!TextUtils.isEmpty(lat))
                        uProfile.lat = Double.valueOf(lat);

                    if(uProfile.city!=null&&!uProfile.city.isEmpty()){
                        tvSetCity.setText(uProfile.city);
                    }

                    // The cache is saved even when no extra changed anything, so it always matches
                    // uProfile after a city result.
                    UserProfileCache.getInstance().save(uProfile);
                }
                break;

            case 4886://语音
                if (data != null) {
                    // Both voice fields are overwritten even when an extra is missing. In that
                    // case the check below hides the bubble.
                    uProfile.voice_name = data.getStringExtra("Profile_Voice_Name");
                    uProfile.voice_time = data.getStringExtra("Profile_Voice_Time");
                    UserProfileCache.getInstance().save(uProfile);

                    if(uProfile.voice_name!=null&&!uProfile.voice_name.isEmpty()&&uProfile.voice_time!=null&&!uProfile.voice_time.isEmpty()){
                        recorder_length.setVisibility(View.VISIBLE);

                        int voice_duration=Integer.parseInt(uProfile.voice_time);
                        recorder_time.setText(Math.round((float)voice_duration)+"\"");

                        ViewGroup.LayoutParams lp = recorder_length.getLayoutParams();

                        // Same width rule as in initProfile: a duration of 45 on a 1080 px screen
                        // gives 10 + 216 × 45 / 60 = 172 px.
                        lp.width = Math.min(mMaxIItemWidth, (int) (mMinItemWidth+(mMaxIItemWidth / 5f)*(float)voice_duration/60f));

                        // Releasing first ends the earlier use of MediaManager before the new
                        // recording plays right away. The completion listener tests
                        // recorder_anim_View because this playback starts no animation, and the
                        // field may still be null.
                        MediaManager.release();
                        MediaManager.playSound(uProfile.voice_name, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (recorder_anim_View != null)
                                    recorder_anim_View.setBackgroundResource(R.drawable.audio_left);
                            }
                        });
                    }else{
                        recorder_length.setVisibility(View.GONE);
                    }
                }
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, marking it handled. Only the home arrow does anything: it
        // closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The same release call made before playing a new recording. It runs before
        // super.onDestroy, so the player used for voice playback is released along with the
        // screen.
        MediaManager.release();
        super.onDestroy();
    }
}
