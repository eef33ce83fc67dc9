package com.obverel.welike.utils;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a dialog that is already showing take text input: its window may take focus and the soft
 * keyboard comes up with it.
 */
public class DialogUtils {

    public static void setDialogInput(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
