/*
 * Moves money from the user's income balance to one of the user's payment accounts. onCreate wires
 * the views and starts two independent loads. initData fetches the user sync, which holds the
 * balance and the currency key. initAccounts fills the spinner and selects the first activated
 * account. Submit checks, in order, that the sync has loaded, that an account is selected, and
 * that the amount parses to a number above 0 and at most cashnum. Only then does doWithdraw send
 * the request. Success returns result code 0x1203 and closes the screen. The accounts button opens
 * MyAccountActivity, and the list is reloaded when that screen returns.
 */
package com.obverel.welike.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.adapter.DropDownAccountAdapter;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.profile.Account;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现：从收入余额中提现到选中的收款账号，成功后以结果码0x1203返回钱包。
 * 收款账号在MyAccountActivity中查看和设置启用
 */
public class WithdrawActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for MyAccountActivity; onActivityResult reloads the accounts only for this
     * code.
     */
    private static final int REQUEST_ACCOUNTS = 0x1204;

    TextView tvBalance;
    Spinner spAccount;
    Button btnAccounts;
    EditText etMoney;
    Button btnSubmit;

    /**
     * Stays null until loadMySync succeeds. Submit refuses to run while it is null, because both
     * the upper limit and curkey come from it.
     */
    private UserSync sync;
    /**
     * This list is handed to DropDownAccountAdapter, and the selection loop in initAccounts reads
     * it directly after filling through the adapter. That loop therefore depends on the adapter
     * working on this same list.
     */
    private List<Account> mAccounts = new ArrayList<>();
    private DropDownAccountAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.withdraw_title));

        tvBalance = findViewById(R.id.tvBalance);
        spAccount = findViewById(R.id.spAccount);
        btnAccounts = findViewById(R.id.btnAccounts);
        etMoney = findViewById(R.id.etMoney);
        btnSubmit = findViewById(R.id.btnSubmit);

        mAdapter = new DropDownAccountAdapter(this, mAccounts);
        spAccount.setAdapter(mAdapter);

        btnAccounts.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // The two loads run side by side and either may finish first. Submit can be pressed before
        // both return, and the null checks in onClick cover that.
        initData();
        initAccounts();
    }

    private void initData() {
        UserData.loadMySync(getApplicationContext(), new UserData.SyncCallBack() {
            @Override
            public void onSuccess(UserSync uSync) {
                sync = uSync;
                if (sync != null) {
                    // The withdraw_balance string takes cashnum first and curkey second.
                    tvBalance.setText(String.format(getString(R.string.withdraw_balance), sync.cashnum, sync.curkey));
                    UserSyncCache.getInstance().setUserSync(sync);   //cache
                }
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(WithdrawActivity.this, error);
            }

            @Override
            public void onThrowable(String errorMsg) {
                AppUtil.showToast(WithdrawActivity.this, errorMsg);
            }
        });
    }

    /**
     * Loads the accounts into the drop-down and selects the activated one.
     */
    private void initAccounts() {
        AuthClient.getInstance().getMyAccountList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Account>>() {
                    @Override
                    public void accept(PageRes<Account> res) throws Exception {
                        if (res.getStatus()) {
                            // Clearing first keeps a reload after MyAccountActivity from adding
                            // the accounts a second time.
                            mAdapter.clear();
                            if (res.getRows() != null) {
                                mAdapter.addItems(res.getRows());
                            }
                            // The first activated account wins. If none is activated, setSelection
                            // is never called here.
                            for (int i = 0; i < mAccounts.size(); i++) {
                                if (mAccounts.get(i).activated) {
                                    spAccount.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            // On a false status the spinner is not cleared, so it keeps whatever
                            // accounts it showed before.
                            System.out.println("Page Account Error:" + res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page Account throwable:" + throwable.toString());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            if (sync == null) {
                AppUtil.showToast(this, R.string.get_mysync_failed);
                return;
            }
            // getSelectedItem returns null while the spinner has no items, for example before
            // initAccounts returns.
            Account account = (Account) spAccount.getSelectedItem();
            if (account == null) {
                AppUtil.showToast(this, R.string.withdraw_account_empty);
                return;
            }
            String money = etMoney.getText().toString().trim();
            if (TextUtils.isEmpty(money)) {
                AppUtil.showToast(this, R.string.withdraw_money_empty);
                return;
            }
            double value;
            try {
                // Input such as "1e2" parses to 100. Text that is not a number reuses the
                // empty-amount toast.
                value = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                AppUtil.showToast(this, R.string.withdraw_money_empty);
                return;
            }
            // With cashnum 50, an entry of 50 passes, while 50.01, 0 and -3 are all rejected with
            // the range toast.
            if (value <= 0 || value > sync.cashnum) {
                AppUtil.showToast(this, R.string.withdraw_money_range);
                return;
            }
            doWithdraw(account, value);
        } else if (v == btnAccounts) {
            startActivityForResult(new Intent(this, MyAccountActivity.class), REQUEST_ACCOUNTS);
        }
    }

    private void doWithdraw(Account account, double money) {
        // The account id goes as text, the amount as a double, and the currency key from the sync
        // loaded in initData.
        WebClient.getInstance().withdraw(String.valueOf(account.id), money, sync.curkey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            AppUtil.showToast(WithdrawActivity.this, R.string.successfully);
                            // 0x1203 makes the wallet reload its balances.
                            setResult(0x1203, new Intent());
                            finish();
                        } else {
                            AppUtil.showToast(WithdrawActivity.this, res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("withdraw throwable:" + throwable.toString());
                        // The toast shows the throwable's full toString, including its class name.
                        AppUtil.showToast(WithdrawActivity.this, throwable.toString());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the list reloads even when MyAccountActivity was left with
        // Back.
        if (requestCode == REQUEST_ACCOUNTS) {
            // The activated account may have changed there.
            initAccounts();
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
