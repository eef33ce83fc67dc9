/*
 * Shows the comment screen by inflating its layout; it has no other behavior.
 */
package com.obverel.welike.posts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;

public class CommentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
    }
}
