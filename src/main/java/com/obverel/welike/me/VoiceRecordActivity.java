/*
 * Records an audio clip, uploads it and returns the stored name and length to the caller. The
 * button alternates between starting the recorder and pausing it; starting also runs a one-second
 * Handler tick that counts seconds into timeCount. The finish menu item sets isComp and stops the
 * recorder. The result listener registered in startRecord then uploads the file once, using a
 * token from StorageClient, while a progress dialog shows the percentage. When the upload
 * completes, doFinish packs the path, name, duration and fixed type and zone into a result intent
 * and closes the screen.
 */
package com.obverel.welike.me;

import android.Manifest;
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
import java.text.DecimalFormat;

public class VoiceRecordActivity  extends AppCompatActivity  {

    private String [] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final int PERMISSION_REQ_STAY = 8;
    private static final int PERMISSION_REQ_FORWARD = 16;
    private Button btnExecute;
    private ImageView ivRecord;
    private TextView  tvTime;
    /**
     * Set only by the finish menu item. The result listener uploads only while it is true and then
     * clears it, so one finish produces one upload.
     */
    private boolean isComp;
    boolean isRecording  ;
    ProgressDialog progressDialog;

    /**
     * Seconds counted by the tick since the last start; this value is passed as the clip length on
     * finish.
     */
    int timeCount  ;
    String voice_name ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.voice_add_record);

        isRecording =false;
        ivRecord=(ImageView) findViewById(R.id.ivRecord);
        tvTime=(TextView) findViewById(R.id.tvTime);
        btnExecute=(Button) findViewById(R.id.btnExecute);
        btnExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
            }
        });

        checkPermissions();

    }

    public void execute(){
         // Each press flips isRecording. The second press pauses, and a further press calls
         // startRecord again, which resets the counter to zero.
         if (! isRecording){
             startRecord();
             isRecording=true;
             btnExecute.setText(R.string.pause_record);
         }else{
             stopRecord();
             isRecording=false;
             btnExecute.setText(R.string.re_recording);
         }
    }

    /**停止录音*/
    public void stopRecord(){
        // Removing the tick freezes timeCount at the paused value.
        mHandler.removeCallbacks(runnable);
        RecordManager.getInstance().pause();
    }

    /**开始录音*/
    public void startRecord(){
        // Removing any pending tick first keeps a single one-second chain running; the first
        // increment comes one second after the start.
        mHandler.removeCallbacks(runnable);
        timeCount=0;
        tvTime.setText(FormatMiss(timeCount));
        mHandler.postDelayed(runnable,1000);

        RecordManager.getInstance().start();
        // The listener is set again on every start, replacing the previous one; it ignores results
        // unless the finish item raised isComp.
        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                if (isComp){
                    isComp=false;
                    // Passes the current tick count, so the reported length is the number of
                    // seconds since the last start.
                    uploadAudio(result.getPath() , timeCount);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it posts to the
     * main thread's looper and the tick may update tvTime directly.
     */
    private Handler mHandler=new Handler();     //创建一个handler，进行计时
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            //累计计时器
            timeCount++;
            tvTime.setText(FormatMiss(timeCount));
            // Re-posting itself keeps the tick going until removeCallbacks stops it.
            mHandler.postDelayed(this,1000);
        }
    };

    /**格式化计时器*/
    public static String FormatMiss(int nTime) {
        // Splits the seconds into hours, minutes and seconds and pads each value below 10 with a
        // zero. For 3725: hour 1, minute 125/60 = 2, second 5, giving "01:02:05". Hours of 10 or
        // more print as they are, so 36000 gives "10:00:00".
        String h,m,s;
        int hour,minute;
        hour=nTime/3600;
        if (hour>9){
            h = hour+"";
        }else {
            h = "0"+hour;
        }
        minute=(nTime%3600)/60;
        if (minute>9){
            m = minute+"";
        }else {
            m= "0"+minute;
        }
        int second =nTime%60;
        if (second>9){
            s = second+"";
        }else {
            s= "0"+second;
        }
        return h+":"+m+":"+s;
    }

    /**
     * Shows the dialog, then asks StorageClient for an upload token and starts the upload with its
     * result inside doOnNext. The upload's own callbacks, not the stream, finish the activity or
     * report failure.
     */
    public void uploadAudio(final String  filePath ,  final int time){
        final  File file  =new File(filePath);
        showDialog();
        // subscribeOn puts the token request on the io scheduler. The two error handlers come
        // after observeOn, so closing the dialog and the toast on a failed token request run on
        // the main thread.
        StorageClient.getInstance().getUplodaToken()
                .doOnNext(uploadFileTokenRes -> {
                    QiNiuManager.uploadFile( file ,  uploadFileTokenRes.result, new QiNiuManager.QiNiuUpkloadFile() {
                        @Override
                        public void complete( String key, String name) {
                            voice_name = name;
                            // Stores the length captured when the upload began, so doFinish
                            // reports exactly that value.
                            timeCount =time;
                            dialogClose();
                            doFinish( filePath ,voice_name,timeCount );
                        }

                        @Override
                        public void progress( String key,  double percent) {
                            // The percent pattern multiplies by 100 and drops decimals, so 0.456
                            // is shown as 46%.
                            DecimalFormat df = new DecimalFormat("0%");
                            String percentStr = df.format(percent);
                            setStringProgress(  percentStr);
                        }

                        @Override
                        public void fail( String key ) {
                            System.out.println("fail key :"+key.toString());
                            dialogClose();
                            // A failed upload closes the dialog and shows a toast but leaves the
                            // screen open.
                            ToastUtils.s(VoiceRecordActivity.this, "Upload fail");
                        }
                    });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError( e ->{ dialogClose(); } )
                .doOnError(throwable -> ToastUtils.s(this, "Upload fail"))
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyObserver());
    }


    final void doFinish(String  filePath ,String vname,int time ){
        Intent intent = new Intent();
        intent.putExtra("MEDIA_FILEPath", filePath);
        intent.putExtra("MEDIA_NAME", vname);
        // The length is stored as a String, so the receiver must read MEDIA_TIME with
        // getStringExtra and parse it.
        intent.putExtra("MEDIA_TIME", ""+time);
        intent.putExtra("MEDIA_TYPE", "audio");
        intent.putExtra("MEDIA_ZONE", "qiniu_east");
        // The result code and extras are set before finish so they are delivered to the calling
        // activity.
        setResult(6145, intent);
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
                // isComp is raised before stop so the listener sees it when the recorder reports
                // its file; stopping the tick keeps the length fixed.
                isComp=true;
                mHandler.removeCallbacks(runnable);
                RecordManager.getInstance().stop();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick and the recorder and drops the listener, so no tick or recorder result
        // reaches the views of a destroyed activity.
        mHandler.removeCallbacks(runnable);
        RecordManager.getInstance().stop();
        RecordManager.getInstance().setRecordResultListener(null);
    }



    private void showDialog(){
        // A dialog that is still showing is reused; otherwise a new one is built.
        if(progressDialog==null || progressDialog.isShowing()==false){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    final void setStringProgress(final String progressJsonStr){
        // Receives the percent text from progress and does nothing when no dialog is showing.
        if (progressDialog!=null && progressDialog.isShowing()==true){
            progressDialog.setProgress(progressJsonStr);
        }
    }

    final void  dialogClose(){
        // Does nothing if the dialog is already closed, so the complete, fail and error paths may
        // each call it.
        if (progressDialog!=null && progressDialog.isShowing()==true){
            progressDialog.dismiss();
        }
    }

    private void checkPermissions() {
        // As in VoiceCheckActivity, the three permissions are requested once on start with
        // PERMISSION_REQ_STAY.
        if (!permissionArrayGranted(null)) {
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    private boolean permissionArrayGranted(String[] permissions) {
        if (permissions == null)
            permissions = PERMISSIONS;
        for (String permission : permissions)
            if (!permissionGranted(permission))
                return false;
        return true;
    }

    private boolean permissionGranted(String permission) {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissions(int reqCode) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, reqCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_STAY:
            case PERMISSION_REQ_FORWARD:
                // Reads the live grant state of the returned names; empty arrays from an
                // interrupted request count as granted and show nothing.
                boolean granted = permissionArrayGranted(permissions);
                if (granted && requestCode == PERMISSION_REQ_FORWARD) {
                    AppUtil.showToast(this,R.string.permission_authorized);
                } else if (!granted) {
                    toastNeedPermissions();
                }
                break;
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }
}
