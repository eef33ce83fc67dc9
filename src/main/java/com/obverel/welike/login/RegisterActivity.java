/*
 * Drives a phone-number sign-up screen: the user picks a calling zone, requests an SMS code,
 * enters a password and accepts the terms, and the activity then registers the account and signs
 * the user in. A country list fetched in onCreate feeds both the zone picker and setZone(String),
 * which turns zone codes into names once the list is loaded; until then the code from the login
 * cache or the default is shown. onClick validates input locally before sendMobileCode or register
 * contacts AuthClient, and each shown request delivers its result on the main thread. A successful
 * registration stores the returned UserAuth and tokens in loginStartInit, then opens either
 * first-time profile setup or the main screen. onDestroy drops the registration subscription and
 * any pending delayed navigation.
 */
package com.obverel.welike.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.MainActivity;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.baseui.CountryActivity;
import com.obverel.welike.common.SendSmsTimerUtils;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.AuthToken;
import com.obverel.welike.model.LoginInfo;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.LoginCache;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.sys.Country;
import com.obverel.welike.setting.AboutAppActivity;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.SPUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Localized consent sentence read in onCreate; initCheckText searches it for the two phrases
     * that become tappable links.
     */
    private String agree_check;
    private CheckBox checkBoxAgree;
    SendSmsTimerUtils mCountDownTimerUtils;
    /**
     * Null until getCountryList succeeds; setZone(String) and the picker both read it, and a
     * failed request leaves it null.
     */
    private List<Country> mCountryList;
    private ProgressDialog progressDialog;
    private final String TAG = RegisterActivity.class.getSimpleName();
    private TextView tvZone = null;
    private ImageView ivZoneSelect = null;
    private EditText etLoginName = null;
    private EditText etSmsCode = null;
    private Button btnGetCode = null;
    private EditText etPassword = null;
    private ImageView ivEye = null;
    /**
     * Tracks whether etPassword is masked; each eye tap flips it and swaps the transformation
     * method to match.
     */
    private boolean hidePassword = true;
    private Button btnRegister = null;
    /**
     * Current zone code sent with both the SMS request and registration, changed by
     * setZone(String) and onActivityResult; the default name below pairs with this default code
     * until the country list supplies names.
     */
    private String mZoneCode = "86";
    private String mZoneName = "中国";
    private boolean successValidSms = false;
    /**
     * Holds the registration subscription so onDestroy can dispose it and stop its callbacks from
     * reaching a destroyed activity.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it also
     * run on the main thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        agree_check = getString(R.string.agree_check);
        initCountry();
        // initView must run before initCheckText, which writes into the checkBoxAgree view that
        // initView looks up.
        initView();
        initCheckText();
        progressDialog = new ProgressDialog(this);
    }

    private void initView() {
        tvZone = (TextView)findViewById(R.id.tvZone);
        ivZoneSelect = (ImageView)findViewById(R.id.ivZoneSelect);
        etLoginName = (EditText)findViewById(R.id.etLoginName);
        etSmsCode = (EditText) findViewById(R.id.etSmsCode);
        btnGetCode = (Button)findViewById(R.id.btnGetCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        ivEye = (ImageView)findViewById(R.id.ivEye);
        checkBoxAgree = (CheckBox) findViewById(R.id.checkBoxAgree);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        tvZone.setOnClickListener(this);
        ivZoneSelect.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        ivEye.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // 30000 milliseconds countdown, ticking every second
        mCountDownTimerUtils = new SendSmsTimerUtils(btnGetCode, 30000L, 1000L, R.color.darkBlue, R.color.darkGray);

        // This runs inside onCreate, before the country list callback can run on the main thread.
        // mCountryList is still null here, so setZone(String) keeps the zone until the list arrives.
        LoginInfo loginInfo = LoginCache.getInstance().get();
        // A zone stored in the login cache takes precedence over the default code.
        if(null != loginInfo) {
            setZone(loginInfo.getZone());
        }else {
            setZone(mZoneCode);
        }
    }

    public void initCheckText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(agree_check);
        int startUserAgreementPosition = 0;
        int endUserAgreementPosition = 0;
        int startPrivacyPosition = 0;
        int endPrivacyPosition = 0;
        // An empty string leaves all four positions at zero, which the check below treats as not
        // found.
        if (!TextUtils.isEmpty(agree_check)){
            startUserAgreementPosition = agree_check.indexOf("User Agreement")>0?agree_check.indexOf("User Agreement"):agree_check.indexOf("用户协议");
            endUserAgreementPosition = agree_check.lastIndexOf("User Agreement")>0?agree_check.lastIndexOf("User Agreement")+14:agree_check.lastIndexOf("用户协议")+4;
            startPrivacyPosition =  agree_check.indexOf("Privacy Policy")>0?agree_check.indexOf("Privacy Policy"):agree_check.indexOf("隐私条款");
            endPrivacyPosition = agree_check.lastIndexOf("Privacy Policy")>0?agree_check.lastIndexOf("Privacy Policy")+14:agree_check.lastIndexOf("隐私条款")+4;
        }

        // Spans are set only when both start indexes are positive; a missing phrase gives -1 from
        // indexOf, and the whole text then stays plain.
        if (startUserAgreementPosition>0&& startPrivacyPosition>0) {
            spannableStringBuilder.setSpan(new MyClickText(this, "UserAgreement"), startUserAgreementPosition, endUserAgreementPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new MyClickText(this, "PrivacyPolicy"), startPrivacyPosition, endPrivacyPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod lets the ClickableSpans receive taps; without it the text would
        // render but ignore clicks.
        checkBoxAgree.setMovementMethod(LinkMovementMethod.getInstance());
        checkBoxAgree.setText(spannableStringBuilder);

    }

    /**
     * Link span that opens the about page named by its tag; a tag other than the two known ones
     * does nothing when clicked.
     */
    class MyClickText extends ClickableSpan {

        private Context context;
        private String tag;

        public MyClickText(Context context, String tag) {
            this.context = context;
            this.tag = tag;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link text in blue without the default underline.
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {

            if (tag.equals("UserAgreement")) {
                goAppAbout(context.getString(R.string.setting_useragreement), "UserAgreement");
            } else if (tag.equals("PrivacyPolicy")) {
                goAppAbout(context.getString(R.string.setting_privacypolicy), "PrivacyPolicy");
            }
        }
    }

    /**
     * Loads countries on an IO thread; on success it stores the rows and re-applies mZoneCode so
     * the shown name comes from the list. A failed status or an error is only printed, which
     * leaves mCountryList null.
     */
    public void initCountry() {
        WebClient.getInstance()
                .getCountryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Country>>() {
                    @Override
                    public void accept(PageRes<Country> stringBasicRes) throws Exception {
                        if (stringBasicRes.getStatus()) {
                            mCountryList = stringBasicRes.getRows();
                            setZone(mZoneCode);
                        } else {
                            System.out.println("Country Error:" + stringBasicRes.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("getCountryList throwable:" + throwable.toString());
                    }
                });
    }

    private void showRegisterFailed(Integer errorId) {
        Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
    }


    /**
     * Chooses "zh_CN" only when the system locale equals Locale.CHINA or Locale.TAIWAN, otherwise
     * "en", and passes it with the title and channel tag to AboutAppActivity.
     */
    private void goAppAbout(String title, String role) {
        String lang = "en";
        Locale locale = LocalManageUtil.getSystemLocale(this);
        if (locale.equals(Locale.CHINA) || locale.equals(Locale.TAIWAN)) {
            lang = "zh_CN";
        }

        Intent intent = new Intent(this, AboutAppActivity.class);
        intent.putExtra("ABOUT_LANG", lang);
        intent.putExtra("ABOUT_TITLE", title);
        intent.putExtra("ABOUT_CHANNEL", role);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The register and eye buttons are matched by reference, while the zone views below are
        // matched by id.
        if (v == btnRegister) {
            String loginName = etLoginName.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String smsCode = etSmsCode.getText().toString().trim();
            boolean isChecked = checkBoxAgree.isChecked();

            /* ensure registeration info integrity */
            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(this, R.string.zone_empty);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                AppUtil.showToast(this, R.string.password_empty);
                return;
            }
            if (TextUtils.isEmpty(loginName)) {
                AppUtil.showToast(this, R.string.mobile_empty);
                return;
            }
            if (TextUtils.isEmpty(smsCode)) {
                AppUtil.showToast(this, R.string.prompt_input_captcha);
                return;
            }

            /* mobile phone number checking */
            if (!Pattern.matches("^[0-9]*$", loginName)) {
                AppUtil.showToast(this, R.string.mobile_invalid);
                return;
            }

            /* Sms Code checking */
            if (!Pattern.matches("^[0-9]*$", smsCode)) {
                AppUtil.showToast(this, R.string.captcha_invalid);
                return;
            }

            /* password checking */
            if (!Pattern.matches("^.{4,20}$", password)) {
                AppUtil.showToast(this, R.string.password_invalid);
                return;
            }

            if (!isChecked) {
                AppUtil.showToast(this, R.string.agree_terms_reg);
                return;
            }

            // Passes the current zone field, which shadows the parameter of the same name inside
            // register.
            register(loginName, smsCode, password, mZoneCode);

        } else if (v.getId() == R.id.tvZone || v.getId() ==  R.id.ivZoneSelect) {
            pickCountry();
        } else if (v == ivEye) {
            if (hidePassword) {
                hidePassword = false;
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                hidePassword = true;
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (v == btnGetCode) {
            String loginName = etLoginName.getText().toString().trim();
            /* ensure registeration info integrity */
            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(this, R.string.zone_empty);
                return;
            }
            if (TextUtils.isEmpty(loginName)) {
                AppUtil.showToast(this, R.string.mobile_empty);
                return;
            }

            /* mobile phone number checking */
            if (!Pattern.matches("^[0-9]*$", loginName) ) {
                AppUtil.showToast(this, R.string.mobile_invalid);
                return;
            }
            // The countdown starts before the request is sent and keeps running if sending fails.
            mCountDownTimerUtils.start();
            sendMobileCode(mZoneCode, loginName);
        }
    }

    /**
     * Shows the progress dialog before the request, and every outcome (success, failed status or
     * error) dismisses it.
     */
    private void register(String loginName, String smsCode, String password, String mZoneCode) {
        progressDialog.show();
        mDisposables.add(AuthClient.getInstance().registerByMobile(mZoneCode, loginName, smsCode, password, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserAuth>>() {
                    @Override
                    public void accept(CommonRes<UserAuth> userAuthBasicRes) throws Exception {
                        if (userAuthBasicRes.getStatus()) {
                            progressDialog.dismiss();
                            AppUtil.showToast(RegisterActivity.this, R.string.register_success);
                            UserAuth userAuth = userAuthBasicRes.getResult();
                            // Login setup runs one second after the success toast through
                            // mHandler; if the activity is destroyed within that second, onDestroy
                            // removes the runnable and no navigation happens.
                            mHandler.postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    loginStartInit(userAuth);
                                }
                            }, 1000L);
                        } else {
                            // On a failed status the server's message is shown as it is.
                            AppUtil.showToast(RegisterActivity.this, userAuthBasicRes.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("login throwable:" + throwable.toString());
                        progressDialog.dismiss();
                        AppUtil.showToast(RegisterActivity.this, throwable.toString());
                    }
                }));
    }

    /**
     * Reports the send result only through toasts: a success status, a failed status or an error
     * each map to one message.
     */
    private void sendMobileCode(String zone, String loginName) {
        AuthClient.getInstance().sendMobileCode(zone, loginName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            AppUtil.showToast(RegisterActivity.this, R.string.captcha_send_success);
                        } else {
                            AppUtil.showToast(RegisterActivity.this, R.string.captcha_send_fail);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" get sms code throwable:" + throwable.toString());
                        AppUtil.showToast(RegisterActivity.this, R.string.captcha_send_fail);
                    }
                });
    }

    private boolean isValidSms(String zone, String loginName, String smsCode) {
        successValidSms = false;
        AuthClient.getInstance().isValidSms(zone, loginName, smsCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            successValidSms = true;
                        } else {
                            successValidSms = false;
                            AppUtil.showToast(RegisterActivity.this, R.string.captcha_invalid);
                            progressDialog.dismiss();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" Valid Sms code throwable:" + throwable.toString());
                        AppUtil.showToast(RegisterActivity.this, " Valid Sms code throwable:" + throwable.toString());
                        progressDialog.dismiss();
                    }
                });
        return successValidSms;
    }

    /**
     * Passes the country list, which may still be null, and a title to CountryActivity; the choice
     * comes back through onActivityResult.
     */
    private void pickCountry() {
        CountryActivity.ShowSelectValue(RegisterActivity.this, mCountryList, getResources().getString(R.string.select_country_code));
    }

    /**
     * Stores the auth in memory and through SPUtil, builds an AuthToken with an empty RTC token,
     * and has MyApplication update its id and RTM token before the next screen is chosen.
     */
    private void loginStartInit(UserAuth userAuth) {
        UserAuthCache.getInstance().setUserAuth(userAuth);
        SPUtil.getInstance(getApplicationContext()).saveUserAuth(
                userAuth.getZone(), userAuth.getId(), userAuth.getNickname(), userAuth.getHeadphoto(), userAuth.getAccess_token(), userAuth.getChat_token());

        AuthToken authToken = new AuthToken();
        authToken.setAccessToken(userAuth.getAccess_token());
        authToken.setTokenType(userAuth.getToken_type());
        authToken.setRtmToken(userAuth.getChat_token());
        authToken.setRtcToken("");
        TokenManager.getInstance().setAuthToken(authToken);

        MyApplication.getInstance().updateId();
        MyApplication.getInstance().refreshRtmToken();

        // A null or empty head photo or nickname sends the user to first-time setup; only a
        // profile with both goes straight to the main screen.
        if (userAuth.getHeadphoto() == null ||
                TextUtils.isEmpty(userAuth.getHeadphoto()) ||
                userAuth.getNickname() == null ||
                TextUtils.isEmpty(userAuth.getNickname())) {
            goFirstSetting();
        } else {
            goMain();
        }
    }

    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void goFirstSetting() {
        Intent intent = new Intent(this, FirstSettingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4872: result code returned by the country picker
        if (resultCode == 4872) {
            // The picker returns the chosen Country as a Serializable extra, and its code then
            // drives later SMS and registration requests; any other result code leaves the zone
            // unchanged.
            Country country = (Country) data.getSerializableExtra("selected_country");
            mZoneCode = country.getCityCode();
            mZoneName = country.getName();
            tvZone.setText("(" + mZoneCode + ")" + mZoneName );
        }
    }

    private void setZone(Country country) {
        tvZone.setText("(" + country.getCityCode() + ")" + country.getName() );
    }

    /**
     * Applies a zone code, provided it matches a loaded country. Nothing changes when there is no
     * match, and the last match wins if codes repeat. Without a list, the given code is kept and
     * its name shown once the list arrives.
     */
    private void setZone(String zone) {
        if(null != mCountryList) {
            for(Country country : mCountryList) {
                if(country.getCityCode().equals(zone)) {
                    mZoneCode = country.getCityCode();
                    mZoneName = country.getName();
                    tvZone.setText("(" + mZoneCode + ")" + mZoneName);
                }
            }
        }else {
            // With mZoneCode "86" and a cached zone "86", the default name stays; a cached zone
            // such as "1" blanks the name and shows "(1)" until initCountry re-applies it from the
            // list.
            mZoneName = zone.equals(mZoneCode) ? mZoneName : "";
            mZoneCode = zone;
            tvZone.setText("(" + mZoneCode + ")" + mZoneName);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing the subscriptions before super stops the registration callback, and removing
        // every Handler message drops any pending loginStartInit.
        mDisposables.clear();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
