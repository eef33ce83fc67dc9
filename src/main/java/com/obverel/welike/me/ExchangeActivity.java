/*
 * Lets the user exchange part of an exchangeable balance through the server. onCreate loads the
 * user's sync record, shows exchangenum as the balance and caches the record. The submit button
 * checks the typed amount against that balance and a minimum of 7, then calls exchangeGoldCoin off
 * the main thread. On success the cached record is reduced by the amount and the screen closes
 * with result code 4610.
 */
package com.obverel.welike.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ExchangeActivity extends AppCompatActivity implements View.OnClickListener{
    EditText etNumber;
    TextView tvBalance;
    Button btnSubmit;
    /**
     * Copied from the sync record when it loads. Only exchangenum is used to check the typed
     * amount.
     */
    private int goldnum=0,exchangenum=0;
    /**
     * Stays null until the load succeeds, and submit refuses to run while it is null.
     */
    private UserSync sync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //返回键
        getSupportActionBar().setTitle(getString(R.string.exchange_title));

        etNumber=(EditText)findViewById(R.id.etNumber);
        tvBalance=(TextView) findViewById(R.id.tvBalance);
        btnSubmit=(Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        initData();
    }
    private void initData(){
        UserData.loadMySync(getApplicationContext(), new UserData.SyncCallBack(){
            @Override
            public void onSuccess(UserSync uSync) {
                sync = uSync;
                if(sync != null){
                    System.out.println("sync.exchangenum:"+sync.exchangenum);
                    // The balance text is built from the exchange_balance format string with
                    // exchangenum.
                    String balance = String.format(getString(R.string.exchange_balance) , sync.exchangenum);
                    tvBalance.setText(balance);
                    goldnum=sync.goldnum;
                    exchangenum=sync.exchangenum;
                    UserSyncCache.getInstance().setUserSync(sync);   //cache
                }
            }
            @Override
            public void onFail(String error) {
                AppUtil.showToast(ExchangeActivity.this, error);
            }
            @Override
            public void onThrowable(String errorMsg) {
                AppUtil.showToast(ExchangeActivity.this, errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==btnSubmit){
            if(sync == null){
                AppUtil.showToast(ExchangeActivity.this, "未能访问到用户余额");
                return;
            }
            String num=etNumber.getText().toString();
            if(TextUtils.isEmpty(num)){
                AppUtil.showToast(ExchangeActivity.this,R.string.exchange_number_empty);
                return;
            }
            int value;
            // Text that is not a number, or does not fit in an int, gets the same range message as
            // an amount above the balance.
            try{
                value=Integer.parseInt(num);
            }catch(NumberFormatException e){
                AppUtil.showToast(ExchangeActivity.this,R.string.exchange_number_range);
                return;
            }
            // The balance is checked first, then the minimum. Example with exchangenum 50: 60
            // gives the range message, 5 or any negative number gives the minimum message, and 20
            // goes on to doExchange(20).
            if(value>(exchangenum)){
                AppUtil.showToast(ExchangeActivity.this,R.string.exchange_number_range);
                return;
            }else if(Integer.parseInt(num)<7){
                AppUtil.showToast(ExchangeActivity.this,R.string.exchange_number_min);
                return;
            }

            doExchange(Integer.parseInt(num));
        }

    }
    private void doExchange(int change_num){
        // The request runs on an io thread. Results come back on the main thread, so the toasts
        // and cache updates run there.
        WebClient.getInstance().exchangeGoldCoin(change_num)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<BasicRes>() {
                @Override
                public void accept(BasicRes res) throws Exception {
                    if(res.getStatus()){
                        AppUtil.showToast(ExchangeActivity.this,R.string.successfully);
                        if(sync != null) {
                            // Both counters drop by the same amount. Example: goldnum 100 and
                            // exchangenum 50 with 20 exchanged become 80 and 30.
                            sync.goldnum = sync.goldnum - change_num;
                            sync.exchangenum = sync.exchangenum - change_num ;

                            UserSyncCache.getInstance().setUserSync(sync);   //cache
                        }
                        // The screen closes only after a successful exchange. A failed status
                        // keeps it open for another try.
                        doFinish();
                    }else{
                        AppUtil.showToast(ExchangeActivity.this,R.string.failed);
                    }
                }
            }, new Consumer<Throwable>() {
                // Errors are logged and the user is told; the screen stays open.
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    System.out.println("doExchange throwable:" + throwable.toString());
                    AppUtil.showToast(ExchangeActivity.this,R.string.failed);
                }
            });
    }
    private void doFinish(){
        // Result code 4610 tells the caller the exchange went through. Leaving with the home
        // button finishes without setting it.
        setResult(4610, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
