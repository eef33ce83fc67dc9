/*
 * Login screen that collects a zone code, mobile number and password, checks them locally, and
 * calls the login API. On success it spreads the returned user data across UserAuthCache,
 * LoginCache, SPUtil and TokenManager, then opens the main screen or first-time setup. The country
 * list is fetched asynchronously from onCreate, so all zone display goes through setZone(String),
 * which works both before and after mCountryList is filled. The agreement check box text gets two
 * clickable spans that open the about screen for the user agreement or privacy policy. A zone
 * picked in CountryActivity comes back through onActivityResult.
 */
package com.obverel.welike.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.MainActivity;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.baseui.CountryActivity;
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

import io.agora.rtm.RtmClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/***
 * 登录界面，登录成功后进入主界面或首次设置界面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    private final String TAG = LoginActivity.class.getSimpleName();
    private CheckBox checkBoxAgree;
    /**
     * Loaded in onCreate before initCheckText reads it.
     */
    private String agree_check;
    private List<Country> mCountryList;
    private TextView tvZone = null;
    private ImageView ivZoneSelect = null;
    private EditText etLoginName = null;
    private EditText etPassword = null;
    private ImageButton iBtnLogin = null;
    private TextView tvSignup = null;
    private ImageView ivEye = null;
    private boolean hidePassword = true;
    private TextView tvLoginWithoutPassword = null;
    private TextView tvForgetpassword = null;

    /**
     * Default zone, used when LoginCache holds no earlier login. mZoneName is paired with it so
     * the label has a name before the country list arrives.
     */
    private String mZoneCode = "86";
    private String mZoneName = "中国";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        agree_check = getString(R.string.agree_check);

        // Safe to call before initView: results are delivered through observeOn on the main
        // looper, so they arrive after onCreate returns and tvZone has been bound.
        initCountry();

        initView();

        initCheckText();
    }

    private void initView() {
        tvZone = findViewById(R.id.tvZone);
        ivZoneSelect = findViewById(R.id.ivZoneSelect);
        etLoginName = findViewById(R.id.etLoginName);
        etPassword = findViewById(R.id.etPassword);
        ivEye = findViewById(R.id.ivEye);
        iBtnLogin = findViewById(R.id.iBtnLogin);
        tvSignup = findViewById(R.id.tvSignup);
        tvLoginWithoutPassword = findViewById(R.id.tvLoginWithoutPassword);
        tvForgetpassword = findViewById(R.id.tvForgetpassword);
        checkBoxAgree = findViewById(R.id.checkBoxAgree);

        tvZone.setOnClickListener(this);
        ivZoneSelect.setOnClickListener(this);
        ivEye.setOnClickListener(this);
        iBtnLogin.setOnClickListener(this);
        tvSignup.setOnClickListener(this);
        tvLoginWithoutPassword.setOnClickListener(this);
        tvForgetpassword.setOnClickListener(this);

        // Prefers the zone of the last cached login. Before the country list loads, a cached "86"
        // keeps the default name, while a cached "1" shows just "(1)" because setZone blanks a
        // name it cannot match.
        LoginInfo loginInfo = LoginCache.getInstance().get();
        if(loginInfo!=null){
            setZone(loginInfo.getZone());
        } else {
            setZone(mZoneCode);
        }
    }

    public void initCheckText(){
        String text = agree_check;
        int startIndex = 0, endIndex = 0, endIndex2 = 0, startIndex2 = 0;
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        //设置部分文字点击事件
        if(!TextUtils.isEmpty(text)){
            // The test is > 0, so a phrase at index 0 is treated as absent and the Chinese lookup
            // is used, which gives -1 if that phrase is missing too.
            if(text.indexOf("User Agreement")>0) {
                startIndex = text.indexOf("User Agreement");
            } else {
                startIndex = text.indexOf("用户协议");
            }

            // The end comes from lastIndexOf, so if a phrase appears twice the span covers
            // everything from its first occurrence to the end of its last.
            if(text.lastIndexOf("User Agreement")>0){
                endIndex = text.lastIndexOf("User Agreement") + 14;
            } else {
                endIndex = text.lastIndexOf("用户协议") + 4;
            }

            if(text.indexOf("Privacy Policy")>0) {
                startIndex2 = text.indexOf("Privacy Policy");
            } else {
                startIndex2 = text.indexOf("隐私条款");
            }

            if(text.lastIndexOf("Privacy Policy")>0){
                endIndex2 = text.lastIndexOf("Privacy Policy") + 14;
            } else {
                endIndex2 = text.lastIndexOf("隐私条款") + 4;
            }
        }

        //自定义点击事件： 在MyClickText 中的onClick中处理点击事件
        if(startIndex>0&&startIndex2>0){
            style.setSpan(new MyClickText(this,"UserAgreement"), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new MyClickText(this,"PrivacyPolicy"), startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // ClickableSpan only receives taps when the view uses LinkMovementMethod.
        checkBoxAgree.setMovementMethod(LinkMovementMethod.getInstance());
        checkBoxAgree.setText(style);
    }

    /**
     * A span whose tag chooses which document to open. It draws in blue without an underline.
     */
    class MyClickText extends ClickableSpan {

        private Context context;
        private String tag;
        public MyClickText(Context context, String tag) {
            super();
            this.context=context;
            this.tag=tag;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //设置文字的颜色
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Tags other than the two used in initCheckText do nothing.
            if(tag.equals("UserAgreement")){
                goAppAbout(context.getString(R.string.setting_useragreement), "UserAgreement");
            } else if(tag.equals("PrivacyPolicy")) {
                goAppAbout(context.getString(R.string.setting_privacypolicy), "PrivacyPolicy");
            }
        }
    }

    public void initCountry(){
        WebClient.getInstance().getCountryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Country>>() {
                    @Override
                    public void accept(PageRes<Country> countryGetRes) throws Exception {
                        if(countryGetRes.getStatus()==true){
                            // Stores the list and re-applies the current mZoneCode, which initView
                            // may have set from the cache, so the label gains the matching country
                            // name.
                            mCountryList = countryGetRes.getRows();
                            setZone(mZoneCode);
                        } else {
                            // On failure mCountryList stays null; pickCountry then passes null to
                            // CountryActivity and setZone keeps working without names.
                            System.out.println("Country Error:"+ countryGetRes.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("getCountryList throwable:"+ throwable.toString());
                    }
                });
    }

    private void showLoginFailed(@StringRes Integer errorString) {
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v){
        // Checks run in this order: zone, empty name, empty password, digits-only name, password
        // length, agreement. The first failure shows its toast and stops.
        if(v == iBtnLogin) {
            String loginName = etLoginName.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            boolean agreeCheck = checkBoxAgree.isChecked();

            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(LoginActivity.this, R.string.zone_empty);
                return;
            }
            if (TextUtils.isEmpty(loginName)) {
                AppUtil.showToast(LoginActivity.this, R.string.mobile_empty);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                AppUtil.showToast(LoginActivity.this, R.string.password_empty);
                return;
            }

            if (Pattern.matches("^[0-9]*$", loginName) == false) {
                AppUtil.showToast(LoginActivity.this, R.string.mobile_invalid);
                return;
            }

            // Length is measured after trimming: "abc" (3) and a 21-character password fail, and
            // "abcd" passes. "." does not match line breaks.
            if (Pattern.matches("^.{4,20}$", password) == false) {
                AppUtil.showToast(LoginActivity.this, R.string.password_invalid);
                return;
            }
            if (!agreeCheck) {
                AppUtil.showToast(LoginActivity.this, R.string.agree_terms_login);
                return;
            }
            this.login(loginName, password, mZoneCode);
        } else if(v.getId()==R.id.tvZone || v.getId()==R.id.ivZoneSelect) {
            pickCountry();
        } else if(v==tvSignup) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        } else if(v==tvLoginWithoutPassword) {
            Intent intent = new Intent(this, LoginWithoutPwdActivity.class);
            startActivity(intent);
        } else if(v==tvForgetpassword) {
            Intent intent = new Intent(this, ForgetPwdActivity.class);
            startActivity(intent);
        } else if(v==ivEye) {
            if(hidePassword==true) {
                hidePassword=false;
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                hidePassword=true;
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    private void login(String mobile, String password, String zone) {
        AuthClient.getInstance().login(mobile, password, zone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserAuth>>() {
                    @Override
                    public void accept(CommonRes<UserAuth> resp) throws Exception {
                        if(resp.getStatus()==true) {
                            System.out.println("login success:"+"登陆成功");
                            UserAuth userAuth = resp.getResult();
                            // The same UserAuth is stored in memory here, and its key fields are
                            // persisted through SPUtil below.
                            UserAuthCache.getInstance().setUserAuth(userAuth);
                            // Caches the trimmed password as typed, in the same (mobile, password,
                            // zone) form the password-reset screen saves.
                            LoginCache.getInstance().save(mobile, password, zone);

                            SPUtil.getInstance(getApplicationContext()).saveUserAuth(userAuth.getZone(), userAuth.getId(), userAuth.getNickname(), userAuth.getHeadphoto(), userAuth.getAccess_token(), userAuth.getChat_token());

                            // The token holder gets the access token, its type and the chat token
                            // as RTM token. The RTC token is set to an empty string.
                            AuthToken authToken = new AuthToken();
                            authToken.setAccessToken(userAuth.getAccess_token());
                            authToken.setTokenType(userAuth.getToken_type());
                            authToken.setRtmToken(userAuth.getChat_token());
                            authToken.setRtcToken("");
                            TokenManager.getInstance().setAuthToken(authToken);

                            MyApplication.getInstance().updateId();

                            MyApplication.getInstance().refreshRtmToken();
                            // Both head photo and nickname must be non-empty to skip first-time
                            // setup. For example, a user with a nickname but no photo goes to
                            // FirstSettingActivity.
                            if(userAuth.getHeadphoto()!=null&&!TextUtils.isEmpty(userAuth.getHeadphoto()) && (userAuth.getNickname()!=null&&!TextUtils.isEmpty(userAuth.getNickname()))) {
                                goMain();
                            } else {
                                goFirstSetting();
                            }
                        } else{
                            // A false status and a thrown error show different fixed messages: the
                            // first suggests checking credentials, the second the network
                            // connection.
                            Toast.makeText(LoginActivity.this, "登陆失败.请检查用户名和密码是否正确.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("login throwable:"+throwable.toString());
                        Toast.makeText(LoginActivity.this, "登陆失败.请检查网络连接.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Neither navigation helper finishes this activity.
     */
    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void goFirstSetting() {
        Intent intent = new Intent(this, FirstSettingActivity.class);
        startActivity(intent);
    }

    private void pickCountry() {
        CountryActivity.ShowSelectValue(this, mCountryList, getResources().getString(R.string.select_country_code));
    }

    /**
     * Only an exact match with Locale.CHINA (zh_CN) or Locale.TAIWAN (zh_TW) selects "zh_CN".
     * zh_HK or a bare "zh" locale gets "en".
     */
    private void goAppAbout(String title, String channel) {
        Locale locale = LocalManageUtil.getSystemLocale(this);
        String language = "en";
        if(locale.equals(Locale.CHINA) || locale.equals(Locale.TAIWAN)) {
            language = "zh_CN";
        }
        Intent it = new Intent(this, AboutAppActivity.class);
        it.putExtra("ABOUT_LANG", language);
        it.putExtra("ABOUT_TITLE", title);
        it.putExtra("ABOUT_CHANNEL", channel);
        startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any request that returns 0x1308 is read as a country
        // pick. It then updates both fields and the label, so the next login uses the chosen zone.
        if(resultCode == 0x1308) {
            Country country = (Country)data.getSerializableExtra("selected_country");
            mZoneCode = country.getCityCode();
            mZoneName = country.getName();
            tvZone.setText("(" + mZoneCode + ")" + mZoneName);
        }
    }

    private void setZone(Country country) {
        tvZone.setText("("+country.getCityCode()+")"+country.getName());
    }

    /**
     * With the list loaded, every entry is scanned. If several share the code the last one wins,
     * and if none match, mZoneCode and the label stay as they were. For example, an unknown "999"
     * changes nothing.
     */
    private void setZone(String zoneCode) {
        if(mCountryList!=null){
            for(Country country:mCountryList) {
                if(country.getCityCode().equals(zoneCode)){
                    mZoneCode = country.getCityCode();
                    mZoneName = country.getName();
                    tvZone.setText("("+ mZoneCode+")"+ mZoneName);
                }
            }
        } else {
            // The name must be decided before mZoneCode is overwritten, because it compares the
            // new code with the old one. A matching code keeps the name, and any other code blanks
            // it.
            mZoneName = zoneCode.equals(mZoneCode) ? mZoneName : "";
            mZoneCode = zoneCode;
            tvZone.setText("("+ mZoneCode+")"+ mZoneName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 自动登录广播
    private static final String ACTION_REGISTER = "ACTION_REGISTER";
    private static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private static final String KEY_PWD = "KEY_PWD";

    private RtmClient mRtmClient;

    /**
     * Triggers the same checks and login as a tap on the login button, using whatever the fields
     * hold. It returns early while the views are not yet bound.
     */
    private BroadcastReceiver registerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (etLoginName == null || etPassword == null) {
                return;
            }
            String account = intent.getStringExtra(KEY_ACCOUNT);
            String pwd = intent.getStringExtra(KEY_PWD);

            iBtnLogin.performClick();
        }
    };

    /**
     * Lets other screens open the login screen from any Context without building the Intent
     * themselves.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
