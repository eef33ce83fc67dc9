/*
 * Stand-in for the whiteboard SDK's com.herewhite.sdk.WhiteboardView (a web view rendering the board, not
 * rebuilt): a plain white board that outlines the images inserted into its room.
 */
package com.herewhite.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.herewhite.sdk.domain.ImageInformation;

public class WhiteboardView extends FrameLayout {
    Room room;
    private final Paint paint = new Paint();

    public WhiteboardView(Context context) {
        this(context, null);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(0, 145, 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Room r = room;
        if (r == null) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (ImageInformation i : r.images()) {
            float x = cx + (float) i.getCenterX(), y = cy + (float) i.getCenterY();
            float w = (float) i.getWidth() / 2, h = (float) i.getHeight() / 2;
            canvas.drawRect(x - w, y - h, x + w, y + h, paint);
        }
    }

    /**
     * Here destroy only detaches the room, removes child views and redraws a blank board, while
     * the SDK's WhiteboardView, a WebView, also tears down that web view.
     */
    public void destroy() {
        room = null;
        removeAllViews();
        invalidate();
    }
}
