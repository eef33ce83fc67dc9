/*
 * Shows a confirmation dialog built from the dialog_invitation_comp layout, with two text buttons
 * and a close icon. The host creates it, registers a Listener through setListener and shows it.
 * Only the right button reaches the host, after the dialog has dismissed itself; the left button
 * and the close icon just dismiss. The button and icon fields are looked up in onViewCreated, so
 * they stay null until the fragment's view exists.
 */
package com.solvonix.third.party.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solvonix.third.party.R;

/**
 * 分享完成并且进入房间
 */
public class InvitationCompDialog extends DialogFragment {

    private TextView leftButton;
    private TextView rightButton;
    private Listener listener;
    private ImageView close;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_invitation_comp, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears the window background so that only the inflated layout's own drawing shows, rather
     * than the default dialog frame.
     */
    public Dialog onCreateDialog(Bundle savedInstances) {
        Dialog dialog = super.onCreateDialog(savedInstances);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        close = view.findViewById(R.id.close);
        leftButton = view.findViewById(R.id.tv_cancle);
        rightButton = view.findViewById(R.id.tv_comp);
        // Cancel path: dismisses without telling the listener, the same as the close icon.
        leftButton.setOnClickListener(v -> {
            dismiss();
        });
        rightButton.setOnClickListener(v -> {
            // Dismisses before notifying, so the listener runs with this dialog already closing.
            // The listener is skipped when setListener has not been called, as after recreation.
            dismiss();
            if (listener != null) {
                listener.onRightButtonClick();
            }
        });
        close.setOnClickListener(v -> {
            dismiss();
        });
    }

    public interface Listener {

        void onRightButtonClick();

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
