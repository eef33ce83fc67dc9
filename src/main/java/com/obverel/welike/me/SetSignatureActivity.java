/*
 * Lets the user edit a personal signature and save it to the server. onCreate fills the text field
 * from the caller's "Profile_Signature" extra. Pressing OK trims the text and passes it to
 * saveSignature, which calls AuthClient on an IO thread and handles the reply on the main thread.
 * Only a reply whose status is true returns result code 4883 with the new text and closes the
 * screen. A false status or a thrown error shows a toast and leaves the screen open for another
 * try.
 */
package com.obverel.welike.me;

import android.content.Intent;
import android.os.Bundle;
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
 * 设置个性签名：extra "Profile_Signature"为原签名；保存成功后以结果码4883返回新签名
 */
public class SetSignatureActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etSignature;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_signature);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.set_signature_title));

        etSignature = findViewById(R.id.etSignature);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        // A missing extra leaves the field empty instead of showing "null".
        String signature = getIntent().getStringExtra("Profile_Signature");
        if (signature != null) {
            etSignature.setText(signature);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            // Because of the trim, a signature of only spaces is sent as an empty string; nothing
            // else is checked before the request.
            saveSignature(etSignature.getText().toString().trim());
        }
    }

    private void saveSignature(final String signature) {
        AuthClient.getInstance().saveSignature(signature)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            AppUtil.showToast(SetSignatureActivity.this, R.string.successfully);
                            Intent intent = new Intent();
                            // The extra carries the exact text that was sent and accepted, so the
                            // caller gets the new value without asking the server again.
                            intent.putExtra("Profile_Signature", signature);
                            setResult(4883, intent);
                            finish();
                        } else {
                            AppUtil.showToast(SetSignatureActivity.this, res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("saveSignature throwable:" + throwable.toString());
                        // getLocalizedMessage can be null for an exception thrown without a
                        // message; toString still gives at least the class name, so the toast is
                        // never blank.
                        String msg = throwable.getLocalizedMessage();
                        AppUtil.showToast(SetSignatureActivity.this, msg != null ? msg : throwable.toString());
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the up arrow never calls setResult, so the caller gets RESULT_CANCELED
            // and no extra.
            finish();
        }
        return true;
    }
}
