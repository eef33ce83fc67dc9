/*
 * Records audio with RecordManager and returns the recorded file to the calling activity. The
 * button toggles between startRecord and stopRecord, while a Handler runnable adds one to
 * timeCount each second and shows it through FormatMiss. The finish menu item sets isComp and
 * stops the recorder. The result listener registered in startRecord then calls doFinish with the
 * file path, the name and the counted seconds under result code 4866. Because of isComp, a stop
 * done only by onDestroy returns no result.
 */
package com.obverel.welike.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obverel.welike.R;
import com.obverel.welike.utils.AppUtil;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class PostRecordActivity extends AppCompatActivity {

    private Button btnExecute;

    private long totalFlieSize;

    int timeCount;
    boolean isRecording; //是否录音中
    /**
     * Set by the finish menu item and cleared when the result is handed back, so one press returns
     * at most one result.
     */
    private boolean isComp;
    private ImageView ivRecord;
    private TextView tvTime;

    private String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 1000 ms until removeCallbacks is called, so timeCount follows the
     * elapsed seconds of the current recording.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //每次计时+1
            timeCount++;
            //转换成字符串显示
            tvTime.setText(FormatMiss(timeCount));
            //每隔1000ms再次执行
            mHandler.postDelayed(this, 1000);
        }
    };


    // 并发HashMap
    private ConcurrentHashMap<String, Long> progressSize = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_record);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.voice_add_record);

        isRecording=false;

        ivRecord = findViewById(R.id.ivRecord);
        tvTime = findViewById(R.id.tvTime);
        btnExecute = findViewById(R.id.btnExecute);
        btnExecute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                execute();
            }
        });


        checkPermissions();
    }

    /**
     * 执行开始暂停
     **/
    public void execute() {
        // The second press pauses. A later press calls startRecord again, which resets the counter
        // to zero.
        if (!isRecording) {
            startRecord();
            isRecording=true;
            btnExecute.setText(R.string.pause_record);
        } else {
            stopRecord();
            isRecording=false;
            btnExecute.setText(R.string.re_recording);
        }
    }

    /**
     * 暂停录音
     **/
    public void stopRecord() {
        // Only the timer stops and the recorder pauses. timeCount keeps its value, and doFinish
        // reports that value if finish is pressed while paused.
        mHandler.removeCallbacks(runnable);
        RecordManager.getInstance().pause();
    }

    /**
     * 开始录音
     **/
    public void startRecord() {
        // Removing any pending tick first keeps a restart from running two timer chains at once.
        mHandler.removeCallbacks(runnable);
        timeCount = 0;
        tvTime.setText(FormatMiss(timeCount));
        mHandler.postDelayed(runnable, 1000);

        RecordManager.getInstance().start();
        // The listener acts only when isComp is set, so files from stops not started by the finish
        // item are ignored.
        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {

                if(isComp) {
                    isComp=false;
                    doFinish(result.getPath(),result.getName(),timeCount);
                }
            }
        });
    }

    /**
     * 传入秒，格式化成 00:00:00
     *
     * @param miss 秒
     * @return
     */
    public static String FormatMiss(int miss) {
        // Example: 3725 seconds gives 3725/3600 = 1 hour with 125 left over, then 125/60 = 2
        // minutes and 125%60 = 5 seconds, so 01:02:05. Parts below 10 get a leading zero, and
        // hours above 99 print all their digits.
        String hh = miss / 3600 > 9 ? miss / 3600 + "" : "0" + miss / 3600;
        String mm = (miss % 3600) / 60 > 9 ? (miss % 3600) / 60 + "" : "0"
                + (miss % 3600) / 60;
        String ss = (miss % 3600) % 60 > 9 ? (miss % 3600) % 60 + "" : "0"
                + (miss % 3600) % 60;
        return hh + ":" + mm + ":" + ss;
    }

    /**
     * @param resultUrl 录音文件路径
     * @param name 录音文件名
     * @param timeCount 录音秒数
     */
    private void doFinish(String resultUrl,String name, int timeCount) {
        Intent i = new Intent();
        i.putExtra("VOICE_NAME", name);
        // The seconds are passed as a string, so the caller must read this extra as a String.
        i.putExtra("VOICE_TIME", timeCount+"");
        i.putExtra("VOICE_FILEURL", resultUrl);
        setResult(4866, i);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_finish:
                // The file comes back through the RecordResultListener set in startRecord, not
                // here.
                isComp=true;
                RecordManager.getInstance().stop();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the recorder and removes the runnable, so the timer no longer reposts itself or
        // writes to tvTime after the screen is gone.
        RecordManager.getInstance().stop();
        mHandler.removeCallbacks(runnable);
    }

    public static void actionStart(Context context) {
        // context must be an Activity or the cast throws; the result comes back with request code
        // 4866.
        Intent intent = new Intent(context, PostRecordActivity.class);
        ((Activity) context).startActivityForResult(intent, 4866);
    }

    private static final int PERMISSION_REQ_STAY = 0x00000008;
    private static final int PERMISSION_REQ_FORWARD = 0x00000010;
    private void checkPermissions() {
        if (!permissionArrayGranted(null)) {
            //没有权限请求权限
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    /**
     * A null argument means this class's own list. It returns false at the first permission not
     * granted.
     */
    private boolean permissionArrayGranted(String[] permissions) {
        if (permissions == null) {
            permissions = PERMISSIONS;
        }
        for (String permission: permissions) {
            if (!permissionGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The granted state is read again from the system for the callback's permissions. Any
        // missing one shows the need-permissions toast.
        switch (requestCode) {
            case PERMISSION_REQ_STAY:
            case PERMISSION_REQ_FORWARD:
                boolean flag = permissionArrayGranted(permissions);
                if (flag && requestCode==PERMISSION_REQ_FORWARD) {

                    AppUtil.showToast(this, R.string.permission_authorized);
                } else if (!flag) {
                    toastNeedPermissions();
                }
                break;
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }

}
