/*
 * Splash screen that shows a first-launch dialog when none has been accepted yet, then waits two
 * seconds and opens either the login screen or the main screen based on the cached login.
 * Accepting the dialog stores a flag so that later launches skip it, and declining it closes the
 * screen.
 */
package com.obverel.welike;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.dialog.FirstDialog;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.utils.SPUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initFirstStart();
    }

    private void initFirstStart() {
        int firstStart = SPUtil.getInstance(this).getFirst();
        // A value of 0 means the dialog was never accepted; any other value skips straight to the
        // delayed start.
        if (firstStart==0){
            FirstDialog firstDialog = new FirstDialog(this);
            firstDialog.setOnCompleteListener(new FirstDialog.OnCompleteListener() {
                @Override
                public void onComplete(int complete) {
                    // Only a result of 1 counts as accepted and saves the flag; any other result
                    // finishes the activity without opening another screen.
                    if (complete == 1) {
                        SPUtil.getInstance(WelcomeActivity.this).saveFirst(1);
                        startActivity();
                    } else {
                        finish();
                    }
                }
            });
            firstDialog.show();
        }else {
            startActivity();
        }
    }


    private void startActivity() {

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, and cancelling the timer here ends that
                // thread after this single run.
                timer.cancel();
                UserAuthCache cache = UserAuthCache.getInstance();
                UserAuth old = cache.getUserAuth();
                // A missing or logged-out cached auth sends the user to login, and the return
                // keeps goMain from also running.
                if (old == null || !old.isLogin()) {
                    goLogin();
                    return;
                }
                goMain();
            }
        };
        timer.schedule(task, 2000);

    }

    public void goMain() {
        Intent goMainActivity = new Intent(this, MainActivity.class);
        startActivity(goMainActivity);
        finish();
    }

    public void goLogin() {
        Intent goLoginActivity = new Intent(this, LoginActivity.class);
        startActivity(goLoginActivity);
        finish();
    }
}
