package com.solvonix.third.party.utils;

import android.content.Context;

public class DPUtils {
    /**
     * dp to pixels for the screen's density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
