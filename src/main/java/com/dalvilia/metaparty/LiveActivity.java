/*
 * Live-room screen that inflates activity_live when created. It registers itself as a click
 * listener type, but its onClick body is empty. The video, name pad and layout flag fields are not
 * set anywhere in this class.
 */
package com.dalvilia.metaparty;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvilia.metaparty.components.LiveNameLayout;

public class LiveActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = LiveActivity.class.getSimpleName();

    // 视频layout
    private FrameLayout mVideoLayout;
    // 名字layout
    private LiveNameLayout mNamePad;

    private boolean mTopLayoutCalculated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
    }


    /**
     * Any click routed here is ignored because the body is empty.
     */
    @Override
    public void onClick(View v) {

    }
}
