/*
 * Collects a voice-service application and submits it to the server. The user picks a service name
 * from a short preset list chosen by the account's zone and picks tags in ServEnumDialog. A clip
 * recorded in VoiceRecordActivity comes back as result extras that fill the media_* fields and
 * size the playback bar, and tapping the bar replays it through MediaManager with an animated
 * icon. saveApply validates the fields and sends them, with the skill id from the "SKILL_ITEM"
 * extra, through ServData.skillJoinApply. On success it finishes with result code 5889, which the
 * up arrow also returns.
 */
package com.obverel.welike.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.ServData;
import com.obverel.welike.dialog.ServEnumDialog;
import com.obverel.welike.media.MediaManager;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.utils.AppUtil;

public class VoiceApplyActivity extends AppCompatActivity implements View.OnClickListener {

    private AutoCompleteTextView atvApplyName;
    private ImageView ivSelect;
    private TextView  tvTags;
    private EditText etIntroduce;
    private ImageView ivDel;
    private ImageView ivAdd;
    private Button btnOK;

    private ArrayAdapter<String> arrayAdapter;
    /**
     * Zone "86" gets the Chinese-labelled pair; every other zone gets the English pair, listed in
     * the opposite order.
     */
    private String[] arrayCN = {"中文语音" , "英文语音"};
    private String[] arrayEN = {"English voice service", "Chinese voice service"};
    private UserAuth userAuth;

    /**
     * The skill being applied for, read from the "SKILL_ITEM" extra; its id is sent on submit and
     * the whole object is forwarded to the recorder.
     */
    public Skill mItem;
    /**
     * The media_* fields are filled only from the recorder's result; a non-empty media_name is
     * what marks a clip as present for both playback and submit.
     */
    public String media_filepath;
    public String media_name;
    public String media_time;
    public String media_type;
    public String media_zone;

