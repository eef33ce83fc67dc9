/*
 * Completes the password-free login. It receives the zone and phone number from the previous
 * screen as intent extras, lets the user request the SMS code again under a 30-second countdown on
 * the button, and submits the entered code to the server. After a successful login it waits one
 * second, then stores the returned UserAuth in the in-memory cache, in shared preferences and in
 * the token manager. It then refreshes the application's id and RTM token and opens either the
 * first-setting screen or the main screen, depending on whether a head photo and a nickname exist.
 * Requests run on the io scheduler and report back on the main thread.
 */
package com.obverel.welike.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.MainActivity;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.common.SendSmsTimerUtils;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.AuthToken;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.SPUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.regex.Pattern;

public class LoginWithoutPwdFinishActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private final String TAG = LoginWithoutPwdFinishActivity.class.getSimpleName();
    private EditText etSmsCode = null;
    private Button btnGetCode = null;
    private Button btnLogin = null;

    /**
     * Both fields are overwritten in onCreate by the "Mobile" and "Zone" extras. A missing extra
     * yields null, which the resend checks treat as empty through TextUtils.isEmpty.
     */
    private String mMobile = "";
    private String mZoneCode = "86";

    private boolean successValidSms = false;

    /**
     * Drives the resend button countdown; initView creates it with a 30000 ms total and a 1000 ms
     * tick, which gives 30 ticks.
     */
    SendSmsTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_without_pwd_finish);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_LoginWithoutPassword);

        Intent intent = getIntent();
        mMobile = intent.getStringExtra("Mobile");
        mZoneCode = intent.getStringExtra("Zone");

        initView();

        progressDialog = new ProgressDialog(this);
    }

    private void initView() {
        etSmsCode = (EditText) findViewById(R.id.etSmsCode);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        mCountDownTimerUtils = new SendSmsTimerUtils(btnGetCode, 30000L, 1000L,
                R.color.darkBlue, R.color.darkGray);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnGetCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Resend repeats the zone and number checks from the first screen, because here the values
        // come straight from intent extras and are not re-validated on arrival.
        if (v == btnGetCode) {
            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(this, R.string.zone_empty);
                return;
            }
            if (TextUtils.isEmpty(mMobile)) {
                AppUtil.showToast(this, R.string.mobile_empty);
                return;
            }
            if (!Pattern.matches("^[0-9]*$", mMobile)) {
                AppUtil.showToast(this, R.string.mobile_invalid);
                return;
            }
            // The countdown starts before the request is made, so it runs even when sending fails
            // or errors.
            mCountDownTimerUtils.start();
            sendMobileCode(mZoneCode, mMobile);
        } else if (v == btnLogin) {
            String sms = etSmsCode.getText().toString().trim();

            // The login code must be non-empty and digits only; e.g. "12a4" shows captcha_invalid
            // and sends no request.
            if (sms.isEmpty()){
                 AppUtil.showToast(this, R.string.prompt_input_captcha);
                 return;
            }
            if(!Pattern.matches("^[0-9]*$", sms)){
                 AppUtil.showToast(this, R.string.captcha_invalid);
                 return;
            }

            login(mZoneCode, mMobile, sms);
        }
    }

    private void sendMobileCode(final String zone, final String mobile) {
        AuthClient.getInstance().sendMobileCode(zone, mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        // Both outcomes only show a toast; the countdown already started in
                        // onClick keeps running either way.
                        if (res.getStatus()) {
                            AppUtil.showToast(LoginWithoutPwdFinishActivity.this, R.string.captcha_send_success);

                        } else {
                            AppUtil.showToast(LoginWithoutPwdFinishActivity.this, R.string.captcha_send_fail);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" get sms code throwable:" + throwable.toString());
                        AppUtil.showToast(LoginWithoutPwdFinishActivity.this, R.string.captcha_send_fail);
                    }

                });

    }

    private boolean isValidSms(String zone, String mobile, final String smsCode) {
        AuthClient.getInstance().isValidSms(zone, mobile, smsCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            successValidSms = true;
                        } else {
                            successValidSms = false;
                            AppUtil.showToast(LoginWithoutPwdFinishActivity.this, res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" Valid Sms code throwable:" + throwable.toString());
                    }

                });

        return  successValidSms;

    }

    private void login(final String zone, String mobile, String smsCode) {
        progressDialog.show();
        LocalManageUtil.getSelectLanguage(this);
        AuthClient.getInstance().loginWithMobileCode(zone, mobile, smsCode, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserAuth>>() {
                    @Override
                    public void accept(CommonRes<UserAuth> res) throws Exception {
                        if (res.getStatus()) {
                            // The dialog is dismissed in every branch. On success the server
                            // message is shown and the post-login setup is posted 1000 ms later on
                            // a Handler bound to the current looper, which is the main thread here
                            // because of observeOn.
                            progressDialog.dismiss();
                            AppUtil.showToast(LoginWithoutPwdFinishActivity.this, res.getMessage());
                            final UserAuth auth = res.getResult();
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    loginStartInit(auth);
                                }
                            }, 1000);
                        } else{
                            progressDialog.dismiss();
                            AppUtil.showToast(LoginWithoutPwdFinishActivity.this, res.getMessage());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("login throwable:" + throwable.toString());
                        progressDialog.dismiss();
                        // Errors show the exception text itself rather than a string resource.
                        AppUtil.showToast(LoginWithoutPwdFinishActivity.this, throwable.toString());
                    }

                });
    }



    private void loginStartInit(UserAuth auth) {
        // Persists the session in three places before any navigation: the in-memory cache, shared
        // preferences through SPUtil, and the TokenManager token built from the access token,
        // token type and chat token.
        UserAuthCache.getInstance().setUserAuth(auth);
        SPUtil.getInstance(getApplicationContext()).saveUserAuth(
                auth.getZone(), auth.getId(), auth.getNickname(),
                auth.getHeadphoto(), auth.getAccess_token(),
                auth.getChat_token());
        AuthToken token = new AuthToken();
        token.setAccessToken(auth.getAccess_token());
        token.setTokenType(auth.getToken_type());
        token.setRtmToken(auth.getChat_token());
        // The login response supplies no RTC token here, so an empty one is stored.
        token.setRtcToken("");
        TokenManager.getInstance().setAuthToken(token);


        // Called only after the cache, the preferences and the token manager have all been
        // updated.
        MyApplication.getInstance().updateId();
        MyApplication.getInstance().refreshRtmToken();

        // A null or empty head photo or nickname sends the user to first-time setup; e.g. nickname
        // "" with any head photo goes there. Only when both are present does the user reach the
        // main screen.
        if (auth.getHeadphoto() == null || TextUtils.isEmpty(auth.getHeadphoto()) || auth.getNickname() == null || TextUtils.isEmpty(auth.getNickname())){
             goFirstSetting();
        }
        else{
             goMain();
        }
    }

    /**
     * Neither navigation method finishes this activity, so it stays on the back stack below the
     * next screen.
     */
    private void goMain(){
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
    }

    private void goFirstSetting(){
        Intent mainActivityIntent = new Intent(this, FirstSettingActivity.class);
        startActivity(mainActivityIntent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
