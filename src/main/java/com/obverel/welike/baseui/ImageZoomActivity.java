/*
 * Full-screen image viewer. actionStart passes the address or path as "IMAGE_URL", and Glide loads
 * it, falling back to the default profile picture on error. A single touch listener feeds every
 * event to both a pinch detector and a tap detector.
 */
package com.obverel.welike.baseui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;

/**
 * Shows one picture, from its address or a local path, over the whole screen. Two fingers zoom it
 * between 1x and 5x; a tap closes the screen.
 */
public class ImageZoomActivity extends AppCompatActivity {

    private ImageView ivZoom;
    /**
     * The running zoom factor. It is kept between 1 and 5 across successive pinches.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public static void actionStart(Context context, String imageUrl) {
        Intent intent = new Intent(context, ImageZoomActivity.class);
        intent.putExtra("IMAGE_URL", imageUrl);
        // Starting from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK. An
        // activity context starts the screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);

        ivZoom = findViewById(R.id.ivZoom);
        Glide.with(this).load(getIntent().getStringExtra("IMAGE_URL")).error(R.mipmap.profile_default).into(ivZoom);

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the running scale, and the result is clamped. For
                // example, scale 4 pinched by 1.5 gives 6, which is held at 5. Scale 1 pinched by
                // 0.5 stays at 1.
                scale = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor()));
                // Both axes use the same factor, scaled about the view's pivot, which is its
                // centre unless set otherwise.
                ivZoom.setScaleX(scale);
                ivZoom.setScaleY(scale);
                return true;
            }
        });
        tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only confirmed single taps close the screen, so the first tap of a double tap is
                // not taken as a close.
                finish();
                return true;
            }
        });
        ivZoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                tapDetector.onTouchEvent(event);
                // Returning true claims the whole gesture, so both detectors keep receiving the
                // later move and up events.
                return true;
            }
        });
    }
}
