/*
 * Provides an Html.ImageGetter for one TextView. Html asks it for a drawable per img source and
 * gets an empty LevelListDrawable back at once. The network load finishes later and fills in that
 * same drawable object, so the text must be set again to make room for it.
 */
package com.obverel.welike.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Html.fromHtml的图片加载：先放一个空的占位，Glide下载完成后换成图片并刷新TextView
 */
public class ImageGetterUtils {

    public static class MyImageGetter implements Html.ImageGetter {
        private Context mContext;
        private TextView mTextView;

        /**
         * Both references are held until every load started by this getter has finished, because
         * the load callback resizes against mTextView.
         */
        public MyImageGetter(Context context, TextView textView) {
            this.mContext = context;
            this.mTextView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            final LevelListDrawable drawable = new LevelListDrawable();
            // Zero bounds make the picture take no space in the first layout; getDrawable returns
            // before Glide finishes, so this object is what the text keeps.
            drawable.setBounds(0, 0, 0, 0);
            Glide.with(mContext).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // Scales the picture to the text width, keeping its aspect ratio.
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Example: a 1200×800 bitmap in a text area 600 wide gives height 800*600/1200
                    // = 400 and width 600. A maxWidth of 0 or less, as before the view is laid
                    // out, keeps the bitmap's own size.
                    int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
                    if (maxWidth > 0 && width > maxWidth) {
                        height = height * maxWidth / width;
                        width = maxWidth;
                    }
                    // The bitmap is registered for level 1 only; the drawable starts at level 0,
                    // which matches no entry and draws nothing, until setLevel(1) switches to it.
                    drawable.addLevel(1, 1, new BitmapDrawable(mContext.getResources(), bitmap));
                    drawable.setBounds(0, 0, width, height);
                    drawable.setLevel(1);
                    // Setting the same text again lays it out with the new picture size.
                    mTextView.setText(mTextView.getText());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
            return drawable;
        }
    }
}
