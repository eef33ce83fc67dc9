package com.obverel.welike.common.extv;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "show all" link at the end of a collapsed text: blue, not underlined, and handing its taps
 * to the listener.
 */
public class ShowAllSpan extends ClickableSpan {

    private OnAllSpanClickListener clickListener;

    public ShowAllSpan(OnAllSpanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#FF1E88E5"));
        ds.setUnderlineText(false);
    }

    public interface OnAllSpanClickListener {
        void onClick(View widget);
    }
}
