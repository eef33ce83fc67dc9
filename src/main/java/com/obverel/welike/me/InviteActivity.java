/*
 * Invite screen: a ViewPager holding the reward page and then the ranking page, each with its tab
 * title, is tied to the TabLayout so that tabs and swipes stay in step. The home arrow closes the
 * screen.
 */
package com.obverel.welike.me;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obverel.welike.R;
import com.obverel.welike.chats.ChatsPageAdapter;

/**
 * 邀请好友：两个标签页，我的邀请奖励（InviteGainFragment）和邀请排行（InviteChartFragment）
 */
public class InviteActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.invite_title));

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);

        ChatsPageAdapter adapter = new ChatsPageAdapter(getSupportFragmentManager());
        // Tabs appear in the order pages are added, so the reward page comes first.
        adapter.add(new InviteGainFragment(), getString(R.string.invite_gain));
        adapter.add(new InviteChartFragment(), getString(R.string.invite_chart));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no item falls through to default handling.
        return true;
    }
}
