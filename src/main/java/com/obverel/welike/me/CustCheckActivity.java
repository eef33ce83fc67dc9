/*
 * Shows the signed-in user's list of scene services and lets the user open one, change its price
 * or switch it up or down. onCreate sets up the RecyclerView and reads the skill extra and the
 * cached user auth. It then loads the list for that user id and asks for storage and camera
 * permissions. The adapter calls back into doQuery, doPrice and doUpDown for a row. Price and
 * state changes go to the server, and the row is refreshed through mAdapter.replace on success.
 * The add menu item opens the apply screen, and a matching result clears the list and loads it
 * again.
 */
package com.obverel.welike.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.obverel.welike.adapter.ServCheckAdapter;
import com.obverel.welike.api.ServData;
import com.obverel.welike.dialog.PriceDialog;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.serv.SceneService;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows in ServCheckAdapter call back through QueryInterface, and this activity registers itself as
 * that receiver in onCreate.
 */
public class CustCheckActivity extends AppCompatActivity implements ServCheckAdapter.QueryInterface{
    RecyclerView recyclerView;
    private TextView tvEmpty;
    private ServCheckAdapter mAdapter;
    /**
     * Read from the "SKILL_ITEM" extra and passed on unchanged to CustApplyActivity in goAdd. It
     * is null when the extra is absent.
     */
    public Skill mItem;
    /**
     * Taken from UserAuthCache. onCreate and onActivityResult both call auth.getId(), so a user
     * must already be cached before this screen opens.
     */
    UserAuth auth;
    //  vars for permissions
    private String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * onRequestPermissionsResult handles both codes. checkPermissions sends only
     * PERMISSION_REQ_STAY, and the "authorized" toast appears only for PERMISSION_REQ_FORWARD.
     */
    private static final int PERMISSION_REQ_STAY = 8;
    private static final int PERMISSION_REQ_FORWARD = 16;

