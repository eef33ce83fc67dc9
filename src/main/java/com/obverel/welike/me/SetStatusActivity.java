/*
 * Lets the user choose an online status of 1, 2 or 3 with a radio group and save it. actionStart
 * opens the screen for a result with the current value, and onCreate checks the matching button.
 * OK maps the checked button back to its number, and setOnline sends that number through
 * AuthClient off the main thread. On a true status it writes the value into the cached Setting,
 * returns result code 4885 with "Setting_Online" and finishes. A false status or an error only
 * shows the failed toast and keeps the screen open.
 */
package com.obverel.welike.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.cache.SettingCache;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 设置在线状态：1答疑，2聊天，3勿扰；保存成功后以结果码4885返回，extra "Setting_Online"
 */
public class SetStatusActivity extends AppCompatActivity implements View.OnClickListener {
    private RadioGroup rgStatus;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_status);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.set_status_title));

        rgStatus = findViewById(R.id.rgStatus);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        // A missing extra falls back to 3, which checks the third button; a value outside 1 to 3
        // checks no button at all.
        int online = getIntent().getIntExtra("Setting_Online", 3);
        if (online == 1) {
            rgStatus.check(R.id.rbQa);
        } else if (online == 2) {
            rgStatus.check(R.id.rbChat);
        } else if (online == 3) {
            rgStatus.check(R.id.rbNotdisturb);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            // With no button checked this returns -1, none of the branches match, and pressing OK
            // sends nothing.
            int checked = rgStatus.getCheckedRadioButtonId();
            if (checked == R.id.rbQa) {
                setOnline(1);
            } else if (checked == R.id.rbChat) {
                setOnline(2);
            } else if (checked == R.id.rbNotdisturb) {
                setOnline(3);
            }
        }
    }

    private void setOnline(final int online) {
        AuthClient.getInstance().online(online)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            AppUtil.showToast(SetStatusActivity.this, R.string.successfully);
                            // The cached setting is what the Me tab shows next time.
                            Setting setting = SettingCache.getInstance().getSetting();
                            // The cache may hold no setting yet; in that case only the result
                            // intent carries the new value.
                            if (setting != null) {
                                // The cached object is changed in place and then stored again
                                // through setSetting, so any save step in setSetting also runs.
                                setting.online = online;
                                SettingCache.getInstance().setSetting(setting);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("Setting_Online", online);
                            // 4885 is both the request code that actionStart uses and the result
                            // code set here.
                            setResult(4885, intent);
                            finish();
                        } else {
                            AppUtil.showToast(SetStatusActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("setOnline throwable:" + throwable.toString());
                        AppUtil.showToast(SetStatusActivity.this, R.string.failed);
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
     * Starting through startActivityForResult with the calling Activity is what makes this
     * screen's setResult reach that Activity's onActivityResult.
     */
    public static void actionStart(Activity activity, int online) {
        Intent intent = new Intent(activity, SetStatusActivity.class);
        intent.putExtra("Setting_Online", online);
        activity.startActivityForResult(intent, 4885);
    }
}
