/*
 * Lets the user change the phone number on their account. It opens with a Setting object from the
 * intent, pre-fills the mobile and zone, and loads the country list to resolve the zone's name.
 * The zone can be changed through CountryActivity. The code button checks the inputs, starts a
 * countdown on itself and requests an SMS code. Finish checks the inputs, asks the server to
 * validate the code, and only after a positive answer saves the new number, updates the Setting
 * and returns it with result code 4880. The successValidSms flag links the validation callback to
 * setMobile.
 */
package com.obverel.welike.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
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

import java.util.List;
import java.util.regex.Pattern;

public class ChangeMobileActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tvZone = null;
    private ImageView ivZoneSelect = null;
    private EditText etMobile = null;
    private EditText etSms = null;
    private TextView btnGetCode = null;
    private Button btnFinish = null;

    private List<Country> mCountryList;
    /**
     * The zone code and name default to these values until setZone or a country pick replaces
     * them. onClick sends the code with every request.
     */
    private String mZoneCode = "86";
    private String mZoneName = "中国";
    /**
     * Written only by the validation callback; setMobile sends nothing unless it is true.
     */
    private boolean successValidSms = false;

    /**
     * May be null when the activity was started without the extra; initView and the save callback
     * both check for that.
     */
    Setting setting ;

    SendSmsTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.setting_changemobile);

        // Read before initView, which uses it to pre-fill the fields.
        setting = (Setting) getIntent().getSerializableExtra("User_Setting");

        initView();
        initCountry();
    }

    private void initView() {
        tvZone = (TextView)findViewById(R.id.tvZone);
        ivZoneSelect = (ImageView)findViewById(R.id.ivZoneSelect);
        etMobile = (EditText)findViewById(R.id.etMobile);
        etSms = (EditText)findViewById(R.id.etSms);
        btnGetCode = (TextView)findViewById(R.id.btnGetCode);
        btnFinish = (Button)findViewById(R.id.btnFinish);

        // the countdown needs the button, so it is created once the view is bound
        mCountDownTimerUtils = new SendSmsTimerUtils(btnGetCode, 10000L, 1000L,R.color.darkBlue,R.color.darkGray);

        tvZone.setOnClickListener(this);
        ivZoneSelect.setOnClickListener(this);

        btnFinish.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);

        // initView runs before initCountry, so mCountryList is still null at this point. setZone
        // then keeps the account's zone and shows its name once the list arrives.
        if(setting != null){
            etMobile.setText(setting.mobile);
            setZone(setting.zone);
        }
    }

    public void initCountry(){
        WebClient.getInstance().getCountryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Country>>() {
                    @Override
                    public void accept(PageRes<Country> res) throws Exception {
                        if (res.getStatus()) {
                            mCountryList = res.getRows();
                            System.out.println("Country List:"+ mCountryList.toString());
                            // When no country in the list matches the code, the list branch of
                            // setZone changes nothing, so the text set earlier in initView stays.
                            setZone(mZoneCode);
                        } else {
                            System.out.println("Country Error:"+ res.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("getCountryList throwable:"+ throwable.toString());
                    }
                });
    }


    @Override
    public void onClick(View v) {
        if (v == btnFinish ) {

            final String mobile = etMobile.getText().toString();
            final String sms = etSms.getText().toString();

            // The checks run in order and the first failure shows its toast. The digit pattern
            // rejects any non-digit, so "138 0000" fails on the space. Empty input never reaches
            // the pattern, because the empty checks come first.
            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(this, R.string.zone_empty);
            } else if (TextUtils.isEmpty(mobile)) {
                AppUtil.showToast(this, R.string.mobile_empty);
            } else if (TextUtils.isEmpty(sms)) {
                AppUtil.showToast(this, R.string.captcha_empty);
            } else if (!Pattern.matches("^[0-9]*$", mobile)) {
                AppUtil.showToast(this, R.string.mobile_invalid);
            } else if (!Pattern.matches("^[0-9]*$", sms)) {
                AppUtil.showToast(this, R.string.captcha_invalid);
            } else {
                // The returned flag is not used here; the save is started from the validation
                // callback.
                isValidSms(mZoneCode,mobile,sms);
            }

        }  else  if (v.getId() == R.id.tvZone || v.getId() == R.id.ivZoneSelect ){
            pickCountry();
        }  else  if (v == btnGetCode ){
            final String mobile = etMobile.getText().toString();

            if (TextUtils.isEmpty(mZoneCode)) {
                AppUtil.showToast(this, R.string.zone_empty);
            } else if (TextUtils.isEmpty(mobile)) {
                AppUtil.showToast(this, R.string.mobile_empty);
            } else if (!Pattern.matches("^[0-9]*$", mobile)) {
                AppUtil.showToast(this, R.string.mobile_invalid);
            } else {
                // The countdown starts before the request is sent and keeps running whatever the
                // server answers.
                mCountDownTimerUtils.start();
                sendMobileCode(mZoneCode,mobile);
            }
        }
    }

    // 发送验证码到手机号码
    private void sendMobileCode(String zone, String mobile) {
        AuthClient.getInstance().sendMobileCode(zone, mobile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<BasicRes>() {
                @Override
                public void accept(BasicRes res) throws Exception {
                    // Both outcomes only show a toast; the field values are not touched.
                    if (res.getStatus()) {
                        AppUtil.showToast(ChangeMobileActivity.this, R.string.captcha_send_success);
                    } else {
                        AppUtil.showToast(ChangeMobileActivity.this, R.string.captcha_send_fail);
                    }
                }
            },
            new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    System.out.println(" get sms code throwable:"+ throwable.toString());
                    AppUtil.showToast(ChangeMobileActivity.this, R.string.captcha_send_fail);
                }
            });
    }

    //检查验证码是否正确
    private boolean isValidSms(String zone, String mobile, String sms) {
        AuthClient.getInstance().isValidSms(zone, mobile, sms)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            // Set before calling setMobile, because setMobile does nothing unless
                            // this flag is true.
                            successValidSms = true;
                            setMobile(zone, mobile, sms);
                        } else {
                            successValidSms = false;
                            // A rejected code clears the flag, so no save is made until a later
                            // attempt validates.
                            AppUtil.showToast(ChangeMobileActivity.this, R.string.captcha_invalid);
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" Valid Sms code throwable:"+ throwable.toString());
                        AppUtil.showToast(ChangeMobileActivity.this, R.string.failed);
                    }
                });
        return successValidSms;
    }

    //    保存修改后的手机号
    private void setMobile(String zone, String mobile, String sms) {
        // The zone, mobile and code sent are those validated a moment earlier, passed through from
        // the callback.
        if (successValidSms) {
            AuthClient.getInstance().setMobile(zone, mobile, sms)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BasicRes>() {
                        @Override
                        public void accept(BasicRes res) throws Exception {
                            if (res.getStatus()) {
                                AppUtil.showToast(ChangeMobileActivity.this, R.string.successfully);
                                // The Setting is updated in place so doFinish returns the new
                                // values to the caller.
                                if (setting != null) { setting.zone = zone; setting.mobile = mobile; }
                                doFinish();
                            } else {
                                AppUtil.showToast(ChangeMobileActivity.this, R.string.failed);
                            }
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            System.out.println(" Change Mobile throwable:"+ throwable.toString());
                            AppUtil.showToast(ChangeMobileActivity.this, R.string.failed);
                        }
                    });
        }
    }


    /**
     * Passes the country list loaded by initCountry to CountryActivity for the user to choose
     * from.
     */
    private void pickCountry() {
        CountryActivity.ShowSelectValue(this, mCountryList, getResources().getString(R.string.select_country_code));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4872 is handled. The picked country replaces the code and name
        // together, so the next submit uses the new code.
        if(resultCode == 4872){
            Country country = (Country) data.getSerializableExtra("selected_country");
            if (country != null) {
                mZoneCode = country.getCityCode();
                mZoneName = country.getName();
                tvZone.setText("("+ mZoneCode+")"+mZoneName);
            }
        }
    }

    private void setZone(Country country) {
        tvZone.setText("("+country.getCityCode()+")"+country.getName());
    }
    /**
     * With the list loaded, each entry whose code equals zone sets the code, name and text.
     * Without the list, the name is kept only when zone equals the current code and is blanked
     * otherwise. For example, with the default "86" and zone "86" the name stays, while zone "1"
     * shows "(1)" with no name.
     */
    private void setZone(String zone) {
        if(mCountryList != null){
            for (Country c : mCountryList) {
                if ( c.getCityCode().equals(zone) ) {
                    mZoneCode = c.getCityCode();
                    mZoneName = c.getName();
                    tvZone.setText("("+ mZoneCode+")"+mZoneName);
                }
            }
        }else{
            mZoneName = zone.equals(mZoneCode) ? mZoneName : "";
            mZoneCode = zone;
            tvZone.setText("("+ mZoneCode+")"+mZoneName);
        }
    }

    //返回成功
    private void doFinish() {
        // Sends back the Setting received in the start intent, now holding the new zone and mobile,
        // under the same key, with result code 4880 to match the request code used by actionStart.
        Intent intent = new Intent();
        intent.putExtra("User_Setting", setting);
        setResult(4880, intent);

        finish();
    }

    /**
     * Starts the screen for a result with request code 4880, which doFinish echoes back as its
     * result code.
     */
    public static void actionStart(Activity context, Setting setting) {
        Intent intent = new Intent(context, ChangeMobileActivity.class);
        intent.putExtra("User_Setting", setting);
        context.startActivityForResult(intent, 4880);
    }

    /**
     * Returns true for every item; only the home item closes the screen, with no result set.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
}
