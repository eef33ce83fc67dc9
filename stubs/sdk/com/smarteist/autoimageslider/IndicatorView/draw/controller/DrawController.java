// Stand-in for the image slider's indicator drawing (com.smarteist.autoimageslider, not served): draws
// one dot a page along the bottom of the slider, the current one in the selected colour, and finds the
// dot under a touch.
package com.smarteist.autoimageslider.IndicatorView.draw.controller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawController {

    public interface ClickListener {
        void onIndicatorClicked(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;

    public DrawController(float density) {
        radius = 3 * density;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
    }

    private float dotX(int index, int count, int width) {
        float step = radius * 4;
        return width / 2f - step * (count - 1) / 2f + step * index;
    }

    private float dotY(int height) {
        return height - radius * 4;
    }

    public void draw(Canvas canvas, int width, int height, int count, int selected) {
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedColor : unselectedColor);
            canvas.drawCircle(dotX(i, count, width), dotY(height), radius, paint);
        }
    }

    /** The index of the dot at (x, y), or -1. */
    public int dotAt(float x, float y, int width, int height, int count) {
        if (Math.abs(y - dotY(height)) > radius * 2) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            if (Math.abs(x - dotX(i, count, width)) <= radius * 2) {
                return i;
            }
        }
        return -1;
    }
}
