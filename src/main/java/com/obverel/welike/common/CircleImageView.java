package com.obverel.welike.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView that draws its picture cut to a circle: the room screens' circle view, under the
 * name the app's own screens use.
 */
public class CircleImageView extends com.solvonix.third.party.view.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
