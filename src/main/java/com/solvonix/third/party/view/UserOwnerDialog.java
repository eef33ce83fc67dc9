/*
 * Shows a dialog with a right button, a close icon and two switches for video and audio, whose
 * starting state the host supplies through setVideoState before the view is created. onViewCreated
 * applies that state and wires the controls: the right button and both switches report to the
 * Listener, and the close icon dismisses. The switches accept touches only to turn off, so a
 * switch is turned on only from code, through changeShowState for the current user.
 * changeShowState works only after onViewCreated has assigned the switch fields.
 */
package com.solvonix.third.party.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.solvonix.third.party.R;

public class UserOwnerDialog extends DialogFragment {

    private TextView rightButton;
    private Listener listener;
    private ImageView close;
    private boolean isOpenVideo;
    private boolean isOpenAudio;
    private SwitchCompat switchCompat;
    private String currentUserId;
    private SwitchCompat  switchAudio;

    /**
     * Stores the values only; they reach the switches when onViewCreated runs, so a call after the
     * view exists changes nothing on screen.
     */
    public void setVideoState(boolean isOpenVideo, boolean isOpenAudio, String currentUserId) {
        this.isOpenVideo = isOpenVideo;
        this.isOpenAudio = isOpenAudio;
        this.currentUserId = currentUserId;
    }

    /**
     * Matches on the id stored by setVideoState; no OnCheckedChangeListener is attached, so these
     * updates never call the Listener.
     */
    public void changeShowState(String userId, boolean isVideo, boolean isAudio) {
        if (TextUtils.equals(currentUserId, userId)) {
            switchCompat.setChecked(isVideo);
            switchAudio.setChecked(isAudio);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_owner_user_video, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Dialog onCreateDialog(Bundle savedInstances) {
        Dialog dialog = super.onCreateDialog(savedInstances);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        close = view.findViewById(R.id.close);
        rightButton = view.findViewById(R.id.rightButton);
        switchCompat = view.findViewById(R.id.switch_video);
        switchAudio = view.findViewById(R.id.switch_audio);
        switchCompat.setChecked(isOpenVideo);
        switchAudio.setChecked(isOpenAudio);
        // Forwards without dismissing; closing is left to the listener.
        rightButton.setOnClickListener(v -> {
            listener.onRightButtonClick();
        });
        close.setOnClickListener(v -> {
            dismiss();
        });
        // Touches only allow switching off; the event is always consumed
        switchCompat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Trace: a tap on a checked switch delivers ACTION_DOWN, which unchecks it and
                // reports false once; the following ACTION_MOVE and ACTION_UP find it unchecked
                // and do nothing, and returning true keeps the switch's own toggle from running.
                if (switchCompat.isChecked()) {
                    switchCompat.setChecked(false);
                    listener.switchVideoChange(false);
                }
                return true;
            }
        });
        switchAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (switchAudio.isChecked()) {
                    switchAudio.setChecked(false);
                    listener.switchAudioChange(false);
                }
                return true;
            }
        });
    }

    public interface Listener {

        void onRightButtonClick();

        void switchVideoChange(boolean isOpen);

        void switchAudioChange(boolean isOpen);

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
