package com.dalvilia.metaparty.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The name pad of the live screen, placed over the video in activity_live.
 */
public class LiveNameLayout extends RelativeLayout {
    public LiveNameLayout(Context context) {
        super(context);
    }

    public LiveNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
