/*
 * Wallet home screen. It shows the gold balance, the cash balance and the currency text, and links
 * to recharge, gold history, exchange, withdraw and income screens. initData loads the user's sync
 * data through UserData. On success it fills the labels and stores the data in UserSyncCache,
 * which the history screens read for their totals. Recharge, exchange and withdraw are started for
 * a result, and returning from any of them runs initData again so the balances reflect the change.
 */
package com.obverel.welike.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.UserData;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.utils.AppUtil;

public class MyWalletActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Last synced data. It is null until the first successful load.
     */
    UserSync sync;

    TextView tvGoldnum;
    Button btnRecharge;
    Button btnLookGold;

    TextView tvCashnum;
    TextView tvCurtext;
    Button btnExchange;
    Button btnWithdraw;
    Button btnLookIncome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.mywallet_title));

        tvGoldnum = (TextView) findViewById(R.id.tvGoldnum);
        btnRecharge = (Button) findViewById(R.id.btnRecharge);
        btnLookGold = (Button) findViewById(R.id.btnLookGold);

        tvCashnum = (TextView) findViewById(R.id.tvCashnum);
        tvCurtext = (TextView) findViewById(R.id.tvCurtext);
        btnExchange = (Button) findViewById(R.id.btnExchange);
        btnWithdraw = (Button) findViewById(R.id.btnWithdraw);
        btnLookIncome = (Button) findViewById(R.id.btnLookIncome);

        btnRecharge.setOnClickListener(this);
        btnLookGold.setOnClickListener(this);
        btnExchange.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);
        btnLookIncome.setOnClickListener(this);

        initData();
    }

    private void initData() {
        // 使用同步的用户信息 - 同时做缓存
        UserData.loadMySync(getApplicationContext(), new UserData.SyncCallBack() {
            @Override
            public void onSuccess(UserSync data) {
                sync = data;
                // If the callback delivers null, the labels and the cache are left as they were.
                if (sync != null) {
                    tvGoldnum.setText("" + sync.goldnum);
                    tvCashnum.setText("" + sync.cashnum);
                    tvCurtext.setText("" + sync.curkey);
                    // 更新缓存
                    UserSyncCache.getInstance().setUserSync(sync);
                }
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(MyWalletActivity.this, msg);
            }

            @Override
            public void onThrowable(String error) {
                AppUtil.showToast(MyWalletActivity.this, error);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // All five buttons share this listener, so each one is told apart by reference comparison.
        if (v == btnRecharge) {
            // Each request code here has a matching case in onActivityResult, which reloads the
            // balances.
            startActivityForResult(new Intent(this, RechargeActivity.class), 0x1201);
        } else if (v == btnLookGold) {
            startActivity(new Intent(this, MyCoinActivity.class));
        } else if (v == btnExchange) {
            startActivityForResult(new Intent(this, ExchangeActivity.class), 0x1202);
        } else if (v == btnWithdraw) {
            startActivityForResult(new Intent(this, WithdrawActivity.class), 0x1203);
        } else if (v == btnLookIncome) {
            startActivity(new Intent(this, MyTradeActivity.class));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever resultCode is, so backing out of a screen also triggers a fresh sync.
        // Any other request code is ignored.
        switch (requestCode) {
            case 0x1201:
                //recharge back
                initData();
                break;

            case 0x1202:
                //Exchange back
                initData();
                break;

            case 0x1203:
                //Withdraw back
                initData();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Only the Up arrow finishes the activity, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

}
