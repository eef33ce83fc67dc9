/*
 * Collects a first-time user's avatar, nickname and gender, sends them to the server, and then
 * opens the main screen. onCreate fills the gender spinner with Chinese or English labels
 * according to the saved locale, prefills the fields from the cached profile, and asks for storage
 * read access. Picking an avatar opens a square-cropping gallery picker, and the cropped file is
 * uploaded at once. The server's image URL is what submit requires. Each successful call writes
 * the new values into the profile cache, the auth cache and SPUtil, and a successful submit moves
 * to MainActivity one second later.
 */
package com.obverel.welike.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.UploadAvatarRes;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.media.GlideEngine;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserProfileCache;
import com.obverel.welike.utils.SPUtil;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class FirstSettingActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Request code used by checkPermissions. onRequestPermissionsResult accepts this code and
     * PERMISSION_REQ_FORWARD, but shows the success toast only for the latter.
     */
    private static final int PERMISSION_REQ_STAY = 8;
    private static final int PERMISSION_REQ_FORWARD = 16;

    private UserProfile profile;
    private UserAuth auth;

    ImageView iv_head;
    EditText etNickname;
    Button btnUploadAvatar;
    Button btnSubmit;

    Spinner spinnerGender;
    private ArrayAdapter<String> adapter;
    /**
     * Labels are in index order: position 0 is male and position 1 is female in both arrays, which
     * initData relies on when it maps a stored sex to a spinner position.
     */
    private static final String[] cnArray = {"男", "女"};
    private static final String[] enArray = {"male", "female"};

    /**
     * The set checked when permissionArrayGranted gets null, and the set requestPermissions always
     * asks for.
     */
    private String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private String localFilePath = "";
    /**
     * Server URL of the avatar, taken from the cached profile or from the latest successful
     * upload. Submit is refused while it is null or empty.
     */
    private String uploadHeadPhoto;
    /**
     * Holds both server calls so that onDestroy can cancel them before their callbacks touch this
     * activity's views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created with the activity on the main thread. It runs the delayed move to MainActivity and
     * is cleared in onDestroy.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_setting);
        iv_head = findViewById(R.id.iv_head);
        btnUploadAvatar = findViewById(R.id.btnUploadAvatar);
        etNickname = findViewById(R.id.etNickname);
        btnSubmit = findViewById(R.id.btnSubmit);
        spinnerGender = findViewById(R.id.spinnerGender);

        // The adapter's labels are also the gender value sent on submit, so the stored sex ends up
        // in the language chosen here. A locale equal to Locale.CHINA gets the Chinese labels, and
        // so does any locale that reaches the final branch.
        Locale locale = LocalManageUtil.getSetLanguageLocale(this);
        if (locale.equals(Locale.CHINA)) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cnArray);
        } else if (locale == Locale.ENGLISH) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, enArray);
        } else {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cnArray);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(adapter);
        spinnerGender.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinnerGender.setVisibility(View.VISIBLE);

        btnUploadAvatar.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // initData must follow the adapter setup, because it selects spinner positions that exist
        // only once the adapter is attached.
        initData();
        checkPermissions();
    }

    public void initData(){
        // Either cache may return null. A null profile leaves every field at its layout default,
        // and a null auth is simply skipped by the later updates.
        auth = UserAuthCache.getInstance().getUserAuth();
        profile = UserProfileCache.getInstance().get();

        if (profile != null) {
            if (profile.headphoto != null && !profile.headphoto.isEmpty()) {
                Glide.with(this).load(profile.headphoto).into(iv_head);
                // Seeding uploadHeadPhoto lets a user who already has an avatar submit without
                // uploading again.
                uploadHeadPhoto = profile.headphoto;
            }

            if (profile.nickname != null && !profile.nickname.isEmpty()) {
                etNickname.setText(profile.nickname);
            }

            // Labels from both languages are matched, so a sex saved under either locale selects
            // the right row. A non-empty value that matches neither label leaves the current
            // selection unchanged.
            if (!TextUtils.isEmpty(profile.sex)) {
                if (profile.sex.equals("male") || profile.sex.equals("男") )
                {
                    spinnerGender.setSelection(0);
                }
                else if (profile.sex.equals("female") ||profile.sex.equals("女"))
                {
                    spinnerGender.setSelection(1);
                }
            }
            else {
                spinnerGender.setSelection(0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnUploadAvatar) {
            // Request code 188 ties this picker to the branch in onActivityResult that uploads the
            // cropped file. The crop is fixed at 1:1 and 500 by 500.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .isPreviewImage(true)// 是否可预览图片
                    .isEnableCrop(true)// 是否裁剪
                    .isDragFrame(true)// 是否可拖动裁剪框(固定)
                    .withAspectRatio(1, 1)
                    .cropWH(500, 500)
                    .cropImageWideHigh(500, 500)// 裁剪宽高比，设置如果大于图片本身宽高则无效
                    .scaleEnabled(true)// 裁剪是否可放大缩小图片
                    .forResult(188);
        }
        else if (view == btnSubmit) {
            // getSelectedItem returns the visible label, so the server receives that text; for
            // example, position 1 of the Chinese adapter sends "女".
            String gender = spinnerGender.getSelectedItem().toString().trim();
            String nickname = etNickname.getText().toString().trim();
            // Checks run in the order nickname, gender, avatar, and they stop at the first failure
            // with a single toast.
            if (TextUtils.isEmpty(nickname) || nickname.length() == 0) {
                AppUtil.showToast(this, R.string.nickname_empty);
                return;
            }

            if (TextUtils.isEmpty(gender) || gender.length() == 0) {
                AppUtil.showToast(this, R.string.gender_empty);
                return;
            }

            if (uploadHeadPhoto == null || uploadHeadPhoto.isEmpty()) {
                AppUtil.showToast(this, R.string.headphoto_empty);
                return;
            }

            setNicknameAndSex(nickname, gender);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Every item is reported as handled by returning true; only the Up arrow closes the
        // screen.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker result: upload the cropped image
        if (requestCode == 188 && data != null) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            if (list != null && list.size() > 0) {
                // Only the first item is used, matching single selection mode. getCutPath gives
                // the cropped file, and the upload runs only if that file exists on disk.
                String cropFilePath = list.get(0).getCutPath();
                File cropFile = new File(cropFilePath);
                if (cropFile.exists()) {
                    uploadAvatar(cropFilePath);
                }
            }
        }
    }

    /**
     * On success, the cached profile (when one was loaded), the saved auth and SPUtil take the new
     * nickname.
     */
    public void setNicknameAndSex (final String nickname, final String sex) {
        // The request runs on the IO scheduler and its result arrives on the main thread, so both
        // callbacks may touch views and fields directly.
        disposables.add(AuthClient.getInstance().setNicknameAndSex(nickname, sex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                               @Override
                               public void accept(BasicRes res) throws Exception {
                                   if (res.getStatus()) {
                                       AppUtil.showToast(FirstSettingActivity.this, R.string.setnickname_success);
                                       if (profile != null) {
                                           profile.nickname = nickname;
                                           profile.sex = sex;
                                           UserProfileCache.getInstance().save(profile);
                                       }
                                       if (auth != null) {
                                           auth.setNickname(nickname);
                                           UserAuthCache.getInstance().setUserAuth(auth);
                                       }
                                       SPUtil.getInstance(getApplicationContext()).saveNickname(nickname);

                                       // The one-second delay keeps the success toast visible
                                       // before the screen changes. onDestroy removes this
                                       // callback if the activity goes away first.
                                       handler.postDelayed(new Runnable() {
                                           public void run() {
                                               doFinish();
                                           }
                                       }, 1000);
                                   } else {
                                       AppUtil.showToast(FirstSettingActivity.this, res.getMessage());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                // On error, a console line and a failure toast are shown. The
                                // screen stays open.
                                System.out.println("uploadAvatar throwable:" + throwable.toString());
                                AppUtil.showToast(FirstSettingActivity.this, R.string.failed);
                            }
                        }));
    }

    private void uploadAvatar(String localFilePath) {
        File file = new File(localFilePath);

        // On success, the server's URL rather than the local path becomes uploadHeadPhoto and is
        // shown through Glide, so submit then passes its avatar check.
        disposables.add(AuthClient.getInstance().uploadAvatar(file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadAvatarRes>() {
                               @Override
                               public void accept(UploadAvatarRes res) throws Exception {
                                   // A false status leaves uploadHeadPhoto unchanged, so an
                                   // earlier avatar still counts for submit.
                                   if (res.getStatus()) {
                                       AppUtil.showToast(FirstSettingActivity.this, R.string.successfully);
                                       uploadHeadPhoto = res.getHeadphoto();
                                       if (profile != null) {
                                           profile.headphoto = uploadHeadPhoto;
                                           UserProfileCache.getInstance().save(profile);
                                       }

                                       if (auth != null) {
                                           auth.setHeadphoto(uploadHeadPhoto);
                                           UserAuthCache.getInstance().setUserAuth(auth);
                                       }
                                       SPUtil.getInstance(getApplicationContext()).saveHeadphoto(uploadHeadPhoto);
                                       Glide.with(FirstSettingActivity.this).load(uploadHeadPhoto).into(iv_head);
                                   } else {
                                       AppUtil.showToast(FirstSettingActivity.this, R.string.failed);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                System.out.println(" upload Avatar throwable:" + throwable.toString());
                                AppUtil.showToast(FirstSettingActivity.this, R.string.failed);
                            }
                        }));
    }

    /*
     *  Spinner下拉框监听
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Finishing after startActivity removes this screen from the back stack, so Back from
     * MainActivity does not return here.
     */
    private void doFinish() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops pending upload or submit callbacks, and removeCallbacksAndMessages(null)
        // drops the delayed doFinish, before the activity is torn down.
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkPermissions() {
        // Passing null checks the PERMISSIONS array; a request is made only if some entry is still
        // denied.
        if (!permissionArrayGranted(null)) {
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    private boolean permissionArrayGranted(String[] permissions) {
        if (permissions == null) {
            permissions = PERMISSIONS;
        }

        boolean granted = true;
        // The loop stops at the first denied permission. An empty array leaves granted true.
        for (String permission : permissions) {
            if (!permissionGranted(permission)) {
                granted = false;
                break;
            }
        }

        return granted;
    }

    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int requestCode) {
        // Always asks for the full PERMISSIONS array, whatever was checked before.
        ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_FORWARD || requestCode == PERMISSION_REQ_STAY) {
            // Grant state is read back from the system for the returned names rather than from
            // grantResults. A denial shows the long toast, and a grant under PERMISSION_REQ_STAY
            // shows nothing.
            boolean granted = permissionArrayGranted(permissions);
            if (granted && requestCode == PERMISSION_REQ_FORWARD) {
                AppUtil.showToast(this, R.string.permission_read);
            } else if (!granted) {
                toastNeedPermissions();
            }
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }
}
