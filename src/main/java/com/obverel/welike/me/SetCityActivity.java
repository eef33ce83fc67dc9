/*
 * Lets the user edit their city. actionStart opens the screen for request 4884 with the current
 * city and coordinates, and the button sends the trimmed city with the unchanged coordinates to
 * AuthClient.saveCity. A successful reply finishes the screen with result code 4884. A failed
 * reply shows the server's message and an error shows the throwable text, both leaving the screen
 * open for another try.
 */
package com.obverel.welike.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 设置所在城市：保存成功后以结果码4884返回，extra "Profile_City"、"Profile_Lng"、"Profile_Lat"（文本）。
 * 经纬度沿用调用方给出的值
 */
public class SetCityActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etCity;
    private Button btnOk;
    /**
     * Taken from the launching intent and sent back unchanged; both are 0 when the extras are
     * absent.
     */
    private double lng, lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_city);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.set_city_title));

        etCity = findViewById(R.id.etCity);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        Intent intent = getIntent();
        String city = intent.getStringExtra("Profile_City");
        // A missing city leaves the field empty instead of showing null.
        if (city != null) {
            etCity.setText(city);
        }
        lng = intent.getDoubleExtra("Profile_Lng", 0);
        lat = intent.getDoubleExtra("Profile_Lat", 0);
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            // Trimmed so that a city of only spaces counts as empty and is not sent.
            String city = etCity.getText().toString().trim();
            if (TextUtils.isEmpty(city)) {
                AppUtil.showToast(this, R.string.set_city_empty);
                return;
            }
            saveCity(city);
        }
    }

    private void saveCity(final String city) {
        // The request runs on the io scheduler and both callbacks run on the main thread, since
        // they show toasts and finish the activity.
        AuthClient.getInstance().saveCity(city, lng, lat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            AppUtil.showToast(SetCityActivity.this, R.string.successfully);
                            Intent intent = new Intent();
                            intent.putExtra("Profile_City", city);
                            // Coordinates go back as text while actionStart passes them as
                            // doubles, so the receiver must read them with getStringExtra; 0 comes
                            // back as "0.0".
                            intent.putExtra("Profile_Lng", String.valueOf(lng));
                            intent.putExtra("Profile_Lat", String.valueOf(lat));
                            // The caller tells success by this code; leaving through the home
                            // arrow keeps the default result and no extras.
                            setResult(4884, intent);
                            finish();
                        } else {
                            AppUtil.showToast(SetCityActivity.this, res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("saveCity throwable:" + throwable.toString());
                        AppUtil.showToast(SetCityActivity.this, throwable.toString());
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * The given activity receives the result in its onActivityResult under request code 4884.
     */
    public static void actionStart(Activity activity, String city, double lng, double lat) {
        Intent intent = new Intent(activity, SetCityActivity.class);
        intent.putExtra("Profile_City", city);
        intent.putExtra("Profile_Lng", lng);
        intent.putExtra("Profile_Lat", lat);
        activity.startActivityForResult(intent, 4884);
    }
}
