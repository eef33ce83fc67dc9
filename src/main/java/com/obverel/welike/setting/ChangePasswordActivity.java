/*
 * Lets a signed-in user change the password: two fields are read, checked for emptiness and
 * minimum length, then sent through AuthClient's changePassword on a background thread. Each eye
 * icon flips its own hide flag and swaps its field between masked and plain text. A successful
 * response opens SettingActivity and closes this screen, while a failed one leaves it open with a
 * toast.
 */
package com.obverel.welike.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The activity is its own click listener for the finish button and both eye icons, so onClick
 * tells them apart by comparing view references.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener  {
    private EditText etCurrentPassword = null;
    private EditText etNewPassword = null;
    private Button btnFinish = null;

    private ImageView ivCurrentEye = null;
    private ImageView ivNewEye = null;

    /**
     * Both flags start true, matching masked fields; each click inverts a flag and its field's
     * transformation together so the two stay in step.
     */
    private boolean hideCurrentPassword = true;
    private boolean hideNewPassword = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // getSupportActionBar is used without a check, so the activity's theme must provide an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.setting_changepassword);
        initView();
    }

    private void initView() {
        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etNewPassword = findViewById(R.id.etNewPassword);

        ivCurrentEye = findViewById(R.id.ivCurrentEye);
        ivNewEye = findViewById(R.id.ivNewEye);

        btnFinish = findViewById(R.id.btnFinish);
        ivCurrentEye.setOnClickListener(this);
        ivNewEye.setOnClickListener(this);

        btnFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure, so only one toast shows per tap:
        // empty current password, then empty new password, then length.
        if (v == (btnFinish)) {
            String currentPass = etCurrentPassword.getText().toString();
            String newPass = etNewPassword.getText().toString();

            if (TextUtils.isEmpty(currentPass)) {
                AppUtil.showToast(ChangePasswordActivity.this, R.string.prompt_current_password);
                return;
            }

            if (TextUtils.isEmpty(newPass)) {
                AppUtil.showToast(ChangePasswordActivity.this, R.string.prompt_new_password);
                return;
            }

            // A new password shorter than five characters is refused: "abcd" (length 4) shows
            // password_invalid, while "abcde" goes on to the request. The current password has no
            // length check.
            if (newPass != null && newPass.length() < 5) {
                AppUtil.showToast(ChangePasswordActivity.this, R.string.password_invalid );
                return;
            }

            changePassword(currentPass, newPass);
        }else if ((v == ivCurrentEye)) {
            if (this.hideCurrentPassword) {
                this.hideCurrentPassword = false;
                // HideReturnsTransformationMethod shows the text as typed; switching back to
                // PasswordTransformationMethod masks it again.
                etCurrentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                this.hideCurrentPassword = true;
                etCurrentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }else if ((v == ivNewEye)) {
            if (this.hideNewPassword) {
                this.hideNewPassword = false;
                etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                this.hideNewPassword = true;
                etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread, where
     * toasts and finishing are allowed. A false status shows the failure toast and keeps the
     * screen open. A thrown error is printed and also shows the failure toast.
     */
    private void changePassword(String currentPass, String newPass) {
        AuthClient.getInstance().changePassword(currentPass, newPass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        Log.i("info", res.toString());
                        if (res.getStatus()) {
                            AppUtil.showToast(ChangePasswordActivity.this, R.string.successfully);
                            doFinish();
                        }else {
                            AppUtil.showToast(ChangePasswordActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" change Password throwable:" + throwable.toString());
                        AppUtil.showToast(ChangePasswordActivity.this, R.string.failed);
                    }
                });
    }

    /**
     * Starts SettingActivity as a new screen and then finishes this one, instead of returning a
     * result to the caller.
     */
    private void doFinish() {
        Intent intent = new Intent(ChangePasswordActivity.this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int backId = item.getItemId();

        // Only the home (up) arrow closes the screen; true is returned for every item, so no item
        // reaches the superclass handler.
        if (backId == android.R.id.home) {
            finish();
        }
        return true;
    }
}
