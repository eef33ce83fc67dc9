/*
 * Shows the outcome of a payment from three intent extras: BIZ_TYPE, PayStatus and PayResult. A
 * status of "success" prints the paid amount parsed from PayResult and calls UserData.getMySync;
 * "cancel" and every other value, including a missing one, only set the title. Leaving the screen
 * by the button or the up arrow opens the VIP screen or the coin screen according to BIZ_TYPE and
 * finishes this activity.
 */
package com.obverel.welike.pays;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.UserData;
import com.obverel.welike.me.MyCoinActivity;
import com.obverel.welike.me.VipActivity;
import com.obverel.welike.utils.AppUtil;

import org.json.JSONObject;

public class PayResultActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvResult;
    private Button btnBack;

    private String biz_type;
    private String pay_status;
    private String pay_Result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.pay_result_title);

        Intent intent = getIntent();
        biz_type = intent.getStringExtra("BIZ_TYPE");
        pay_status = intent.getStringExtra("PayStatus");
        pay_Result = intent.getStringExtra("PayResult");

        tvTitle = findViewById(R.id.tvTitle);
        tvResult = findViewById(R.id.tvResult);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // TextUtils.equals accepts null, so a missing PayStatus falls through to the failed title.
        if(TextUtils.equals(pay_status, "success")) {
            String show = getString(R.string.pay_success);
            tvTitle.setText(show);
            showSuccessResult();
            UserData.getMySync();
        }else if(TextUtils.equals(pay_status, "cancel")) {
            String show = getString(R.string.pay_cancel);
            tvTitle.setText(show);
        }else{
            String show = getString(R.string.pay_failed);
            tvTitle.setText(show);
        }
    }

    public void showSuccessResult(){
        try{
            // PayResult must be a JSON object holding the key "alipay_trade_app_pay_response";
            // getString returns that value as text even when it is a nested object, so the second
            // parse works for either form. Given
            // {"alipay_trade_app_pay_response":{"total_amount":"9.90"}}, total_amount becomes
            // "9.90".
            String response_str = new JSONObject(pay_Result).getString("alipay_trade_app_pay_response");
            JSONObject response_json = new JSONObject(response_str);
            // optString yields an empty string when the key is absent, so the formatted line is
            // still shown.
            String total_amount = response_json.optString("total_amount");
            response_json.optString("out_trade_no");

            String show = String.format(getString(R.string.pay_result_total), total_amount);
            System.out.println("pay_Result:" + show);
            tvResult.setText(show);
            tvResult.setVisibility(View.VISIBLE);
            AppUtil.showToast(this, show);
        }catch (Exception e){
            // Any parse error hides the result line and shows the exception text as a toast.
            System.out.println("pay_Result:" + e.toString());
            tvResult.setVisibility(View.GONE);
            tvResult.setText(pay_Result+"---------------------" + e.toString());
            AppUtil.showToast(this, e.toString());
        }
    }


    @Override
    public void onClick(View view) {
        if (view == btnBack) {
            back();
        }
    }

    public void back() {
        // Only "BuyVip" (VipbuyActivity's tag) returns to the VIP screen. Any other type, or none,
        // goes to the coin screen.
        if(TextUtils.equals(biz_type, "BuyVip")) {
            goVipBuy();
        }else{
            goRecharge();
        }
    }

    public void goVipBuy(){
        startActivity(new Intent(this, VipActivity.class));
        finish();
    }

    public void goRecharge(){
        startActivity(new Intent(this, MyCoinActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up navigation routes the same way as the back button; the method returns true for every
        // menu item.
        if (menuItem.getItemId() == android.R.id.home) {
            back();
        }
        return true;
    }
}
