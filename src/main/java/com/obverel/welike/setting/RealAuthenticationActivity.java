/*
 * Lets the user view and submit a real-name identity record. On create it fetches the stored
 * record and prefills the name and ID fields, and the finish button checks both fields before
 * sending them to the server. Both network calls run on an IO thread and deliver their results on
 * the main thread, so their callbacks can write to the views directly. A successful save returns
 * to the settings screen and closes this one.
 */
package com.obverel.welike.setting;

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
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.model.profile.UserReal;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RealAuthenticationActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Last record returned by the server; null until a fetch succeeds with a non-null result.
     */
    private UserReal real;
    private EditText etYourName = null;
    private EditText etYourIDCard = null;
    private Button   btnFinish = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_authentication);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.setting_real_authentication);
        // Views must be bound before the fetch starts, because its callback writes into the two
        // fields.
        initView();
        getUserReal();
    }

    private void initView() {
        etYourName = findViewById(R.id.etYourName);
        etYourIDCard = findViewById(R.id.etYourIDCard);
        btnFinish = findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnFinish) {
            String strName = etYourName.getText().toString();
            String strID = etYourIDCard.getText().toString();
            // TextUtils.isEmpty only rejects an empty string, so a name or ID made only of spaces
            // passes and is sent as typed.
            if (TextUtils.isEmpty(strName)) {
                AppUtil.showToast(this, R.string.real_prompt_yourname);
                return;
            }
            if (TextUtils.isEmpty(strID)) {
                AppUtil.showToast(this, R.string.real_prompt_yourid);
                return;
            }
            // The first argument is a fixed record-type string passed unchanged to the client.
            saveUserReal("Idcard", strName, strID);
        }
    }

    private void getUserReal() {
        AuthClient.getInstance().getUserReal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<UserReal>>() {
                    @Override
                    public void accept(CommonRes<UserReal> commonRes) throws Exception {
                        // A true status with a null result leaves the fields as they are; a false
                        // status only shows a failure toast.
                        if (commonRes.getStatus()) {
                            real = commonRes.getResult();
                            if (real != null)
                            {
                                etYourName.setText(real.realname);
                                etYourIDCard.setText(real.idcard);
                            }
                        } else {
                            AppUtil.showToast(RealAuthenticationActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" get User Real throwable:" + throwable.toString());
                    }
                });
    }

    private void saveUserReal(String type, String name, String id) {
        AuthClient.getInstance().saveUserReal(type, name, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes commonRes) throws Exception {
                        // Only a true status closes the screen; a false status or an error keeps
                        // the typed values so the user can submit again.
                        if (commonRes.getStatus()) {
                            AppUtil.showToast(RealAuthenticationActivity.this, R.string.successfully);
                            // After a successful save this brings SettingActivity to the top,
                            // reusing an existing one, then closes this screen.
                            doFinish();
                        } else {
                            AppUtil.showToast(RealAuthenticationActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" change Password throwable:" + throwable.toString());
                        AppUtil.showToast(RealAuthenticationActivity.this, R.string.failed);
                    }
                });
    }

    private void doFinish()
    {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
