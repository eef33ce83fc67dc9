// Stand-in for RangeSeekBar (com.jaygoo.widget, not served): a View that holds a range, one thumb
// (single mode) or two (range mode), step marks, draws the line, the marks and the thumbs, moves the
// nearest thumb on touch and tells the OnRangeChangedListener of every change.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public static final int SEEKBAR_MODE_SINGLE = 1;
    public static final int SEEKBAR_MODE_RANGE = 2;

    private static final int LINE_COLOR = Color.LTGRAY;
    private static final int PROGRESS_COLOR = Color.rgb(0x33, 0x99, 0xFF);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int seekBarMode = SEEKBAR_MODE_RANGE;
    private float minProgress = 0;
    private float maxProgress = 100;
    private float minInterval = 0;
    private float leftValue = 0;
    private float rightValue = 100;
    private int steps;
    private float stepsWidth;
    private boolean touchingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarMode(int mode) {
        seekBarMode = mode;
        invalidate();
    }

    /** Sets the span of values; minInterval is the least gap between the two thumbs in range mode. */
    public void setRange(float min, float max, float minInterval) {
        // This stub accepts any bounds without a check: with max not above min, xOf puts every
        // value at the line's left end, while the library's setRange throws
        // IllegalArgumentException when max is not greater than min.
        this.minProgress = min;
        this.maxProgress = max;
        this.minInterval = minInterval;
        leftValue = clamp(leftValue);
        rightValue = clamp(rightValue);
        invalidate();
    }

    public void setSteps(int steps) {
        this.steps = steps;
        invalidate();
    }

    public void setStepsWidth(float stepsWidth) {
        this.stepsWidth = stepsWidth;
        invalidate();
    }

    /** Placement of tick mark texts; the app sets no texts, so there is nothing to place. */
    public void setTickMarkMode(int tickMarkMode) {
    }

    /**
     * Empty in this stub, so the gravity is dropped, while the library stores it to lay out tick
     * mark texts.
     */
    public void setTickMarkLayoutGravity(int gravity) {
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Single mode: moves the thumb. */
    public void setProgress(float value) {
        leftValue = clamp(value);
        changed(false);
    }

    public void setProgress(float leftValue, float rightValue) {
        this.leftValue = clamp(Math.min(leftValue, rightValue));
        this.rightValue = clamp(Math.max(leftValue, rightValue));
        changed(false);
    }

    private float clamp(float value) {
        return Math.max(minProgress, Math.min(maxProgress, value));
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, fromUser);
        }
    }

    private float lineLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius - lineLeft());
    }

    private float xOf(float value) {
        float span = maxProgress - minProgress;
        return lineLeft() + (span <= 0 ? 0 : (value - minProgress) / span * lineWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2 + 1) + getPaddingTop() + getPaddingBottom();
        int width = (int) (thumbRadius * 20);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(LINE_COLOR);
        canvas.drawLine(lineLeft(), y, lineLeft() + lineWidth(), y, paint);
        for (int i = 0; steps > 0 && i <= steps; i++) {
            float x = lineLeft() + lineWidth() * i / steps;
            paint.setStrokeWidth(Math.max(1, stepsWidth));
            canvas.drawLine(x, y - thumbRadius / 2, x, y + thumbRadius / 2, paint);
        }
        boolean single = seekBarMode == SEEKBAR_MODE_SINGLE;
        paint.setColor(PROGRESS_COLOR);
        paint.setStrokeWidth(thumbRadius / 3);
        canvas.drawLine(single ? lineLeft() : xOf(leftValue), y, xOf(single ? leftValue : rightValue), y, paint);
        drawThumb(canvas, xOf(leftValue), y);
        if (!single) {
            drawThumb(canvas, xOf(rightValue), y);
        }
    }

    private void drawThumb(Canvas canvas, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius - 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawCircle(x, y, thumbRadius - 1, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float span = maxProgress - minProgress;
        float value = clamp(minProgress + (event.getX() - lineLeft()) / lineWidth() * span);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchingLeft = seekBarMode == SEEKBAR_MODE_SINGLE
                        || Math.abs(value - leftValue) <= Math.abs(value - rightValue);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, touchingLeft);
                }
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(value);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, touchingLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float value) {
        if (touchingLeft) {
            leftValue = seekBarMode == SEEKBAR_MODE_SINGLE ? value : Math.min(value, rightValue - minInterval);
            leftValue = clamp(leftValue);
        } else {
            rightValue = clamp(Math.max(value, leftValue + minInterval));
        }
        changed(true);
    }
}
