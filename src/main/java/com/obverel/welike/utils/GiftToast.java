/*
 * Builds an ImageView sized in pixels from a dp constant, lets Glide fill it, and shows it in a
 * centred long Toast.
 */
package com.obverel.welike.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows a sent or received gift as a long toast holding the gift's picture in the middle of the
 * screen.
 */
public class GiftToast {
    private static final int GIFT_SIZE_DP = 160;

    public static void showGift(Context context, String giftUrl) throws MalformedURLException {
        // A malformed string throws here, before any view is made, so the caller must handle it.
        URL url = new URL(giftUrl);
        // Converts dp to pixels; at density 2.0, 160 dp gives 320 px.
        int size = (int) (GIFT_SIZE_DP * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setMinimumWidth(size);
        imageView.setMinimumHeight(size);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide loads in the background, so the toast may appear before the picture does.
        Glide.with(context.getApplicationContext()).load(url.toString()).override(size).into(imageView);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(imageView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
