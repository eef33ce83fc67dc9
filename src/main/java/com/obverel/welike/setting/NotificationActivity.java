/*
 * Edits three notification switches, for messages, sound and shake, on the user's Setting received
 * through the "User_Setting" extra. Each toggle sends its new value to AuthClient at once on a
 * background thread and, when the server answers with a true status, copies it into the local
 * Setting. The OK button returns that Setting to the caller with result code 4873, so the caller
 * sees only values the server accepted.
 */
package com.obverel.welike.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.model.Setting;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class NotificationActivity extends AppCompatActivity {
    private Switch switchAcceptmsg;
    private Switch switchAcceptsound;
    private Switch switchAcceptshake;
    private Button btnOk;

    /**
     * Shared by all three save callbacks; each writes only its own field, and doFinish sends the
     * whole object back.
     */
    Setting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.setting_title);
        setting = (Setting) getIntent().getSerializableExtra("User_Setting");
        initView();
    }

    private void initView() {
        switchAcceptmsg = findViewById(R.id.switchAcceptmsg);
        switchAcceptsound = findViewById(R.id.switchAcceptsound);
        switchAcceptshake = findViewById(R.id.switchAcceptshake);
        btnOk = findViewById(R.id.btnOk);

        // The switches are set from the setting before any listener is attached, so this initial
        // state is not sent to the server.
        if (setting != null) {
            switchAcceptmsg.setChecked(setting.acceptmsg);
            switchAcceptsound.setChecked(setting.acceptsound);
            switchAcceptshake.setChecked(setting.acceptshake);
        }

        // Every change fires its own request; quick toggling sends one request per change, each on
        // the io scheduler, and their responses are handled as they arrive.
        switchAcceptmsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAcceptmsg(isChecked);
            }
        });

        switchAcceptsound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAcceptsound(isChecked);
            }
        });

        switchAcceptshake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAcceptshake(isChecked);
            }
        });

        // OK is the only path that returns the updated setting to the caller.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinish();
            }
        }) ;
    }

    private void saveAcceptmsg(boolean accept) {
        AuthClient.getInstance().acceptmsg(accept)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        Log.i("info", res.toString());
                        // On a false status the switch keeps its new position while the setting
                        // keeps the old value, and a failure toast is shown; on an error only a
                        // console line is printed, with no toast.
                        if (res.getStatus()) {
                            setting.acceptmsg = accept;
                        }else {
                            AppUtil.showToast(NotificationActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" save accept msg throwable:" + throwable.toString());
                    }
                });
    }

    private void saveAcceptsound(boolean accept) {
        AuthClient.getInstance().acceptsound(accept)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        Log.i("info", res.toString());
                        // Same handling as the message switch, applied to the sound field.
                        if (res.getStatus()) {
                            setting.acceptsound = accept;
                        }else {
                            AppUtil.showToast(NotificationActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" save accept sound throwable:" + throwable.toString());
                    }
                });
    }

    private void saveAcceptshake(boolean accept) {
        AuthClient.getInstance().acceptshake(accept)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        Log.i("info", res.toString());
                        // Same handling as the message switch, applied to the shake field.
                        if (res.getStatus()) {
                            setting.acceptshake = accept;
                        }else {
                            AppUtil.showToast(NotificationActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" save accept shake throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * Result code 4873 matches actionStart's request code, letting the caller recognise this
     * reply.
     */
    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("User_Setting", setting);
        setResult(4873, intent);
        finish();
    }

    /**
     * Starts the screen for result with request code 4873 and the caller's current setting.
     */
    public static void actionStart(Activity activity, Setting setting) {
        Intent intent = new Intent(activity, NotificationActivity.class);
        intent.putExtra("User_Setting", setting);
        activity.startActivityForResult(intent, 4873);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int backId = item.getItemId();

        // Finishes without setResult, so values already accepted by the server are not reported
        // back through this path.
        if (backId == android.R.id.home) {
            finish();
        }
        return true;
    }
}
