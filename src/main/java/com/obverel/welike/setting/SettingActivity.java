/*
 * Shows the settings menu and sends each entry to its own screen. On create it takes the user sync
 * record from the cache, fetching it again when the cache is not marked as synced, and always
 * fetches the user's setting record from the server. That setting record fills the mobile label
 * and is handed to the notification, change-mobile and destroy-account screens, whose results
 * replace it in onActivityResult. Server calls run on an IO thread and report back on the main
 * thread. Signing out clears the local credential caches before restarting the main screen.
 */
package com.obverel.welike.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.MainActivity;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserProfileCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.AppUtil;

import io.agora.rtm.RtmClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 描述： 设置界面
 **/

public class SettingActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Cached sync record, replaced by the server copy when a fetch succeeds and then written back
     * to the cache.
     */
    UserSync   sync;
    /**
     * Null until the fetch in initSetting succeeds; also replaced by the record returned from
     * child screens.
     */
    Setting setting;
    private TextView tvNotification = null;
    private TextView tvLanguage = null;
    private TextView tvChangeMobile = null;
    private TextView tvChangePassword = null;
    private TextView tvReal = null;
    private TextView tvUseragreement = null;
    private TextView tvPrivacy = null;
    private TextView tvViolation = null;
    private TextView tvAboutus = null;
    private TextView tvDestroyAccount = null;
    private TextView tvSignout = null;
    /**
     * Kept only so onDestroy can cancel the setting fetch and stop its callback from touching the
     * views of a destroyed screen.
     */
    private Disposable settingDisposable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.setting_title);
        // initView must run first because the setting callback writes into tvChangeMobile.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (settingDisposable != null) {
            settingDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is consumed here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        tvNotification = findViewById(R.id.tvNotification);
        tvLanguage = findViewById(R.id.tvLanguage);
        tvChangeMobile = findViewById(R.id.tvChangeMobile);
        tvChangePassword = findViewById(R.id.tvChangePassword);
        tvReal = findViewById(R.id.tvReal);
        tvUseragreement = findViewById(R.id.tvUseragreement);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvViolation = findViewById(R.id.tvViolation);
        tvAboutus = findViewById(R.id.tvAboutus);
        tvDestroyAccount = findViewById(R.id.tvDestroyAccount);
        tvSignout = findViewById(R.id.tvSignout);

        // tvNotification, tvChangePassword and tvDestroyAccount share the activity's own onClick;
        // the other entries use their own listeners.
        tvNotification.setOnClickListener(this);
        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goLanguage();
            }
        });
        tvChangeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goChangeMobile();
            }
        });
        tvChangePassword.setOnClickListener(this);
        tvReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goReal();
            }
        });
        tvUseragreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAppAbout(getString(R.string.setting_useragreement), "UserAgreement");
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAppAbout(getString(R.string.setting_privacypolicy), "PrivacyPolicy");
            }
        });
        tvViolation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAppAbout(getString(R.string.setting_violationmanagement), "ViolationManagement");
            }
        });
        tvAboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAppAbout(getString(R.string.setting_aboutus), "Aboutus");
            }
        });
        tvDestroyAccount.setOnClickListener(this);
        tvSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSignout();
            }
        });
    }


    private void initData() {
        sync = UserSyncCache.getInstance().getUserSync();
        if (!UserSyncCache.getInstance().isSync())  initSync();
        // setting is always null when this runs from onCreate, so the fetch happens every time
        // this screen is created.
        if (setting == null) initSetting();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity, so only the three rows registered with this listener
        // reach these branches.
        if (view == tvNotification) {
            goNotification();
        } else if (view == tvChangePassword) {
            goChangePassword();
        } else if (view == tvDestroyAccount) {
            goDestroyAccount();
        }
    }

    private void initSync() {
        AuthClient.getInstance()
                .getMySync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserSync>>() {
                    @Override
                    public void accept(CommonRes<UserSync> commonRes) throws Exception {
                        Log.i("info", commonRes.toString());
                        // On a false status sync keeps the cached value, which the completion
                        // action still writes back unchanged.
                        if (commonRes.getStatus()){
                            sync = commonRes.getResult();
                        }else {
                            AppUtil.showToast(SettingActivity.this, R.string.get_mysync_failed);
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Sync throwable:" + throwable.toString());
                    }
                }, new Action() {
                    // Runs only when the stream completes; after an error it is skipped and the
                    // cache is left as it was.
                    @Override
                    public void run() throws Exception {
                        UserSyncCache.getInstance().setUserSync(sync);
                    }
                });
    }

    private void initSetting() {
        settingDisposable = AuthClient.getInstance()
                .getSetting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<Setting>>() {
                    @Override
                    public void accept(CommonRes<Setting> commonRes) throws Exception {
                        Log.i("info", commonRes.toString());
                        if (commonRes.getStatus()){
                            setting = commonRes.getResult();
                            if (setting != null) {
                                // A null or empty mobile leaves the label's layout text; otherwise
                                // the label shows the zone in parentheses followed by the number,
                                // e.g. zone 1 and mobile 5550100 show as (1)5550100.
                                if (setting != null && setting.mobile != null && !setting.mobile.isEmpty()) {
                                    tvChangeMobile.setText("(" + setting.zone + ")" + setting.mobile);
                                }
                            }
                        }else {
                            AppUtil.showToast(SettingActivity.this, R.string.get_mysetting_failed);
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Setting throwable:" + throwable.toString());
                        // Unlike the sync fetch, a setting error is shown to the user as well as
                        // printed.
                        AppUtil.showToast(SettingActivity.this, R.string.get_mysetting_failed);
                    }
                });
    }

    private void goNotification() {
        // setting is passed as it is, so it is still null if the fetch has not returned or has
        // failed.
        NotificationActivity.actionStart(this, setting);
    }

    private void goLanguage()
    {
        Intent intent = new Intent(this, LanguageActivity.class);
        startActivity(intent);
    }

    private void goChangeMobile()
    {
        ChangeMobileActivity.actionStart(this, setting);
    }

    private void goChangePassword()
    {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void goReal()
    {
        Intent intent = new Intent(this, RealAuthenticationActivity.class);
        startActivity(intent);
    }

    private void goAppAbout(final String title, final String channel) {
        // The four document entries differ only by title and channel string, and the selected app
        // language is passed along with them.
        String lang = LocalManageUtil.getSelectLanguage(this);
        Intent i = new Intent(this, AboutAppActivity.class);
        i.putExtra("ABOUT_LANG", lang);
        i.putExtra("ABOUT_TITLE", title);
        i.putExtra("ABOUT_CHANNEL", channel);
        startActivity(i);
    }

    private void goDestroyAccount() {
        DestroyAccountActivity.actionStart(this, setting);
    }

    private void goSignout()
    {
        //清除掉已保存的登录信息
        UserAuthCache.getInstance().clearSign();
        UserSyncCache.getInstance().clear();
        UserProfileCache.getInstance().clear();
        TokenManager.getInstance().clearSign();
        doLogout();
        // The auth, sync and profile caches and the token are all cleared and the RTM client logged
        // out before MainActivity restarts, so no sign-in is carried over.
        MainActivity.reStart(this);
    }

    private void doLogout() {
        RtmClient rtmClient = MyApplication.getInstance().rtmClient();
        if (rtmClient != null) {
            // rtmClient is null-checked because the application may not have one; logout gets no
            // callback, so its outcome is not awaited or checked.
            rtmClient.logout(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result codes returned by the notification, change-mobile and destroy-account screens
        switch (resultCode) {
            // Cases are chosen by resultCode, not requestCode; standard codes such as RESULT_OK
            // and RESULT_CANCELED fall to default and leave setting untouched.
            case 4873:
                // Each case overwrites setting with the returned extra, which becomes null if that
                // extra is absent.
                setting = (Setting) data.getSerializableExtra("User_Setting");
                break;
            // Only this case also refreshes the mobile label, using the same empty check and
            // zone-and-number format as initSetting.
            case 4880:
                setting = (Setting) data.getSerializableExtra("User_Setting");
                if (setting != null && setting.mobile != null && !setting.mobile.isEmpty()) {
                    tvChangeMobile.setText("(" + setting.zone + ")" + setting.mobile);
                }
                break;
            case 4881:
                setting = (Setting) data.getSerializableExtra("User_Setting");
                break;
            default:
                break;
        }
    }
}
