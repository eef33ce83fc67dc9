/*
 * Collects a calling code and a phone number, asks the server to send a login code by SMS, and on
 * success opens LoginWithoutPwdFinishActivity with both values as extras. onCreate starts loading
 * the country list in the background and then fills the zone label from the cached login info or
 * the default code. When the list arrives, its callback refreshes the label through the same
 * setZone path. mZoneCode and mZoneName hold the current selection: setZone and the country picker
 * result write them, and the Next click handler reads the code. Both network requests are tracked
 * in one CompositeDisposable, which is disposed in onDestroy.
 */
package com.obverel.welike.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.baseui.CountryActivity;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.model.LoginInfo;
import com.obverel.welike.model.cache.LoginCache;
import com.obverel.welike.model.sys.Country;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Pattern;

public class LoginWithoutPwdActivity extends AppCompatActivity implements View.OnClickListener{

    private ProgressDialog progressDialog;
    private final String TAG = LoginWithoutPwdActivity.class.getSimpleName();
    private TextView tvZone = null;
    private ImageView ivZoneSelect = null;
    private EditText etLoginName = null;
    private ImageButton iBtnNext = null;

    /**
     * Default selection until cached login info, the loaded country list or the picker replaces
     * it; onClick refuses to continue when the code is empty.
     */
    private String mZoneCode = "86";
    private String mZoneName = "中国";
    /**
     * Null until the country request succeeds; while it is null, setZone(String) shows the bare
     * code, and the picker is handed whatever this holds at click time.
     */
    private List<Country> mCountryList;
    /**
     * Holds the country and SMS requests so that onDestroy can cancel both, which stops their
     * callbacks from reaching this activity's views afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_without_pwd);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_LoginWithoutPassword);

        // initCountry runs before initView, but its result is delivered through observeOn to the
        // main thread, so the callback cannot run until onCreate has returned and tvZone is bound.
        initCountry();
        initView();

        progressDialog = new ProgressDialog(this);
    }

    private void initView() {
        tvZone = (TextView) findViewById(R.id.tvZone);
        ivZoneSelect = (ImageView) findViewById(R.id.ivZoneSelect);
        etLoginName = (EditText) findViewById(R.id.etLoginName);
        iBtnNext = (ImageButton) findViewById(R.id.iBtnNext);
        tvZone.setOnClickListener(this);
        ivZoneSelect.setOnClickListener(this);
        iBtnNext.setOnClickListener(this);

        // The zone from the last cached login takes priority; with no cached login the default
        // code is shown.
        LoginInfo loginInfo = LoginCache.getInstance().get();
        if (loginInfo != null) {
            setZone(loginInfo.getZone());
        }else {
            setZone(mZoneCode);
        }

    }

    public void initCountry() {
        //获取国家列表
        disposables.add(WebClient.getInstance().getCountryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Country>>() {
                    @Override
                    public void accept(PageRes<Country> res) throws Exception {
                        // On success the list becomes available, and setZone re-resolves the
                        // current code against it, e.g. "86" gains its country name from the
                        // matching entry.
                        if (res.getStatus()) {
                            mCountryList = res.getRows();
                            setZone(mZoneCode);
                        } else {
                            System.out.println("Country Error:" + res.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("getCountryList throwable:" + throwable.toString());
                    }

                }));
    }


    @Override
    public void onClick(View v) {
        // The Next button is matched by reference, while the two zone views are matched by id.
        if (v == iBtnNext) {
            String mobile = etLoginName.getText().toString().trim();
            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(this, R.string.zone_empty);
                return;
            }
            if (TextUtils.isEmpty(mobile)) {
                AppUtil.showToast(this, R.string.mobile_empty);
                return;
            }
            // Digits only; the pattern also accepts an empty string, but the empty check above has
            // already returned by then. trim only strips the ends, so "138 0000" is rejected for
            // its inner space.
            if (!Pattern.matches("^[0-9]*$", mobile)) {
                AppUtil.showToast(this, R.string.mobile_invalid);
                return;
            }
            goNext(mZoneCode, mobile);
        }else if(v.getId() == R.id.tvZone || v.getId() == R.id.ivZoneSelect) {
            pickCountry();
        }
    }


    private void goNext(final String zone, final String mobile) {
        // The dialog is shown before the request and dismissed in every outcome: success status,
        // failure status or error.
        progressDialog.show();
        disposables.add(AuthClient.getInstance().sendMobileCode(zone, mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            AppUtil.showToast(LoginWithoutPwdActivity.this, R.string.captcha_send_success);
                            progressDialog.dismiss();
                            // Only a success status moves to the next screen; finish is not
                            // called, so this activity stays on the back stack.
                            goFinish(zone, mobile);
                        } else {
                            progressDialog.dismiss();
                            AppUtil.showToast(LoginWithoutPwdActivity.this, R.string.captcha_send_fail);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" get sms code throwable:" + throwable.toString());
                        progressDialog.dismiss();
                        AppUtil.showToast(LoginWithoutPwdActivity.this, R.string.captcha_send_fail);
                    }

                }));

    }

    private void goFinish(String zone, String mobile) {
        Intent intent = new Intent(this, LoginWithoutPwdFinishActivity.class);
        intent.putExtra("Mobile", mobile);
        intent.putExtra("Zone", zone);
        startActivity(intent);
    }

    private void pickCountry(){
        // Passes the list as it is at this moment, which is still null if the country request has
        // not finished.
        CountryActivity.ShowSelectValue(this, mCountryList, getResources().getString(R.string.select_country_code));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4872 is handled as a country choice; any other result leaves the
        // selection unchanged. The label is rebuilt in the same "(code)name" format that setZone
        // uses.
        if (resultCode == 4872) {
            Country country = (Country) data.getSerializableExtra("selected_country");
            mZoneCode = country.getCityCode();
            mZoneName = country.getName();
            tvZone.setText("("+ mZoneCode + ")" + mZoneName);
        }

    }

    private void setZone(Country country) {
        tvZone.setText("(" + country.getCityCode() + ")" + country.getName());
    }

    /**
     * Matches by calling code. If no entry matches, the fields and the label keep their previous
     * values. If several entries match, the last one wins. Called from onCreate before the country
     * callback can run, so the else branch keeps the given code until the list arrives.
     */
    private void setZone(String zoneCode) {
        if (mCountryList != null) {
            for (Country country : mCountryList) {
                if (country.getCityCode().equals(zoneCode)) {
                    mZoneCode = country.getCityCode();
                    mZoneName = country.getName();
                    tvZone.setText("("+ mZoneCode + ")" + mZoneName);
                }
            }
        }
        else {
            // The known name is kept only when the code is unchanged. A different code, e.g. "1"
            // while mZoneCode is "86", clears the name, so the label reads "(1)" until the list
            // arrives.
            mZoneName = zoneCode.equals(mZoneCode) ? mZoneName : "";
            mZoneCode = zoneCode;
            tvZone.setText("("+ mZoneCode + ")" + mZoneName);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation just finishes the screen; returning true for every item reports all menu
        // items as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
