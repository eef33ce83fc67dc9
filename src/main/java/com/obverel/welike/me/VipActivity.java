/*
 * Shows the cached VIP expiry date and opens VipbuyActivity to buy more time. onCreate reads the
 * expiry from the UserSyncCache singleton. The buy button starts the purchase screen with request
 * code 6401 and passes the current expiry as the "VipExpired" extra. onActivityResult writes a
 * returned "VipExpired" string back into the label.
 */
package com.obverel.welike.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;

public class VipActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvExpireDate;
    Button btnBuy;
    UserSync sync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.vip_title));


        tvExpireDate = findViewById(R.id.tvExpireDate);
        btnBuy = findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this);

        sync = UserSyncCache.getInstance().getUserSync();
        // With no cached sync or an empty expiry, the label keeps whatever text the layout gives
        // it.
        if (sync != null && sync.vipexpired != null && !TextUtils.isEmpty(sync.vipexpired)) {
            tvExpireDate.setText(sync.vipexpired);

        }

    }

    @Override
    public void onClick(View v) {
        if (v == btnBuy) {
            Intent intent = new Intent(this, VipbuyActivity.class);
            intent.putExtra("VipExpired",sync.vipexpired);
            startActivityForResult(intent,6401);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 6401 updates the label; any other code, including a cancelled
        // result, leaves the shown date unchanged.
        if (resultCode == 6401) {
           String expired = data.getStringExtra("VipExpired");
           tvExpireDate.setText(expired);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
