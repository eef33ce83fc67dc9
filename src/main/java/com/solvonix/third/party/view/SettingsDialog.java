/*
 * Offers two switches, video and audio, in a narrow dialog; they are seeded from a RoomConfig and
 * report each toggle to a Listener. The host builds it with the RoomConfig constructor, sets a
 * listener and shows it. onViewCreated copies the config's flags into the switches before
 * attaching the change listeners, so the initial values raise no callbacks. Later, changeShowState
 * pushes a user's new state into the switches, and because the listeners are attached by then,
 * each switch it actually flips also calls audioChange or videoChange.
 */
package com.solvonix.third.party.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.solvonix.third.party.R;
import com.solvonix.third.party.bo.RoomConfig;
import com.solvonix.third.party.utils.DPUtils;

/**
 * 添加音视频
 */
public class SettingsDialog extends DialogFragment {

    private SwitchCompat switchVideo;
    private SwitchCompat switchAudio;
    private Listener listener;
    private RoomConfig roomConfig;

    /**
     * The framework uses this constructor when it recreates the fragment; roomConfig then stays
     * null and the switches keep their layout defaults.
     */
    public SettingsDialog() {
    }

    public SettingsDialog(RoomConfig roomConfig) {
        this.roomConfig = roomConfig;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_video_settings_view, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Dialog onCreateDialog(Bundle savedInstances) {
        Dialog dialog = super.onCreateDialog(savedInstances);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Tapping outside closes the dialog; the width is DPUtils.dip2px applied to 170 for this
        // context.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = DPUtils.dip2px(getContext(), 170);

        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchVideo = view.findViewById(R.id.switch_video);
        switchAudio = view.findViewById(R.id.switch_audio);
        if (roomConfig!=null) {
            switchAudio.setChecked(roomConfig.isEnableAduio());
            switchVideo.setChecked(roomConfig.isEnableVideo());
        }
        switchAudio.setOnCheckedChangeListener((buttonView,isChecked)->{
            // Reports the switch's current state; nothing without a listener, as after recreation.
            if (listener != null) {
                listener.audioChange(switchAudio.isChecked());
            }
        });
        switchVideo.setOnCheckedChangeListener((buttonView,isChecked)->{
            if (listener != null) {
                listener.videoChange(switchVideo.isChecked());
            }
        });
    }

    public interface Listener {
        void audioChange(boolean isOpen);

        void videoChange(boolean isOpen);
    }

    /**
     * Acts only when userId matches the config's user, and needs both roomConfig set and the view
     * created, since it touches both. setChecked with an unchanged value fires no change listener,
     * so a repeated call is silent.
     */
    public void changeShowState(String userId, boolean isVideo, boolean isAudio) {
        if (TextUtils.equals(roomConfig.getUserId(), userId)){
            switchVideo.setChecked(isVideo);
            switchAudio.setChecked(isAudio);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
