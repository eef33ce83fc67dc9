/*
 * Shows a booking form for another user's service, filled from the launching intent's extras,
 * where the buyer sets a quantity with minus and plus buttons, a day offset (today, tomorrow or
 * the day after) in a spinner and a time in a dialog. The spinner listener and the time dialog
 * write the shared fields day, hour and minute, which submit reads. Submit rejects an order for
 * one's own service and any quantity below 1, builds a "date time" string and sends it through
 * OrderData.orderCreate. On success it shows the server message and opens MyOrdersActivity.
 */
package com.obverel.welike.users;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.api.OrderData;
import com.obverel.welike.dialog.TimepickerDialog;
import com.obverel.welike.me.MyOrdersActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.biz.Order;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 创建预约界面
 */
public class UserOrderActivity extends AppCompatActivity implements  View.OnClickListener {

    public Button btnSubmit;
    public ImageView ivMinus;
    public ImageView ivAdd;
    public ImageView ivHeadphoto;
    public EditText etQuantity;
    public EditText etMemo;
    public TextView tvNickname;
    public TextView tvPrice;
    public TextView tvApply_name;
    public TextView tvTotal;
    public Spinner spinnerDate;
    public TextView tvTime;

    /**
     * Service owner and service data copied from the intent in onCreate; mPrice is the unit price,
     * multiplied by the quantity for the total and sent with the order.
     */
    public String mUser_id;
    public String mNickname;
    public int mPrice;
    public String mHeadphoto;
    public String mApply_name;
    public String mItem_id;
    public String mUnit;

    /**
     * Signed-in user read from the cache at creation; submit compares its id with mUser_id.
     */
    UserAuth auth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//返回键
        getSupportActionBar().setTitle(getString(R.string.order_title));
        ivHeadphoto = findViewById(R.id.ivHeadphoto);
        tvNickname = findViewById(R.id.tvNickname);
        tvPrice = findViewById(R.id.tvPrice);
        tvApply_name = findViewById(R.id.tvApply_name);
        spinnerDate =findViewById(R.id.spinnerDate);
        tvTime = findViewById(R.id.tvTime);

