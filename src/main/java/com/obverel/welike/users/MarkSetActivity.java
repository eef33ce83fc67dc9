/*
 * Shows and edits one user's settings toward another user: note name, follow, remind and block.
 * The other user's id, nickname and avatar URL come in as intent extras. onCreate finds the views
 * and asks UserData.loadMarkSet for the stored settings. Its callback fills the views and only
 * then sets isLoaded, so the switch listeners send changes through UserData only after that.
 * Tapping the note name opens a NoteDialog, and tapping tvAgainst opens AgainstActivity. Leaving
 * by the home or back button returns the current block state to the caller.
 */
package com.obverel.welike.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.api.UserData;
import com.obverel.welike.dialog.NoteDialog;
import com.obverel.welike.model.MarkSet;
import com.obverel.welike.utils.AppUtil;

public class MarkSetActivity extends AppCompatActivity implements View.OnClickListener {

    private String peer_id;
    private String peer_nickname;
    private String peer_headphoto;

    /**
     * Stays null until loadMarkSet succeeds with a non-null value; doFinish treats null as not
     * blocked.
     */
    private MarkSet markSet;

    private ImageView ivPeerAvatar = null;
    private TextView tvNickname = null;
    private TextView tvNotename = null;
    private ImageView ivFans = null;
    private Switch switchFollow = null;
    private Switch switchRemind = null;
    private Switch switchBlock = null;
    private TextView tvAgainst = null;

    /**
     * Gates the three switch listeners. setChecked in the load callback fires onCheckedChanged,
     * and without this flag that would send follow, remind and block requests that just echo the
     * loaded state.
     */
    private boolean isLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_set);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.mark_setting_title);

        Intent intent = getIntent();
        // Must be a decimal number, since the request methods and the AgainstActivity launch parse
        // it with Long.parseLong; loadMarkSet gets the raw string.
        peer_id = intent.getStringExtra("USER_ID");
        peer_nickname = intent.getStringExtra("User_NickName");
        peer_headphoto = intent.getStringExtra("User_Headphoto");
        initView();
        initData();

        tvNickname.setText(peer_nickname);
        // The avatar is loaded only for a non-null, non-empty URL; otherwise the layout's own
        // image stays.
        if(null != peer_headphoto && !peer_headphoto.isEmpty())
        {
            Glide.with(this).load(peer_headphoto).into(ivPeerAvatar);
        }
    }

    private void initView() {
        ivPeerAvatar = findViewById(R.id.ivPeerAvatar);
        tvNickname = findViewById(R.id.tvNickname);
        tvNotename = findViewById(R.id.tvNotename);
        tvAgainst = findViewById(R.id.tvAgainst);
        ivFans = findViewById(R.id.ivFans);
        switchFollow = findViewById(R.id.switchFollow);
        switchRemind = findViewById(R.id.switchRemind); // 0不提醒 1提醒
        switchBlock = findViewById(R.id.switchBlock);

        tvNotename.setOnClickListener(this);
        tvAgainst.setOnClickListener(this);
        switchFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isLoaded) {
                    setFollow(isChecked);
                }
            }
        });

        switchRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isLoaded) {
                    setRemind(isChecked);
                }
            }
        });

        switchBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isLoaded) {
                    setBlock(isChecked);
                }
            }
        });
    }

    private void initData() {
        // The views are filled inside this callback, so until it succeeds they show their layout
        // defaults.
        UserData.loadMarkSet(peer_id, new UserData.MarkSetCallBack() {
            @Override
            public void onSuccess(MarkSet markSet) {
                MarkSetActivity.this.markSet = markSet;
                // If the result is null, isLoaded stays false, so toggling a switch changes only
                // the screen and sends nothing.
                if(MarkSetActivity.this.markSet != null) {
                    MarkSetActivity.this.tvNotename.setText(markSet.notename);
                    if(MarkSetActivity.this.markSet.isFans) {
                        MarkSetActivity.this.ivFans.setImageResource(R.mipmap.love);
                    } else {
                        MarkSetActivity.this.ivFans.setImageResource(R.mipmap.loveun);
                    }

                    MarkSetActivity.this.switchFollow.setChecked(MarkSetActivity.this.markSet.isCare);
                    MarkSetActivity.this.switchBlock.setChecked(MarkSetActivity.this.markSet.isBlock);

                    // Remind is stored as an int. 0 leaves the switch off, and any other value,
                    // such as 1 or 2, turns it on.
                    if(MarkSetActivity.this.markSet.remind == 0) {
                        MarkSetActivity.this.switchRemind.setChecked(false);
                    } else {
                        MarkSetActivity.this.switchRemind.setChecked(true);
                    }

                    // Set after all setChecked calls, so those changes from code pass the isLoaded
                    // checks as false and are ignored.
                    MarkSetActivity.this.isLoaded = true;
                }
            }

            @Override
            public void onFail(String message) {
                // A failed load also leaves isLoaded false and markSet null, so doFinish will
                // report not blocked.
                AppUtil.showToast(MarkSetActivity.this, message);
            }

            @Override
            public void onThrowable(String message) {
                AppUtil.showToast(MarkSetActivity.this, message);
            }
        });
    }


    @Override
    public void onClick(View view) {
        if(view == tvNotename) {
            // The note name on screen fills the dialog as its starting text.
            String name= tvNotename.getText().toString();
            dialogEditNick(name);
        } else if(view == tvAgainst) {
            AgainstActivity.actionStart(this, Long.parseLong(peer_id), peer_nickname, peer_headphoto);

        }
    }

    private void dialogEditNick(String name) {
        NoteDialog dialog = new NoteDialog(this);
        dialog.setOnInputCompleteListener(new NoteDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String name) {
                // The label is updated right after the request call, without waiting for any
                // result from it.
                UserData.markNotename(MarkSetActivity.this, Long.parseLong(peer_id), name);
                tvNotename.setText(name);
            }
        });
        dialog.show();
        dialog.setInput(name);
    }

    private void setFollow(boolean isFollow) {
        // Each of the three outcomes only shows the message it receives as a toast.
        UserData.follow(Long.parseLong(peer_id),new UserData.FollowCallBack() {
            @Override
            public void onSuccess(String message) {
                AppUtil.showToast(MarkSetActivity.this, message);
            }

            @Override
            public void onFail(String message) {
                AppUtil.showToast(MarkSetActivity.this, message);
            }

            @Override
            public void onThrowable(String message) {
                AppUtil.showToast(MarkSetActivity.this, message);
            }
        });
    }

    private void setRemind(boolean isRemind) {
        // Uses the same encoding that initData reads: on gives 1, off gives 0.
        int rmd = isRemind ? 1 : 0;
        UserData.remind(this, Long.parseLong(peer_id), rmd);
    }

    private void setBlock(boolean isBlock) {
        // markSet is non-null here because this runs only once isLoaded is true, which is set only
        // after a non-null load. Updating it locally lets doFinish return the new block state.
        markSet.isBlock = isBlock;
        UserData.blockUser(this, Long.parseLong(peer_id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up button goes through doFinish, like back, so the caller gets the same result
        // either way.
        if(menuItem.getItemId() == android.R.id.home)
        {
            doFinish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    private void doFinish() {
        Intent data = new Intent();
        // Reports false when the settings never loaded.
        data.putExtra("ISBLOCK", markSet != null && markSet.isBlock);
        // Result code 6401 carrying ISBLOCK; reached from the home button and the back key.
        setResult(6401, data);
        finish();
    }
}