    /**
     * Set just before the request is sent and cleared in every callback, so pressing OK while a
     * request is in flight only shows the do-not-repeat toast.
     */
    private boolean isSubmited = false;
    /**
     * servType, selectedKeys and selectedTexts are set together by the tag dialog; a non-empty
     * selectedTexts is what passes the tag check in saveApply.
     */
    private String  servType;
    private String  selectedKeys;
    private String  selectedTexts;
    private LinearLayout recorder_length;
    private TextView recorder_time;
    /**
     * Bounds in pixels for the playback bar width, derived from the screen width in onCreate.
     */
    private int mMinItemWidth;
    private int mMaxIItemWidth;
    private View recorder_anim_View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_apply);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.voice_apply_title));

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // On a 1080-pixel-wide screen this gives a maximum of 1080 and a minimum of 10 (10.8
        // truncated).
        mMaxIItemWidth = (int) (outMetrics.widthPixels * 1.0f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.01f);

        atvApplyName = (AutoCompleteTextView) findViewById(R.id.atvApplyName);
        ivSelect = (ImageView) findViewById(R.id.ivSelect);
        tvTags = (TextView) findViewById(R.id.tvTags);
        etIntroduce = (EditText) findViewById(R.id.etIntroduce);
        ivDel = (ImageView) findViewById(R.id.ivDel);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        btnOK = (Button) findViewById(R.id.btnOK);
        recorder_length = (LinearLayout) findViewById(R.id.recorder_length);
        recorder_time = (TextView) findViewById(R.id.recorder_time);

        recorder_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (media_name != null && !media_name.isEmpty()) {

                    // An icon left animating from an earlier tap is reset to the static drawable
                    // before the animation is restarted.
                    if (recorder_anim_View != null) {
                        recorder_anim_View.setBackgroundResource(R.drawable.audio_left);
                        recorder_anim_View = null;
                    }

                    recorder_anim_View = findViewById(R.id.recorder_anim);
                    recorder_anim_View.setBackgroundResource(R.drawable.sound_play_anim);
                    AnimationDrawable animation = (AnimationDrawable) recorder_anim_View.getBackground();
                    animation.start();

                    MediaManager.playSound(media_filepath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When playback ends, the icon returns to the static audio_left
                            // drawable, which ends the visible animation.
                            recorder_anim_View.setBackgroundResource(R.drawable.audio_left);
                        }
                    });

                } else {

                    AppUtil.showToast(VoiceApplyActivity.this,R.string.service_voice_nothing);
                }
            }
        });

        btnOK.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        // The delete button and playback bar start hidden; the bar is made visible in
        // onActivityResult once a recording comes back.
        ivDel.setVisibility(View.INVISIBLE);
        recorder_length.setVisibility(View.INVISIBLE);

        mItem = (Skill) getIntent().getSerializableExtra("SKILL_ITEM");
        userAuth = UserAuthCache.getInstance().getUserAuth();
        if (userAuth.getZone().equals("86")) {
            arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, arrayCN);
        } else {
            arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, arrayEN);
        }
        atvApplyName.setAdapter(arrayAdapter);
        try {
            // Pre-fills the first Chinese entry whatever the zone. The false argument sets the
            // text without filtering, so no suggestion dropdown opens, and any exception is only
            // printed.
            atvApplyName.setText("中文语音", false);
        } catch (Exception e) {
            System.out.println("ApplyName:"+e.toString());
        }

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {

            case R.id.ivSelect:
                selectServEnum();
                 break;

            case R.id.ivAdd:
                goRecord();
                break;

            case R.id.ivDel:

                ivAdd.setVisibility(View.VISIBLE);
                ivDel.setVisibility(View.INVISIBLE);
                break;

            case R.id.btnOK:
                saveApply();
                break;
        }
    }

    private void selectServEnum() {
         ServEnumDialog enumDialog = new ServEnumDialog(this);
         enumDialog.setOnCompleteListener(new ServEnumDialog.OnCompleteListener() {
             @Override
             public void onCompleteSelected(String servType, int sort, String selectedKeys, String selectedTexts) {
                    tvTags.setText(selectedTexts);
                    VoiceApplyActivity.this.servType = servType;
                    VoiceApplyActivity.this.selectedKeys = selectedKeys;
                    VoiceApplyActivity.this.selectedTexts = selectedTexts;

             }
         });
         enumDialog.show();
     }

    private void goRecord() {
        Intent intent = new Intent(this, VoiceRecordActivity.class);
        intent.putExtra("SKILL_ITEM", mItem);

        // The recorder must finish with result code 6145, the same number as this request code,
        // for its clip to be accepted in onActivityResult.
        startActivityForResult(intent,6145);
    }

    private void saveApply() {

         if (isSubmited) {
            AppUtil.showToast(this, R.string.submit_donot_repeat);
            return;
         }

         // Checks run in the order name, voice clip, tags, and each stops at the first failure
         // with its own toast; the introduction may be empty.
         String applyName = atvApplyName.getText().toString();
         if (applyName.isEmpty()) {
            AppUtil.showToast(this, R.string.skill_prompt_apply_name);
            isSubmited = false;
            return;
         }

         String introduce = etIntroduce.getText().toString();

         if (media_name == null || TextUtils.isEmpty(media_name)) {
            AppUtil.showToast(this, R.string.service_voice_empty);
            isSubmited = false;
            return;
         }

         if (selectedTexts == null || selectedTexts.isEmpty()) {
            AppUtil.showToast(this,R.string.serv_prompt_tags);
            isSubmited = false;
            return;
         }

         isSubmited = true;

        // The fourth argument is always an empty string; media_filepath stays local, and only the
        // clip's name, type and zone are sent.
        ServData.skillJoinApply(mItem.id, applyName, introduce,"",media_name,
                                media_type,media_zone,servType, selectedKeys,selectedTexts,
                         new ServData.BasicCallBack() {
                            @Override
                            public void onSuccess(String msg) {
                                AppUtil.showToast(VoiceApplyActivity.this,msg);
                                isSubmited = false;
                                doFinish();
                            }
                            @Override
                            public void onFail(String msg) {
                                AppUtil.showToast(VoiceApplyActivity.this,msg);
                                isSubmited = false;
                            }
                            @Override
                            public void onThrowable(String throwable) {
                                AppUtil.showToast(VoiceApplyActivity.this,throwable);
                                isSubmited = false;
                            }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 6145 is read as a finished recording, whatever request produced
        // it.
        if (resultCode == 6145) {

            media_filepath = data.getStringExtra("MEDIA_FILEPath");
            media_name = data.getStringExtra("MEDIA_NAME");
            media_time = data.getStringExtra("MEDIA_TIME");
            media_type = data.getStringExtra("MEDIA_TYPE");
            media_zone = data.getStringExtra("MEDIA_ZONE");

            // The bar is shown even if no name came back; tapping it then only shows the
            // nothing-recorded toast.
            recorder_length.setVisibility(View.VISIBLE);

            if (media_name != null) {
                if (!media_name.isEmpty()) {
                    initVoiceTime(media_time);
                }
            }
        }
    }

    protected void initVoiceTime(String  time) {

        // time must be decimal integer text, or parseInt throws. The width grows by a fifth of the
        // maximum per 60 units and is capped at the maximum. On a 1080-pixel screen, "30" gives 10
        // + 1080 / 5 * 30 / 60 = 118, while "300" gives 1090, which is capped to 1080.
        int mTotalTime = Integer.parseInt(time);
        recorder_time.setText(Math.round(mTotalTime) + "\"");

        ViewGroup.LayoutParams lp = recorder_length.getLayoutParams();
        lp.width = Math.min(mMaxIItemWidth, (int) (mMinItemWidth + mMaxIItemWidth / 5f * mTotalTime / 60));
    }

    private void doFinish() {
        Intent intent = new Intent();
        // Result code 5889 with an empty intent is returned both after a successful submit and
        // when the up arrow is used.
        setResult(5889,intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doFinish();
        }
        return true;
    }

}
