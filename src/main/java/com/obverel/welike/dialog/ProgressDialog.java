/*
 * Shows a spinner with a line of progress text and can be closed only by the caller's dismiss,
 * since back presses and outside touches are turned off in the constructor. onCreate copies the
 * latest text from setProgress into the view.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.obverel.welike.R;

/**
 * 上传进度对话框：转圈并显示setProgress给出的进度文字，
 * 只能由调用方在上传结束后dismiss
 */
public class ProgressDialog extends Dialog {

    private TextView tvProgress;
    /**
     * Starts empty, so onCreate shows a blank line when nothing was set before showing.
     */
    private String progress = "";

    public ProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        tvProgress = findViewById(R.id.tvProgress);
        tvProgress.setText(progress);
    }

    /**
     * The text is kept, so a value set before the first show() appears once the views exist.
     */
    public void setProgress(String progress) {
        this.progress = progress;
        if (tvProgress != null) {
            tvProgress.setText(progress);
        }
    }
}