        // Spinner positions 0, 1 and 2 of dayArray become day offsets 0, 1 and 2 in
        // spinnerSelectedListenner.
        dayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dayArray);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(dayAdapter);
        spinnerDate.setOnItemSelectedListener(new spinnerSelectedListenner());
        spinnerDate.setVisibility(View.VISIBLE);

        ivMinus = findViewById(R.id.ivMinus);
        etQuantity = findViewById(R.id.etQuantity);
        ivAdd = findViewById(R.id.ivAdd);
        tvTotal = findViewById(R.id.tvTotal);
        etMemo = findViewById(R.id.etMemo);

        btnSubmit = findViewById(R.id.btnSubmit);
        ivMinus.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvTime.setOnClickListener(this);

        Intent intent = getIntent();
        mUser_id = intent.getStringExtra("USER_ID");
        mNickname = intent.getStringExtra("User_NickName");
        mHeadphoto = intent.getStringExtra("User_Headphoto");

        // Both callers (ProfileFragment, ServShowActivity) put the item id as a long.
        mItem_id = String.valueOf(intent.getLongExtra("SERVICE_ITEM_ID", 0));
        mApply_name = intent.getStringExtra("SERVICE_APPLY_NAME");
        // A missing price extra gives 0, so every total shown is 0 as well.
        mPrice = intent.getIntExtra("SERVICE_PRICE", 0);
        mUnit = intent.getStringExtra("SERVICE_UNIT");

        auth = UserAuthCache.getInstance().getUserAuth();
        // Runs after the extras are read, because it displays them.
        initData();
    }

    private void initData() {
        Glide.with(this).load(mHeadphoto).into(ivHeadphoto);
        tvNickname.setText(mNickname);
        String priceStr= String.format(getString(R.string.service_price), mPrice, mUnit);
        tvPrice.setText(priceStr);
        tvApply_name.setText(mApply_name);
        // Starts at quantity 1 with a total of one unit price, the same lower bound the minus
        // button keeps.
        etQuantity.setText("1");
        tvTotal.setText("" + mPrice * 1);
    }


    @Override
    public void onClick(View v) {
        // Read once for all branches; only the quantity branches and submit use it.
        String quantityStr = etQuantity.getText().toString();

        int quantity ;

        if (v == ivMinus) {

            // Digits only, so empty text, signs and spaces are rejected before parseInt; leading
            // zeros pass, e.g. "03" parses to 3.
            if (!Pattern.matches("^[0-9]+$",quantityStr)){
                AppUtil.showToast(this, R.string.service_quantity_invalid);
                return;
            }

            quantity = Integer.parseInt(quantityStr);
            quantity = quantity - 1;

            // Clamps at 1: from "1" or "0" the result is 0 or -1 and the field resets to "1"; from
            // "5" it shows 4 and a total of 4 * mPrice.
            if (quantity < 1) {
                quantity = 1;
                etQuantity.setText("1");
            }else {
                etQuantity.setText("" + quantity);
            }

            tvTotal.setText("" + quantity*mPrice);

        } else if (v == ivAdd) {

            if (!Pattern.matches("^[0-9]+$",quantityStr)){
                AppUtil.showToast(this, R.string.service_quantity_invalid);
                return;
            }

            quantity = Integer.parseInt(quantityStr);
            quantity = quantity+1;

            if (quantity < 1) {
                quantity = 1;
                etQuantity.setText("1");
            }else {
                etQuantity.setText("" + quantity);
            }

            tvTotal.setText("" + quantity * mPrice);

        }else if (v == tvTime) {
            // The dialog opens on the last chosen time, 17:30 before any change, and its callback
            // writes the new values back to the fields that submit reads.
            TimepickerDialog mDialog = new TimepickerDialog(this, hour, minute);
            mDialog.setOnCompleteListener(new TimepickerDialog.OnCompleteListener() {

                @Override
                public void onCompleteInput(int hour, int minute) {

                    UserOrderActivity.this.hour = hour;
                    UserOrderActivity.this.minute = minute;
                    // Two digits each, so 9:05 shows as "09:05". Submit builds the same form into
                    // deliverytime.
                    tvTime.setText(String.format(Locale.US, "%02d:%02d", hour, minute));

                }
            });
            mDialog.show();

        } else if (v == btnSubmit) {
            // Compared as numbers, so ids that differ only in leading zeros still count as the
            // same user.
            if (Long.parseLong(auth.getId()) == Long.parseLong(mUser_id)) {
                AppUtil.showToast(this,R.string.order_buy_self);
                return;
            }

            // Stricter than the plus and minus check: at least one nonzero digit is required, so
            // "0" and "000" fail while "010" passes and is sent as 10.
            if (!Pattern.matches("^0*[1-9][0-9]*$",quantityStr)){
                AppUtil.showToast(this, R.string.service_quantity_invalid);
                return;
            }

            // Date is today plus the spinner offset; Calendar rolls over month and year ends, e.g.
            // the last day of a year plus 1 becomes the first day of the next year.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, day);
            String mDateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            System.out.println("this time add 10 days = " + mDateTime);

            if (TextUtils.isEmpty(mDateTime)) {
                AppUtil.showToast(this,R.string.service_date_empty);
                return;
            }

            // Built like the label in the time callback, so with no time picked it is "17:30".
            String mTime = String.format(Locale.US, "%02d:%02d", hour, minute);
            if (TextUtils.isEmpty(mTime)) {
                AppUtil.showToast(this,R.string.service_time_empty);
                return;
            }

            // This sends the form "yyyy-MM-dd HH:mm", for example "yyyy-MM-dd 09:05".
            String deliverytime = mDateTime + " " + mTime;

            System.out.println("deliverytime = " + deliverytime);
            String memo = etMemo.getText().toString();

            // uid is the service owner's id from the intent, not the buyer's; the result arrives
            // in the callbacks of orderCreate below.
            orderCreate(Long.parseLong(mUser_id), String.valueOf(mItem_id), mPrice, Integer.parseInt(quantityStr), deliverytime, memo);

        }

    }

    /**
     * day is the offset in days set by the spinner; hour and minute start at 17:30 and are
     * replaced by the time dialog.
     */
    public int day = 0;
    public int hour = 17;
    public int minute = 30;
    private static final String[] dayArray = {"今天","明天", "后天"};
    private ArrayAdapter<String> dayAdapter;
    private class spinnerSelectedListenner implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            parent.getItemAtPosition(position).toString();

            if (position == 1) {
                day = 1;
            } else if (position == 2) {
                day = 2;
            } else {
                day = 0;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    /**
     * On success the server message is shown and MyOrdersActivity is started on top of this
     * screen; on failure or error only the message is shown, so the form stays filled in for
     * another try.
     */
    private void orderCreate(long uid, String itemid, int price, int quantity, String deliverytime, String memo){
        OrderData.orderCreate(uid, itemid, price, quantity, deliverytime, memo, new OrderData.CreateCallBack() {
            @Override
            public void onSuccess(String add, Order order) {
                AppUtil.showToast(UserOrderActivity.this, add);
                goMyOrders();
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(UserOrderActivity.this, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(UserOrderActivity.this, msg);
            }
        });
    }


    /**
     * 跳转到我的收单界面
     */
    public void goMyOrders(){
        Intent intent = new Intent(UserOrderActivity.this, MyOrdersActivity.class);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; true is returned for every item, so other menu items
        // also count as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

}
