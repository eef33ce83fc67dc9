/*
 * Shared base activity whose onCreate only forwards to AppCompatActivity.
 */
package com.dalvilia.metaparty;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

}
