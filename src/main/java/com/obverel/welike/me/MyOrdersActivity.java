/*
 * Orders screen: a ViewPager with the bought page first and the sold page second is tied to the
 * TabLayout. Results of activities started for this screen are passed on to every attached
 * fragment, and the home arrow closes it.
 */
package com.obverel.welike.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obverel.welike.R;
import com.obverel.welike.chats.ChatsPageAdapter;

/**
 * 我的订单：两个标签页，我买的（CostsFragment）和我卖的（IncomeFragment）
 */
public class MyOrdersActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.myorders_title));

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);

        ChatsPageAdapter adapter = new ChatsPageAdapter(getSupportFragmentManager());
        // The order of add decides tab order, so bought comes before sold.
        adapter.add(new CostsFragment(), getString(R.string.myorders_costs));
        adapter.add(new IncomeFragment(), getString(R.string.myorders_income));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 申诉页由CostsFragment以本页启动（AppealActivity.actionStart），结果交给各标签页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment gets each result whatever its requestCode, so each tab must
        // check the code itself and ignore results it did not ask for.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so none falls through to default handling.
        return true;
    }
}
