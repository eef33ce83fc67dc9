/*
 * Shows a recording panel that starts recording audio as soon as it is created and reports the
 * file, its length in seconds and the chat state to a listener. A handler runnable checks elapsed
 * time once a second and stops recording at MAX_TIME, and the complete button stops it early.
 * Stopping triggers RecordManager's result callback, which hands over the file and dismisses.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.chats.model.ChatState;
import com.zlw.main.recorderlib.RecordManager;

import java.io.File;

/**
 * 录音界面
 **/

public class RecorderDialog extends Dialog {
    protected Context mContext;
    private ImageView imageView;
    private TextView tvComp;
    /**
     * Maximum recording length in milliseconds, 60 seconds.
     */
    private static final int MAX_TIME = 60000;
    private Handler mHandler = new Handler();
    /**
     * time is the start timestamp; newtime holds elapsed milliseconds, updated on each tick and
     * again when recording stops.
     */
    private long time;
    private long newtime;
    private ChatState mChatState;
    private AudioRecordListener audioRecordListener;

    public void setAudioRecordLis(AudioRecordListener audioRecordLis) {
        this.audioRecordListener = audioRecordLis;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Ticks every 1000 ms, so the stop can land up to about a second after the limit is
            // reached.
            newtime = System.currentTimeMillis() - time;
            if (newtime >= MAX_TIME) {
                // 达到最长时长，停止录音
                mHandler.removeCallbacks(this);
                RecordManager.getInstance().stop();
                newtime = System.currentTimeMillis() - time;
                return; //结束
            }
            mHandler.postDelayed(this, 1000); //每秒执行
        }
    };

    public RecorderDialog(Context context) {
        super(context);
        mContext = context;
    }

    public void setChatState(ChatState mChatState) {
        this.mChatState = mChatState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_speek_voice);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        imageView = findViewById(R.id.voice_iv);
        Glide.with(mContext).load(R.drawable.ic_homework_popupwindow_voice).into(imageView);
        tvComp = findViewById(R.id.tv_comp);
        tvComp.setOnClickListener(view -> {
            mHandler.removeCallbacks(runnable);
            RecordManager.getInstance().stop();
            newtime = System.currentTimeMillis() - time;
        });
        // The start timestamp is taken just before recording begins so elapsed time tracks the
        // recording.
        time = System.currentTimeMillis();
        RecordManager.getInstance().start();
        mHandler.postDelayed(runnable, 1000);
        // Integer division truncates, so 59800 ms is reported as 59 seconds; a result that arrives
        // after dismiss has cleared the listener is ignored.
        RecordManager.getInstance().setRecordResultListener((File result) -> {
            if (audioRecordListener != null) {
                audioRecordListener.onNextListener(result.getPath(), newtime / 1000, mChatState);
                dismiss();
            }
        });
    }

    public interface AudioRecordListener {
        void onNextListener(String recFile, long time, ChatState mChatState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the polling runnable so it stops rescheduling itself after dismissal,
        // and stops the recorder so the microphone is released. The listener is dropped first,
        // so a recording cut short by a cancel is not sent.
        mHandler.removeCallbacks(runnable);
        audioRecordListener = null;
        RecordManager.getInstance().stop();
    }
}