    /**
     * Points at the last list the server returned. Each successful load replaces the reference,
     * and onActivityResult clears it before a reload.
     */
    private List<SceneService> mList=new ArrayList<>();
    /**
     * The server's total, not the list size, decides whether the empty view is shown.
     */
    private int totalItem=0;
    private int pageSize=20;
    private int currentPage=1;
    private int priceBeforeSet;
    /**
     * Compared with a row's updown in doUpDown. While it stays null, that part of the check always
     * passes.
     */
    Integer isNull=null ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_check);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //返回键
        getSupportActionBar().setTitle(getString(R.string.service_apply_title));

        tvEmpty=(TextView)findViewById(R.id.tvEmpty);
        recyclerView =(RecyclerView)findViewById(R.id.recyclerView);

        // The adapter starts empty, and rows arrive through addItems once the request succeeds.
        mAdapter=new ServCheckAdapter(CustCheckActivity.this,new ArrayList<SceneService>());
        mAdapter.setQueryInterface(this); //设置接口
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, mLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        mItem= (Skill)getIntent().getSerializableExtra("SKILL_ITEM");
        auth= UserAuthCache.getInstance().getUserAuth();
        // The list request and the permission request both start here. Neither waits for the
        // other.
        initPageData(auth.getId());

        checkPermissions();
    }

    /**
     * Asks the server for this user's custom services. On success it stores the list and total,
     * hands the list to the adapter and toggles the empty view. The reload path in
     * onActivityResult clears the adapter before calling this again.
     */
    private void initPageData(String userId){
        ServData.getCustomServiceList(userId,new ServData.SkillCallBack() {
            @Override
            public void onSuccess(String message, List<SceneService> list, int total) {
                mList=list;
                totalItem=total;
                mAdapter.addItems(mList);
                // Example: total 0 shows tvEmpty, and total 3 hides it, whatever the list holds.
                if(totalItem==0)tvEmpty.setVisibility(View.VISIBLE);
                else tvEmpty.setVisibility(View.GONE);
            }

            // Both failure paths only show the message. The list and empty view stay as they were.
            @Override
            public void onFail(String error) {
                AppUtil.showToast(CustCheckActivity.this, error);
            }

            @Override
            public void onThrowable(String errorMsg) {
                AppUtil.showToast(CustCheckActivity.this, errorMsg);
            }
        });
    }

    @Override
    public void doQuery(SceneService mItem) {
        Intent intent=new Intent(CustCheckActivity.this, SkillShowActivity.class);
        // The numeric row id is turned into a string by concatenation, e.g. 42 becomes "42".
        intent.putExtra("USER_SKILL_ID",""+mItem.id);
        startActivity(intent);
    }

    @Override
    public void doPrice(SceneService mItem) {
        // The dialog gets the row's skill id and unit, and its save callback carries the chosen
        // price.
        PriceDialog dialog=new PriceDialog(this,mItem.skill_id,mItem.skill_unit);
        dialog.setOnCompleteListener(new PriceDialog.OnCompleteListener() {
            @Override
            public void onCompleteSave(String err, int price) {
                // The new price is written to the row before the server call. On failure the row
                // object gets its old price back.
                priceBeforeSet=mItem.price;
                mItem.price=price;
                setPrice(mItem);
            }
        });
        dialog.show();
    }
    /**
     * Sends skill_id, the row id as a string and the price already written to the row. The adapter
     * row is redrawn only when the server accepts.
     */
    private void setPrice(SceneService mItem){
        ServData.userService_SetPrice(mItem.skill_id, String.valueOf(mItem.id), mItem.price
                , new ServData.BasicCallBack() {
                    @Override
                    public void onSuccess(String message) {
                        mAdapter.replace(mItem);
                        AppUtil.showToast(CustCheckActivity.this,R.string.price_set_success);
                    }

                    @Override
                    public void onFail(String error) {
                        // priceBeforeSet is one shared field, so it holds the value saved by the
                        // most recent dialog save, not one per row.
                        mItem.price=priceBeforeSet;
                        AppUtil.showToast(CustCheckActivity.this,R.string.price_set_fail);
                    }

                    @Override
                    public void onThrowable(String errorMsg) {
                        mItem.price=priceBeforeSet;
                        AppUtil.showToast(CustCheckActivity.this, errorMsg);
                    }
                });
    }

    @Override
    public void doUpDown(SceneService mItem) {
        // Flips the state: 1 becomes 0, 0 becomes 1, and any other value becomes -1.
        final int updown = mItem.updown==1 ? 0 : (mItem.updown==0 ? 1 : -1);
        // The request goes out only for a row with status 1 and a price above 0. Otherwise the tap
        // does nothing and shows no toast.
        if((isNull == null || mItem.updown != isNull) && mItem.status==1 && mItem.price>0){
            ServData.userService_SetUpdown(mItem.skill_id, String.valueOf(mItem.id),updown, new ServData.BasicCallBack() {
                @Override
                public void onSuccess(String message) {
                    // The row changes only after the server confirms, so a failure leaves it
                    // showing the old state.
                    mItem.updown = updown;
                    mAdapter.replace(mItem);
                    // The row takes the new state, and the toast follows it: 1 shows the "up"
                    // message, 0 the "down" one.
                    if(mItem.updown==1)AppUtil.showToast(CustCheckActivity.this,R.string.service_setup_success);
                    else if(mItem.updown==0)AppUtil.showToast(CustCheckActivity.this,R.string.service_setdown_success);
                }

                @Override
                public void onFail(String error) {
                    AppUtil.showToast(CustCheckActivity.this,R.string.service_setupdown_fail);
                }

                @Override
                public void onThrowable(String errorMsg) {
                    AppUtil.showToast(CustCheckActivity.this, errorMsg);
                }
            });
        }
    }

    public void goAdd(){
        Intent intent=new Intent(CustCheckActivity.this, CustApplyActivity.class);
        intent.putExtra("SKILL_ITEM",mItem);
        // The apply screen starts with request code 0x1501.
        startActivityForResult(intent,0x1501);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                goAdd();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the child screen sets result code 0x1501. Any other result,
        // including a cancel, leaves the list as it is.
        if(resultCode==0x1501){
            // Both the stored list and the adapter are emptied before the reload, so the fresh
            // rows do not add to the old ones.
            mList.clear();
            mAdapter.clear();
            initPageData(auth.getId());
        }
    }



    /**
     * If any of the three permissions is missing, all three are requested together.
     */
    private void checkPermissions() {
        if(!permissionArrayGranted(null))
            requestPermissions(PERMISSION_REQ_STAY);
    }
    /**
     * Null means the PERMISSIONS array. The loop returns false at the first permission not
     * granted, and an empty array counts as granted.
     */
    private boolean permissionArrayGranted(String[] permissions) {
        if (permissions == null)
            permissions = PERMISSIONS;

        for (String per : permissions)
            if (!permissionGranted(per))
                return false;

        return true;
    }
    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_FORWARD || requestCode == PERMISSION_REQ_STAY){
            // Checks the current grant state of the returned permission names rather than
            // grantResults. An empty array from an interrupted request counts as granted.
            boolean granted = permissionArrayGranted(permissions);
            if (granted && requestCode == PERMISSION_REQ_FORWARD)
                AppUtil.showToast(this, R.string.permission_authorized);
            else if (!granted)
                toastNeedPermissions();
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }
}
