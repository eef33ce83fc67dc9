/*
 * A seek bar whose progress is shifted up by one before it reaches a single listener, so the
 * reported width is never zero.
 */
package com.solvonix.third.party.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Slider for the whiteboard stroke width; reports the width (1 to MAX_WIDTH) when it changes.
 */
public class StrokeSeeker extends AppCompatSeekBar {
    private static final int MAX_WIDTH = 24;
    private OnStrokeChangedListener onStrokeChangedListener;

    public StrokeSeeker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Progress runs 0 to 23, so adding one in the listener gives widths 1 to 24; progress 0
        // reports width 1.
        setMax(MAX_WIDTH - 1);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The listener is optional; changes made before one is set are dropped, not
                // queued.
                if (onStrokeChangedListener != null) {
                    onStrokeChangedListener.onStroke(progress + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * A new listener replaces the previous one; passing null stops the reports.
     */
    public void setOnStrokeChangedListener(OnStrokeChangedListener listener) {
        onStrokeChangedListener = listener;
    }

    public interface OnStrokeChangedListener {
        void onStroke(int width);
    }
}
