/*
 * Records a voice clip through RecordManager and shows the elapsed time with a one-second Handler
 * tick. The main button toggles between starting and pausing a recording. The finish menu item
 * stops the recorder, and the result listener then uploads the file through QiNiuManager with a
 * token from StorageClient. UploadFileCallback reports progress and completion back here.
 * saveVoice then stores the uploaded name and duration through UserData and returns both to the
 * caller with code 4886. The recording and storage permissions are checked on create.
 */
package com.obverel.welike.me;

import android.Manifest;
import android.app.Activity;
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

import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.QiNiuManager;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class SelfVoiceActivity extends AppCompatActivity {
    /**
     * Set only by the finish action and cleared by the result listener, so one stop triggers one
     * upload; the stop in onDestroy leaves it false, so no upload starts.
     */
    private boolean isComp;
    private ImageView ivRecord;
    private TextView tvTime;
    private Button btnExecute;
    /**
     * Seconds counted by the tick since the last start; this value is reported as the clip's
     * duration.
     */
    int timeCount;
    ProgressDialog progressDialog;
    String voice_name;
    boolean isRecording;
    /**
     * The default set checked by permissionArrayGranted and requested by requestPermissions.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final int PERMISSION_REQ_STAY = 8;
    /**
     * Both codes are accepted in onRequestPermissionsResult, but only a grant under this one shows
     * the "authorized" toast.
     */
    private static final int PERMISSION_REQ_FORWARD = PERMISSION_REQ_STAY << 1; // 16

    /**
     * The Handler is created with the activity on the main thread, so the tick runs there and can
     * update tvTime.
     */
    private Handler mHandler = new Handler();
    /**
     * Each run adds one second and reposts itself. startRecord posts it a second after the start,
     * so timeCount counts the seconds recorded.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //每秒执行一次,毫秒值1000可修改
            timeCount++;
            tvTime.setText(FormatMiss(timeCount));
            mHandler.postDelayed(this, 1000);
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_voice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_voice);

        isRecording=false;
        ivRecord=findViewById(R.id.ivRecord);
        tvTime=findViewById(R.id.tvTime);
        btnExecute=findViewById(R.id.btnExecute);
        btnExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });

        checkPermissions();
    }

    public void execute()
    {
        // isRecording tracks which half of the toggle runs next, and the button label changes to
        // match.
        if(!isRecording)
        {
            startRecord();
            isRecording=true;
            btnExecute.setText(R.string.pause_record);
        }
        else
        {
            stopRecord();
            isRecording=false;
            btnExecute.setText(R.string.re_recording);
        }
    }

    public void stopRecord()
    {
        // Removing the tick freezes timeCount, so it keeps the length of the take just paused.
        mHandler.removeCallbacks(runnable);
        RecordManager.getInstance().pause();
    }

    public void startRecord()
    {
        // Pending ticks are removed before the reset, so a restart never leaves two tick chains
        // running.
        mHandler.removeCallbacks(runnable);
        timeCount=0;
        mHandler.postDelayed( runnable, 1000 );

        RecordManager.getInstance().start();

        // The listener is installed again on every start; it receives the file once the recorder
        // stops.
        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {

                if(isComp) {
                    isComp=false;
                    uploadAudio(result.getPath(), timeCount);
                }
            }
        });
    }

    /**
     * Formats seconds as zero-padded hh:mm:ss. For example, 3725 gives 3725/3600 = 1 hour,
     * (3725%3600)/60 = 2 minutes and 3725%60 = 5 seconds, so "01:02:05". Hours above 99 simply
     * print more digits.
     */
    public static String FormatMiss(int seconds)
    {
        String hour = (seconds/3600)>9?(seconds/3600)+"":"0"+(seconds/3600);
        String miniute =((seconds%3600)/60)>9?((seconds%3600)/60)+"":"0"+((seconds%3600)/60);
        String second =(seconds%60)>9?(seconds%60)+"":"0"+(seconds%60);
        return hour+":"+miniute+":"+second;
    }

    public void saveVoice(String w3linkVoiceName,int timecount,String region)
    {
        // Only onSuccess closes the screen, using the name the server returns; the failure paths
        // only show a toast and leave the screen open.
        UserData.saveVoiceV2(w3linkVoiceName,String.valueOf(timecount), region, new UserData.SaveVoiceCallBack() {

            @Override
            public void  onSuccess(String voice_name,String msg)
            {
                AppUtil.showToast(SelfVoiceActivity.this, msg);
                doFinish(voice_name,timecount);
            }

            @Override
            public void onFail(String err)
            {
                AppUtil.showToast(SelfVoiceActivity.this, err);
            }

            @Override
            public void onThrowable(String t)
            {
                AppUtil.showToast(SelfVoiceActivity.this, t);
            }
        });
    }

    private void doFinish(String voice_name,int timeCount)
    {
        Intent intent = new Intent();
        intent.putExtra("Profile_Voice_Name", voice_name);
        // The duration is sent as a string extra, and the result code matches actionStart's
        // request code.
        intent.putExtra("Profile_Voice_Time",""+timeCount);
        setResult(4886, intent);
        finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                break;
            }
            case R.id.action_finish:
            {
                // The flag must be set before stop(), so the result listener knows this stop
                // should upload the file.
                isComp=true;
                RecordManager.getInstance().stop();
                break;

            }
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tick is removed so no further callback touches the views after the activity is gone.
        mHandler.removeCallbacks(runnable);
        RecordManager.getInstance().stop();
    }

    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, SelfVoiceActivity.class);
        activity.startActivityForResult(intent, 4886);
    }

    public void uploadAudio(String path,int timeCount)
    {
        File file = new File(path);

        // The dialog is shown before the token request, so progress updates from the upload have a
        // showing dialog to write to.
        showDialog();
        // The upload starts inside doOnNext, which runs on the io scheduler with the token
        // returned in the result field. Progress and completion are then handled by
        // UploadFileCallback; a failed token request is reported on the main thread.
        StorageClient.getInstance().getUplodaToken()
                .doOnNext(uploadFileTokenRes -> QiNiuManager.uploadFile(file, uploadFileTokenRes.result, new UploadFileCallback(this,timeCount)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> dialogClose())
                .doOnError(throwable -> ToastUtils.s(SelfVoiceActivity.this,"语音上传失败"))
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyObserver());
    }

    private void showDialog() {
        // A new dialog is created only when none is showing; otherwise the one already on screen
        // is reused.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(SelfVoiceActivity.this);
        }
        progressDialog.show();
    }

    final void setStringProgress(String prog) {
        // Progress is dropped while no dialog is showing.
        if (progressDialog == null || !progressDialog.isShowing()) return;
        progressDialog.setProgress(prog);
    }

    final void dialogClose() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void checkPermissions()
    {
        boolean granted = permissionArrayGranted(null);
        if (!granted) {
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    private boolean permissionArrayGranted(String[] PERMISSIONS) {
        // A null argument falls back to the field list, because the parameter hides the field of
        // the same name.
        PERMISSIONS = PERMISSIONS == null ? this.PERMISSIONS : PERMISSIONS;
        for (String p : PERMISSIONS) {
            if (!permissionGranted(p))
                return false;
        }
        return true;
    }

    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int flag) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, flag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != PERMISSION_REQ_FORWARD && requestCode != PERMISSION_REQ_STAY)
            return;

        // This checks the current grant state of the returned permissions rather than
        // grantResults; an empty array counts as granted, so no toast is shown.
        boolean granted = permissionArrayGranted(permissions);
        if (granted && requestCode == PERMISSION_REQ_FORWARD) {
            AppUtil.showToast(this, R.string.permission_authorized);
        } else if (!granted) {
            toastNeedPermissions();
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }
}
