/*
 * Bottom-anchored, full-width dialog that offers three kinds of post and reports the choice as a
 * string. The image and the label of each option share one click handler, every click closes the
 * dialog, and the listener is optional.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverel.welike.R;

/**
 * 选择文件发布方式
 */
public class PostDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;

    private ImageView ivPicture, ivVoice, ivVideo;
    private TextView tvPicture, tvVoice, tvVideo;

    private OnSelectCompleteListener mListener;

    public PostDialog( Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_post);

        ivPicture = findViewById(R.id.ivPicture);
        tvPicture = findViewById(R.id.tvPicture);
        ivVoice = findViewById(R.id.ivVoice);
        tvVoice = findViewById(R.id.tvVoice);
        ivVideo = findViewById(R.id.ivVideo);
        tvVideo = findViewById(R.id.tvVideo);

        // Window settings are applied after setContentView so the dialog spans the full width at
        // the bottom of the screen.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.y = 0;
        window.setAttributes(params);

        ivPicture.setOnClickListener(this);
        tvPicture.setOnClickListener(this);
        ivVoice.setOnClickListener(this);
        tvVoice.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Icon and text of the same option map to one case, so the listener gets "picture",
        // "voice" or "video"; a click on any other view only dismisses.
        switch (v.getId()){
            case R.id.ivPicture:
            case R.id.tvPicture:
                if (mListener != null){
                    mListener.onSelectComplete("picture");
                }
                dismiss();
                break;
            case R.id.ivVoice:
            case R.id.tvVoice:
                if (mListener != null){
                    mListener.onSelectComplete("voice");
                }
                dismiss();
                break;
            case R.id.ivVideo:
            case R.id.tvVideo:
                if (mListener != null){
                    mListener.onSelectComplete("video");
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * The listener is read at click time, so it can be set before or after show.
     */
    public void setOnSelectCompleteListener(OnSelectCompleteListener l){
        mListener = l;
    }

    public interface OnSelectCompleteListener{
        void onSelectComplete(String seletedType);
    }
}
