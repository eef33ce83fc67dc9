/*
 * Handles the second step of a password reset. It reads the mobile number and zone code from the
 * launching Intent, lets the user request an SMS code, and then submits that code with a new
 * password. Every click goes through onClick, which checks the input before calling sendMobileCode
 * or changePassword. Both requests run on an IO thread and report back on the main thread. Their
 * subscriptions and the delayed follow-ups after a successful change are tied to mDisposables and
 * mHandler, and onDestroy clears both.
 */
package com.obverel.welike.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.common.SendSmsTimerUtils;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.model.cache.LoginCache;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.regex.Pattern;

public class ForgetPwdFinishActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivEye = null;
    private boolean hidePassword = true;
    private EditText etSmsCode;
    private EditText etPassword;
    private Button btnChangePassword;
    private Button btnGetCode;

    private String mMobile = "";
    private String mZoneCode = "86";
    /**
     * Not read or written anywhere in this class.
     */
    private boolean successValidSms = false;

    SendSmsTimerUtils mCountDownTimerUtils;
    private ProgressDialog progressDialog;
    /**
     * Holds both network subscriptions so onDestroy can dispose them and stop their callbacks from
     * reaching a destroyed screen.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Runs the delayed toast and navigation after a successful change, so they can be cancelled as
     * a group in onDestroy.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_pwd_finish);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.title_activity_ForgetPassword);

        Intent intent = getIntent();
        // getStringExtra returns null when an extra is absent, so these fields can become null and
        // replace the "86" default. The TextUtils.isEmpty checks in onClick treat null as empty.
        mMobile = intent.getStringExtra("Mobile");
        mZoneCode = intent.getStringExtra("Zone");

        initView();
        progressDialog = new ProgressDialog(this);
    }

    private void initView() {
        etSmsCode = findViewById(R.id.etSmsCode);
        btnGetCode = findViewById(R.id.btnGetCode);
        etPassword = findViewById(R.id.etPassword);
        ivEye = findViewById(R.id.ivEye);
        btnChangePassword = findViewById(R.id.btnChangePassword);

        btnGetCode.setOnClickListener(this);
        ivEye.setOnClickListener(this);
        btnChangePassword.setOnClickListener(this);

        // Created once here so onClick can start it. It receives the get-code button it works on,
        // 30000 and 1000, and two colour resources.
        mCountDownTimerUtils = new SendSmsTimerUtils(btnGetCode, 30000, 1000,
                R.color.darkBlue, R.color.darkGray);
    }

    @Override
    public void onClick(View v){
        if (v == btnGetCode) {
            if(TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(ForgetPwdFinishActivity.this, R.string.zone_empty);
                return;
            }
            if (TextUtils.isEmpty(mMobile)) {
                AppUtil.showToast(ForgetPwdFinishActivity.this, R.string.mobile_empty);
                return;
            }
            // Accepts digits only. The empty case was already rejected, so at least one digit is
            // required: "13800000000" passes and "138-0000" fails.
            if (Pattern.matches("^[0-9]*$", mMobile) == false) {
                AppUtil.showToast(ForgetPwdFinishActivity.this, R.string.mobile_invalid);
                return;
            }
            // The countdown starts before the request is sent, so it runs whether or not the send
            // succeeds.
            mCountDownTimerUtils.start();
            sendMobileCode(mZoneCode, mMobile);

        } else if(v==ivEye) {
            // hidePassword tracks which transformation is active, so each tap swaps masked and
            // plain display.
            if(hidePassword==true) {
                hidePassword=false;
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                hidePassword=true;
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (v==btnChangePassword) {
            // Both values are trimmed, so leading or trailing spaces typed into the password are
            // not part of what is sent or cached.
            String smsCode = etSmsCode.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            if(TextUtils.isEmpty(smsCode)){
                AppUtil.showToast(ForgetPwdFinishActivity.this, R.string.prompt_input_captcha);
                return;
            }
            // The SMS code is only checked for being all digits; its length is left to the server.
            if (Pattern.matches("^[0-9]*$", smsCode) == false) {
                AppUtil.showToast(ForgetPwdFinishActivity.this, R.string.captcha_invalid);
                return;
            }
            if(TextUtils.isEmpty(password)){
                AppUtil.showToast(ForgetPwdFinishActivity.this, R.string.password_empty);
                return;
            }
            // The zone and mobile come from the Intent unchanged; only the get-code path checks
            // them.
            changePassword(mZoneCode, mMobile, smsCode, password);
        }
    }

    private void sendMobileCode(String countryCode, String mobile) {
        mDisposables.add(AuthClient.getInstance().sendMobileCode(countryCode, mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes resp) throws Exception {
                        // A false status is a server-side refusal, so the server's own message is
                        // shown rather than a fixed string.
                        if (resp.getStatus() == true) {
                            AppUtil.showToast(ForgetPwdFinishActivity.this, R.string.captcha_send_success);
                        } else {
                            AppUtil.showToast(ForgetPwdFinishActivity.this, resp.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" get sms code throwable:" + throwable.toString());
                        AppUtil.showToast(ForgetPwdFinishActivity.this, throwable.toString());
                    }
                }));
    }

    private void changePassword(String zone, String mobile, String smsCode, String password) {
        // The dialog is shown before subscribing, and the success, refusal and error branches each
        // dismiss it.
        progressDialog.show();
        mDisposables.add(AuthClient.getInstance().smsUpdatePassword(zone, mobile, smsCode, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes resp) throws Exception {
                        if (resp.getStatus() == true) {
                            progressDialog.dismiss();
                            AppUtil.showToast(ForgetPwdFinishActivity.this, R.string.password_changed_success);
                            // On success the timing is: result toast immediately, login reminder
                            // at 1000 ms, then at 1500 ms the credentials are cached and the login
                            // screen opens.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.showToast(ForgetPwdFinishActivity.this, R.string.password_changed_login);
                                }
                            }, 1000);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Caches the trimmed new password together with mobile and
                                    // zone, in the same argument order LoginActivity uses after
                                    // its own login.
                                    LoginCache.getInstance().save(mobile, password, zone);
                                    goLogin();
                                }
                            }, 1500);
                        } else {
                            progressDialog.dismiss();
                            AppUtil.showToast(ForgetPwdFinishActivity.this, resp.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Dismissed first, so a network error never leaves the progress dialog on
                        // screen.
                        progressDialog.dismiss();
                        System.out.println("login throwable:" + throwable.toString());
                        AppUtil.showToast(ForgetPwdFinishActivity.this, throwable.toString());
                    }
                }));
    }

    /**
     * Starts the login screen without finishing this one.
     */
    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // clear disposes the pending requests. removeCallbacksAndMessages(null) drops all queued
        // runnables, so a screen closed within 1500 ms of success neither saves credentials nor
        // opens login.
        mDisposables.clear();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow finishes the screen, but true is returned for every item, which marks
        // all of them as handled.
        if(id == android.R.id.home){
            finish();
        }
        return true;
    }

}
