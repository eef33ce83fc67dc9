/*
 * Builds a bottom sheet of four upload choices (photo, video, audio and file) as a plain Dialog
 * rather than a fragment. The constructor styles the window full width at the bottom and inflates
 * the content at once, so the dialog is ready to show as soon as it is constructed. Each choice
 * dismisses the sheet first and then calls the matching Listener method, so the listener from
 * setListener must be in place before the user can tap.
 */
package com.solvonix.third.party.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvonix.third.party.R;

public class UploadFileDialog extends Dialog {
    private Listener listener;

    public UploadFileDialog(@NonNull Context context) {
        super(context, R.style.BottomDialogStyle);
        Window window = getWindow();
        // Zeroes the decor padding so that, with the MATCH_PARENT width below, the content can
        // reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        // This later call with true replaces the false above, so a touch outside closes the sheet;
        // given true, Dialog also makes the dialog cancelable again, so a back press cancels as
        // well.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        setContentView(R.layout.view_upload_file_dialog);
        TextView photo = findViewById(R.id.tv_update_photo);
        TextView video = findViewById(R.id.tv_update_video);
        TextView audio = findViewById(R.id.tv_update_audio);
        TextView file = findViewById(R.id.tv_update_file);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.uploadImage();
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.uploadVideo();
            }
        });
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.uploadAudio();
            }
        });
        file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.uploadFile();
            }
        });
    }

    public interface Listener {
        void uploadImage();

        void uploadVideo();

        void uploadAudio();

        void uploadFile();

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
