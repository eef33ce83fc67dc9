/*
 * Shows the entries returned by getSubscribe_SelfList for the skill passed in as "SKILL_ITEM" and
 * lets the user set a price for that skill. onCreate wires the list and buttons, then initPageData
 * fetches rows, the checked flag and the stored price on an IO thread and applies them on the main
 * thread. The price dialog saves through setMinPrice or setMonthPrice, and their success path
 * rewrites the price label through refreshPrice. Coming back from the add screen with result code
 * 5633 clears the list and reloads it, and storage and camera permissions are requested once at
 * start.
 */
package com.obverel.welike.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.SkillCheckAdapter;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.SubscribeCheckRes;
import com.obverel.welike.dialog.PriceDialog;
import com.obverel.welike.model.serv.PeriodPrice;
import com.obverel.welike.model.serv.UserSkill;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SkillCheckActivity extends AppCompatActivity implements View.OnClickListener, SkillCheckAdapter.QueryInterface {
    RecyclerView recyclerView;
    Button btnSet;
    private LinearLayout linearEmpty;
    private Button btnGoAdd;

    private SkillCheckAdapter mAdapter;
    /**
     * Read from the intent in onCreate; its unit ("min", "month" or "time") picks the price text
     * and save call, and its id goes to the price dialog.
     */
    public Skill mItem;

    /**
     * onRequestPermissionsResult treats 8 and 16 alike, except that only 16 shows a toast on
     * success.
     */
    private final static int PERMISSION_REQ_STAY = 8;
    /**
     * 1 << 4 is 16, which keeps it distinct from PERMISSION_REQ_STAY (8).
     */
    private final static int PERMISSION_REQ_FORWARD = 1 << 4;
    /**
     * Checked as a whole: one missing entry makes permissionArrayGranted false, and
     * requestPermissions always asks for all three.
     */
    private String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Replaced by the rows of each successful load, not appended to.
     */
    private List<UserSkill> mList = new ArrayList<>();
    private int totalItem = 0;
    private int pageSize = 20;
    private int currentPage = 1;

    /**
     * Stays null until a load returns a price; together with isChecked it decides what tvPrice
     * shows.
     */
    private PeriodPrice userPrice = null;
    private boolean isChecked;
    TextView tvPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_check);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.skill_check_title));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearEmpty = (LinearLayout) findViewById(R.id.linearEmpty);
        btnGoAdd = (Button) findViewById(R.id.btnGoAdd);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        btnSet = (Button) findViewById(R.id.btnSet);
        btnSet.setOnClickListener(this);

        btnGoAdd.setOnClickListener(this);

        // Starts empty; rows arrive through addItems in initPageData, and setQueryInterface routes
        // row taps to doQuery.
        mAdapter = new SkillCheckAdapter(this, new ArrayList<>());
        mAdapter.setQueryInterface(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(mAdapter);

        Intent urlIntent = getIntent();
        // Later code reads mItem.id and mItem.unit without null checks, so the starting intent
        // must carry a Skill under "SKILL_ITEM".
        mItem = (Skill) urlIntent.getSerializableExtra("SKILL_ITEM");

        initPageData(mItem.id);

        // Runs right after the load starts; the network call does not wait for the permission
        // answer.
        checkPermissions();
    }




    @Override
    public void onClick(View v) {
        if(v == btnSet){
            PriceDialog priceDialog = new PriceDialog(SkillCheckActivity.this,mItem.id,mItem.unit);
            priceDialog.setOnCompleteListener(new PriceDialog.OnCompleteListener() {
                @Override
                public void onCompleteSave(String id, int price) {
                    // A "time" skill, or any other unit, has no branch here, so saving from the
                    // dialog sends nothing for it.
                    if(mItem.unit.equals("min")){
                        setMinPrice(id,price);
                    } else if (mItem.unit.equals("month")){
                        setMonthPrice(id,price);
                    }
                }
            });
            priceDialog.show();
        }
        else if (v==btnGoAdd){
            goAdd();
        }
    }

    /**
     * 刷新價格顯示
     */
    private void refreshPrice(int n){
        // Starts empty so an unknown unit clears the label. Example: unit "month" and n = 30 put
        // 30 into price_set_monthvalue.
        String strPrice = "";
        if(mItem.unit.equals("min")){
            strPrice = String.format(getString(R.string.price_set_minvalue), n);
        } else if (mItem.unit.equals("month")){
            strPrice = String.format(getString(R.string.price_set_monthvalue), n);
        } else if (mItem.unit.equals("time")){
            strPrice = String.format(getString(R.string.price_set_timevalue), n);
        }
        tvPrice.setText(strPrice);
    }

    /**
     * 设置每分钟费用
     */
    private void setMinPrice(String id, int price) {
        // Runs the call on an IO thread and delivers the result on the main thread so the toast
        // and label can touch views. Only a true status updates the label, using the price just
        // sent; errors are printed only, with no message to the user.
        AuthClient.getInstance().setMinPrice(id,price)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes response) throws Exception {
                        if (response.getStatus()){
                            AppUtil.showToast(SkillCheckActivity.this, R.string.price_set_success);
                            refreshPrice(price);
                        } else {
                            AppUtil.showToast(SkillCheckActivity.this, R.string.price_set_fail);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" setMinPrice throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 设置每月费用
     */
    private void setMonthPrice(String id, int price) {
        // Same success, failure and error handling as setMinPrice, logging under its own tag.
        AuthClient.getInstance().setMinPrice(id,price)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes response) throws Exception {
                        if (response.getStatus()){
                            AppUtil.showToast(SkillCheckActivity.this, R.string.price_set_success);
                            refreshPrice(price);
                        } else {
                            AppUtil.showToast(SkillCheckActivity.this, R.string.price_set_fail);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" setMonthPrice throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * 加载页面信息
     */
    private void initPageData(String skillId) {
        // One response fills the fields and the views; a false status shows the server message and
        // leaves the list and price label untouched.
        AuthClient.getInstance().getSubscribe_SelfList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubscribeCheckRes<UserSkill>>() {
                    @Override
                    public void accept(SubscribeCheckRes<UserSkill> response) throws Exception {
                        if (response.getStatus()){
                            mList = response.getRows();
                            totalItem = response.getTotal();
                            isChecked = response.getIsChecked();
                            userPrice = response.getPrice();

                            // Checked with a positive fee shows the formatted fee and the set
                            // button; checked with no price shows a per-unit hint and leaves
                            // btnSet as it was; anything else, including a fee of 0 or less, hides
                            // both. Example: unit "time" and fee 50 give price_set_timevalue with
                            // 50.
                            if(isChecked && userPrice != null && userPrice.monthly_fee > 0){
                                String strPrice = "";
                                if(mItem.unit.equals("time")){
                                    strPrice = String.format(getString(R.string.price_set_timevalue), userPrice.monthly_fee);
                                } else if(mItem.unit.equals("month")){
                                    strPrice = String.format(getString(R.string.price_set_monthvalue), userPrice.monthly_fee);
                                } else{
                                    strPrice = String.format(getString(R.string.price_set_minvalue), userPrice.monthly_fee);
                                }
                                tvPrice.setText(strPrice);
                                btnSet.setVisibility(View.VISIBLE);
                            } else if(isChecked && userPrice == null){
                                if(mItem.unit.equals("time")){
                                    tvPrice.setText(getString(R.string.price_set_timenote));
                                }
                                else if(mItem.unit.equals("month")){
                                    tvPrice.setText(getString(R.string.price_set_monthnote));
                                }
                                else{
                                    tvPrice.setText(getString(R.string.price_set_minnote));
                                }
                            } else {
                                tvPrice.setVisibility(View.INVISIBLE);
                                btnSet.setVisibility(View.INVISIBLE);
                            }

                            // addItems appends, so a reload must clear the adapter first, as
                            // onActivityResult does.
                            mAdapter.addItems(mList);
                            // The empty view follows the server total, not the number of rows
                            // received.
                            if (totalItem > 0){
                                linearEmpty.setVisibility(View.GONE);
                            } else
                                linearEmpty.setVisibility(View.VISIBLE);
                        } else {
                            AppUtil.showToast(SkillCheckActivity.this, response.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Network or parsing errors are both shown to the user and printed.
                        AppUtil.showToast(SkillCheckActivity.this, throwable.toString());
                        System.out.println("Page User Skill throwable:" + throwable.toString());
                    }
                });
    }

    @Override
    public void doQuery(UserSkill item) {
        Intent intent = new Intent(SkillCheckActivity.this, SkillShowActivity.class);
        // The id is sent as a string extra.
        intent.putExtra("USER_SKILL_ID", ""+item.id);
        startActivity(intent);
    }

    /**
     * 进入新增页面
     */
    public void goAdd() {
        Intent intent = new Intent(SkillCheckActivity.this, SkillApplyActivity.class);
        intent.putExtra("SKILL_ITEM", mItem);
        // Sends the same Skill on, so the add screen sees the same id and unit.
        startActivityForResult(intent, 5633);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_add) {
            goAdd();
        }
        // Returns true for every item, so the event counts as handled even when neither branch
        // runs.
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the returned result code is 5633, whatever the request code; clearing
        // mList and the adapter first keeps addItems from doubling rows.
        if (resultCode == 5633) {
            mList.clear();
            mAdapter.clear();
            initPageData(mItem.id);
        }
    }

    /**
     * 检测一堆权限
     */
    private void checkPermissions() {
        // null selects the class PERMISSIONS list.
        if (!permissionArrayGranted(null))
            requestPermissions(PERMISSION_REQ_STAY);
    }

    // 判断数组权限
    private boolean permissionArrayGranted(String[] permissions) {
        // An empty array returns true because the loop never runs.
        if (null == permissions)
            permissions = PERMISSIONS;
        for (String p : permissions)
            if (!permissionGranted(p)) return false;
        return true;
    }

    // 判断单个权限
    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int req) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, req);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts at 0, which equals PackageManager.PERMISSION_GRANTED, so a request code other
        // than 8 or 16 counts as granted and shows nothing.
        int granted = 0;
        boolean openring = false;
        switch (requestCode) {
            case PERMISSION_REQ_STAY:
            case PERMISSION_REQ_FORWARD:
                openring = requestCode == PERMISSION_REQ_FORWARD;
                // Rechecks the permissions the system passed back with checkSelfPermission instead
                // of reading grantResults.
                granted = permissionArrayGranted(permissions)
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                break;
            default:
                break;
        }

        // do not force granting
        if (granted == PackageManager.PERMISSION_GRANTED) {
            // Only a request made with code 16 confirms success with a toast; code 8 stays silent.
            if (openring)
                AppUtil.showToast(this, "已获得授权");
        } else toastNeedPermissions();
    }

    private void toastNeedPermissions() {
        // Any denial, for either request code, shows this long toast without asking again.
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }

}
