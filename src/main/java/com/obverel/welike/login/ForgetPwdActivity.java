/*
 * Starts password recovery by collecting a country calling code and a mobile number, then asking
 * the server to text a verification code. onCreate starts the country list fetch, binds the views
 * and prefills the number and zone from the cached login; the zone defaults to 86. mZoneCode and
 * mZoneName hold the zone, shown as "(code)name". The cached login, the arriving list and the
 * country picker each update them. When the number passes its checks, a progress dialog covers the
 * request, and on success ForgetPwdFinishActivity opens with the zone and number while this screen
 * stays on the back stack.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener{
    private final String TAG = ForgetPwdActivity.class.getSimpleName();
    private TextView tvZone = null;
    private ImageView ivZoneSelect = null;
    private EditText etLoginName = null;
    private ImageButton iBtnNext = null;

    /**
     * Null until getCountryList succeeds. setZone uses it to turn a code into a name, and
     * pickCountry passes it to the picker as it is.
     */
    private List<Country> mCountryList;
    /**
     * Default code and name, used when no cached login exists and kept until the list or the
     * picker supplies others.
     */
    private String mZoneCode = "86";
    private String mZoneName = "中国";

    private ProgressDialog progressDialog;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_ForgetPassword);
        // The fetch starts before the views are bound. Its result is observed on the main thread,
        // which is busy in onCreate, so it arrives only after tvZone exists.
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
        LoginInfo local = LoginCache.getInstance().get();
        if(local != null){
            etLoginName.setText(local.getLoginName());
            setZone(local.getZone());
        }else{
            setZone(mZoneCode);
        }
    }

    public void initCountry() {
        mDisposables.add(WebClient.getInstance().getCountryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Country>>() {
                               @Override
                               public void accept(PageRes<Country> res) throws Exception {
                                   if (res.getStatus()) {
                                       // Re-applying the current zone now that names are known
                                       // fills in the name left blank by the no-list branch of
                                       // setZone.
                                       mCountryList = res.getRows();
                                       setZone(mZoneCode);
                                   } else {
                                       System.out.println("Country Error:" + res.getMessage().toString());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                System.out.println("getCountryList throwable:" + throwable.toString());
                            }
                        }));
    }

    @Override
    public void onClick(View view) {
        if (view == iBtnNext) {
            String loginName = etLoginName.getText().toString().trim();
            // TextUtils.isEmpty covers a null code as well as an empty one.
            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(this, R.string.zone_empty);
                return;
            }

            if (TextUtils.isEmpty(loginName)) {
                AppUtil.showToast(this, R.string.mobile_empty);
                return;
            }

            // Only digits are allowed. trim removes outer spaces, but "138 0000" still fails
            // because of its inner space. Empty input was already rejected above.
            if (!Pattern.matches("^[0-9]*$", loginName)) {
                AppUtil.showToast(this, R.string.mobile_invalid);
                return;
            }

            goNext(mZoneCode, loginName);
        } else if (view.getId() == R.id.tvZone ||
                view.getId() == R.id.ivZoneSelect) {
            pickCountry();
        }
    }

    private void goNext(final String zone, final String mobile) {
        // The dialog is dismissed on success, on a false status and on error alike.
        progressDialog.show();

        mDisposables.add(AuthClient.getInstance().sendMobileCode(zone, mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                               @Override
                               public void accept(BasicRes res) throws Exception {
                                   if (res.getStatus()) {
                                       AppUtil.showToast(ForgetPwdActivity.this, R.string.captcha_send_success);
                                       progressDialog.dismiss();
                                       goFinish(zone, mobile);
                                   }else{
                                       progressDialog.dismiss();
                                       AppUtil.showToast(ForgetPwdActivity.this, R.string.captcha_send_fail);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                progressDialog.dismiss();
                                AppUtil.showToast(ForgetPwdActivity.this, R.string.captcha_send_fail);
                                System.out.println(" get sms code throwable:" + throwable.toString());
                            }

                        }));
    }

    private void goFinish(final String zone, final String mobile) {
        Intent intent = new Intent(this, ForgetPwdFinishActivity.class);
        intent.putExtra("Mobile",  mobile);
        intent.putExtra("Zone",  zone);
        startActivity(intent);
    }

    private void pickCountry() {
        // The list may still be null here if the fetch has not succeeded yet.
        CountryActivity.ShowSelectValue(this, mCountryList, getResources().getString(R.string.select_country_code));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Result code returned by the country picker
        if (resultCode == 4872) {
            // The picker returns the chosen Country as a Serializable extra. Both code and name
            // are replaced directly, without consulting mCountryList.
            Country country = (Country) data.getSerializableExtra("selected_country");
            mZoneCode = country.getCityCode();
            mZoneName = country.getName();
            tvZone.setText("(" + mZoneCode + ")" + mZoneName);
        }
    }

    private void setZone(Country country) {
        tvZone.setText("(" + country.getCityCode() + ")" + country.getName());
    }

    private void setZone(String zone) {
        // Each country whose code equals zone is applied in turn, so the last match wins. A code
        // with no match leaves the current code, name and label untouched.
        if (mCountryList != null) {
            for (Country country : mCountryList) {
                if (country.getCityCode().equals(zone)) {
                    mZoneCode = country.getCityCode();
                    mZoneName = country.getName();
                    tvZone.setText("(" + mZoneCode + ")" + mZoneName);
                }
            }
        }else {
            // Without a list, the given zone is kept and its name shown once the list arrives.
            mZoneName = zone.equals(mZoneCode) ? mZoneName : "";
            // Example: a cached zone "1" with no list yet gives an empty name and the label "(1)".
            // When the list arrives, setZone("1") adds that country's name. The default "86" keeps
            // its preset name.
            mZoneCode = zone;
            tvZone.setText("(" + mZoneCode + ")" + mZoneName);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the list fetch and the code request so their callbacks do not reach this
        // finished activity's views or dialog.
        mDisposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Every item is consumed by returning true; only the Up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

}
