/*
 * Closes a user account after the user proves control of its mobile number. The user picks a zone
 * from a spinner filled from WebClient's country list, enters a mobile number and requests an SMS
 * code, which starts the countdown on the code button and calls AuthClient's sendMobileCode. On
 * finish the inputs are checked locally, the code is verified with isValidSms, and logoff runs
 * with the same values only when that check answers true. A successful logoff returns the Setting
 * received through the "User_Setting" extra to the caller with result code 4881.
 */
package com.obverel.welike.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.adapter.DropDownZoneAdapter;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.baseui.CountryActivity;
import com.obverel.welike.common.SendSmsTimerUtils;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.sys.Country;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DestroyAccountActivity extends AppCompatActivity implements View.OnClickListener {
    private Spinner zoneType;
    private EditText etMobile = null;
    private EditText etSms = null;

    private TextView btnGetCode = null;
    private Button btnFinish = null;
    private DropDownZoneAdapter mAdapter;
    private List<Country> mCountryList;

    /**
     * Default zone used until the spinner reports a selection or the country picker returns one;
     * every request sends this code, not mZoneName.
     */
    private String mZoneCode = "86";
    private String mZoneName = "中国";

    /**
     * Written by isValidSms's callback and read by logoff as a gate, so logoff only sends after a
     * check that answered true.
     */
    private boolean successValidSms = false;

    /**
     * Received from the intent extra set by actionStart; when it is null the mobile field stays
     * blank.
     */
    Setting setting;
    SendSmsTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destroy_account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.setting_destroy_account);
        setting = (Setting) getIntent().getSerializableExtra("User_Setting");
        initView();
        initCountry();
    }

    private void initView() {
        zoneType = findViewById(R.id.zoneType);
        etMobile = findViewById(R.id.etMobile);
        etSms = findViewById(R.id.etSms);
        btnGetCode = findViewById(R.id.btnGetCode);
        btnFinish = findViewById(R.id.btnFinish);

        // Built once here and bound to the code button; onClick starts it before each
        // sendMobileCode request.
        mCountDownTimerUtils = new SendSmsTimerUtils(btnGetCode,10000L, 1000L, R.color.darkBlue, R.color.darkGray);

        btnFinish.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);

        // The adapter starts empty; initCountry fills it when the country list arrives.
        mAdapter = new DropDownZoneAdapter(this, new ArrayList<>());
        zoneType.setAdapter(mAdapter);
        zoneType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Country obj = (Country) zoneType.getSelectedItem();
                mZoneCode = obj.getCityCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Prefills the number from the passed setting, so the user normally only types the SMS
        // code.
        if (setting != null) {
            etMobile.setText(setting.mobile);
        }
    }

    /**
     * Runs once from onCreate. On a true status the rows become mCountryList, which pickCountry
     * also shows; on a false status or an error the spinner stays empty and only a console line is
     * printed.
     */
    public void initCountry() {
        WebClient.getInstance().getCountryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Country>>() {
                    @Override
                    public void accept(PageRes<Country> countryPageRes) throws Exception {
                        if (countryPageRes.getStatus()) {
                            mCountryList = countryPageRes.getRows();
                            mAdapter.addItems(mCountryList);
                        } else {
                            System.out.println("Country Error:" + countryPageRes.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("getCountryList throwable:" + throwable.toString());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and return at the first failure: zone, mobile, code, then digit-only
        // format for mobile and code. For example "138 0013" passes the emptiness checks but fails
        // the format check and shows mobile_invalid.
        if (v == btnFinish) {
            String mobile = etMobile.getText().toString();
            String sms = etSms.getText().toString();

            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(DestroyAccountActivity.this, R.string.zone_empty);
                return;
            }

            if (TextUtils.isEmpty(mobile)) {
                AppUtil.showToast(DestroyAccountActivity.this, R.string.mobile_empty);
                return;
            }

            if (TextUtils.isEmpty(sms)) {
                AppUtil.showToast(DestroyAccountActivity.this, R.string.captcha_empty);
                return;
            }
            // The pattern accepts only the digits 0 to 9; it would also match an empty string,
            // which is why the emptiness checks come first.
            if (!Pattern.matches("^[0-9]*$", mobile)) {
                AppUtil.showToast(DestroyAccountActivity.this, R.string.mobile_invalid);
                return;
            }
            if (!Pattern.matches("^[0-9]*$", sms)) {
                AppUtil.showToast(DestroyAccountActivity.this, R.string.captcha_invalid);
                return;
            }

            isValidSms(mZoneCode,mobile, sms);
        }else if (v.getId() == R.id.tvZone || v.getId() == R.id.ivZoneSelect) {
            pickCountry();
        }else if (v == btnGetCode) {
            String mobile = etMobile.getText().toString();

            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(DestroyAccountActivity.this, R.string.zone_empty);
                return;
            }

            if (TextUtils.isEmpty(mobile)) {
                AppUtil.showToast(DestroyAccountActivity.this, R.string.mobile_empty);
                return;
            }

            if (!Pattern.matches("^[0-9]*$", mobile)) {
                AppUtil.showToast(DestroyAccountActivity.this, R.string.mobile_invalid);
                return;
            }

            // The countdown starts before the request is sent, so it runs whether or not sending
            // succeeds.
            mCountDownTimerUtils.start();
            sendMobileCode(mZoneCode, mobile);
        }
    }

    /**
     * The result only shows a toast. A thrown error is printed, shows the failure toast, and the
     * countdown keeps running.
     */
    private void sendMobileCode(String zoneCode, String mobile) {
        AuthClient.getInstance().sendMobileCode(zoneCode, mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            AppUtil.showToast(DestroyAccountActivity.this, R.string.captcha_send_success);
                        }else {
                            AppUtil.showToast(DestroyAccountActivity.this, R.string.captcha_send_fail);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" get sms code throwable:" + throwable.toString());
                        AppUtil.showToast(DestroyAccountActivity.this, R.string.captcha_send_fail);
                    }
                });
    }

    // A valid code goes on to logoff when the check answers.
    private boolean isValidSms(String zoneCode, String mobile, String sms) {
        AuthClient.getInstance().isValidSms(zoneCode, mobile, sms)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            // Must be set before logoff is called, because logoff reads this flag
                            // and does nothing while it is false.
                            successValidSms = true;
                            logoff(zoneCode, mobile, sms);
                        }else {
                            successValidSms = false;
                            AppUtil.showToast(DestroyAccountActivity.this, R.string.captcha_invalid);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" Valid Sms code throwable:" + throwable.toString());
                        AppUtil.showToast(DestroyAccountActivity.this, R.string.failed);
                    }
                });
        return successValidSms;
    }

    /**
     * The logoff request goes out only after isValidSms's check has passed. It carries the same
     * zone, mobile and code that were passed to the check.
     */
    private void logoff(String zoneCode, String mobile, String sms) {
        if (successValidSms) {
            AuthClient.getInstance().logoff(zoneCode, mobile, sms)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BasicRes>() {
                        @Override
                        public void accept(BasicRes res) throws Exception {
                            if (res.getStatus()) {
                            AppUtil.showToast(DestroyAccountActivity.this, R.string.successfully);
                                // Success hands the setting back through doFinish; a false status
                                // or an error keeps the screen open with a failure toast.
                                doFinish();
                            }else {

                                AppUtil.showToast(DestroyAccountActivity.this, R.string.failed);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            System.out.println(" Change Mobile throwable:" + throwable.toString());
                            AppUtil.showToast(DestroyAccountActivity.this, R.string.failed);
                        }
                    });
        }
    }

    /**
     * Opens the country picker with the list loaded by initCountry; the chosen country comes back
     * through onActivityResult.
     */
    private void pickCountry() {
        CountryActivity.ShowSelectValue(DestroyAccountActivity.this, mCountryList, getResources().getString(R.string.select_country_code));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4872 is read; its "selected_country" extra updates both the zone code
        // and name, and a null country leaves them unchanged.
        if (resultCode == 4872) {
            Country country = (Country) data.getSerializableExtra("selected_country");
            if (country != null) {
                mZoneCode = country.getCityCode();
                mZoneName = country.getName();
            }
        }
    }

    /**
     * Returns the setting under "User_Setting" with result code 4881, the same number actionStart
     * uses as its request code.
     */
    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("User_Setting", setting);
        setResult(4881, intent);
        finish();
    }

    /**
     * Entry point for callers: passes the current setting and starts for result with request code
     * 4881, so the caller can match the reply sent by doFinish.
     */
    public static void actionStart(Activity activity, Setting setting) {
        Intent intent = new Intent(activity, DestroyAccountActivity.class);
        intent.putExtra("User_Setting", setting);
        activity.startActivityForResult(intent, 4881);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int backId = item.getItemId();

        // The up arrow finishes without setResult, so the caller gets no 4881 result and no
        // setting back.
        if (backId == android.R.id.home) {
            finish();
        }
        return true;
    }
}
