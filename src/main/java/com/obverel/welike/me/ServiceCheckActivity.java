/*
 * Lists the current user's custom services and lets the user open a service's details, set its
 * price, or put it up and take it down. onCreate builds the list, loads the data through
 * initPageData and checks storage and camera permissions. The adapter calls back through doQuery,
 * doPrice and doUpDown; after a successful request, each of the last two hands the changed item
 * back to the adapter's replace. The price flow changes the item's price before the request and
 * keeps the old value in priceBeforeSet, so a failure can put it back. The add menu opens the
 * apply screen, and a returned result code of 5377 clears and reloads the list.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.ServiceCheckAdapter;
import com.obverel.welike.api.ServData;
import com.obverel.welike.dialog.PriceDialog;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.serv.SceneService;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceCheckActivity extends AppCompatActivity implements ServiceCheckAdapter.QueryInterface {

    /**
     * Request codes 8 and 16. onRequestPermissionsResult treats both the same, except that only
     * the second shows a toast when every permission is granted.
     */
    private static final int PERMISSION_REQ_STAY = 1<<3;
    private static final int PERMISSION_REQ_FORWARD = 1<<4;

    /**
     * Default set for permissionArrayGranted and the exact set passed to every permission request;
     * the check passes only when each one is granted.
     */
    private String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    UserAuth auth;
    private ServiceCheckAdapter mAdapter;
    RecyclerView recyclerView;
    private TextView tvEmpty;

    /**
     * Holds the list from the latest successful load; onActivityResult clears it before reloading.
     */
    private List<SceneService> mList=new ArrayList<>();
    /**
     * Total reported by the server. It decides whether the empty-state text shows, even if the
     * returned list size differs.
     */
    private int totalItem=0;
    private int pageSize = 20;
    private int currentPage=1;

    public Skill mItem;

    /**
     * Price the item had before the dialog changed it. Both failure callbacks of setPrice copy it
     * back into the item.
     */
    private int priceBeforeSet;

    /**
     * The up/down guard compares updown with this value only when it is not null.
     */
    Integer isNull = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_check);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.service_apply_title));

        tvEmpty = findViewById(R.id.tvEmpty);
        recyclerView=findViewById(R.id.recyclerView);
        // The adapter starts empty; rows arrive through addItems once initPageData succeeds.
        mAdapter=new ServiceCheckAdapter(this,new ArrayList<>());
        mAdapter.setQueryInterface(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this,layoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // Skill passed in by the caller; here it is only forwarded to the apply screen by goAdd.
        mItem = (Skill) getIntent().getSerializableExtra("SKILL_ITEM");
        // The user id is read once from the cache and reused when onActivityResult reloads the
        // list.
        auth = UserAuthCache.getInstance().getUserAuth();
        initPageData(auth.getId());
        // The permission check runs after the load has been started and does not hold it back.
        checkPermissions();
    }

    private void initPageData(String auth_user_id){

        // Asynchronous. The returned list goes to the adapter as a whole, and the empty text
        // follows the reported total: total 0 shows it, and any other total hides it.
        ServData.getCustomServiceList(auth_user_id,new ServData.SkillCallBack() {
            @Override
            public void onSuccess(String msg,List<SceneService> list,int total) {
                mList = list;
                totalItem = total;
                mAdapter.addItems(mList);

                if(totalItem == 0){
                    tvEmpty.setVisibility(View.VISIBLE);
                }else{
                    tvEmpty.setVisibility(View.GONE);
                }

            }
            @Override
            public void onFail(String msg) {
                // Failure and exception only show the message, so the list and the empty text keep
                // their earlier state.
                AppUtil.showToast(ServiceCheckActivity.this,msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(ServiceCheckActivity.this,msg);
            }
        });

    }

    //查询进度
    @Override
    public void doQuery(SceneService mItem) {//查询
        // The detail screen gets the service id as a string; an id of 42 is sent as "42".
        Intent intent = new Intent(this, SkillShowActivity.class);
        intent.putExtra("USER_SKILL_ID",""+mItem.id);
        startActivity(intent);
    }

    @Override
    public void doPrice(SceneService mItem) {//设置价格
        // The dialog is built from the service's skill id and unit. Its listener uses only the
        // chosen price and ignores the alias.
        PriceDialog dialog = new PriceDialog(this,mItem.skill_id,mItem.skill_unit);
        dialog.setOnCompleteListener(new PriceDialog.OnCompleteListener() {
            @Override
            public void onCompleteSave(String alias,int price) {
                // The old price is stored before the item is changed, because setPrice sends the
                // price straight from the item.
                priceBeforeSet = mItem.price;
                mItem.price = price;
                setPrice(mItem);
            }
        });
        dialog.show();
    }

    private void setPrice(SceneService mItem){
        ServData.userService_SetPrice(mItem.skill_id,
                String.valueOf(mItem.id),
                mItem.price,
                new ServData.BasicCallBack() {
            @Override
            public void onSuccess(String msg) {
                // The item already holds the new price, so replace only has to redraw its row.
                mAdapter.replace(mItem);
                AppUtil.showToast(ServiceCheckActivity.this,R.string.price_set_success);
            }
            @Override
            public void onFail(String msg) {
                // Restores the price the item had before the dialog changed it. No replace is
                // called, so the row keeps showing the old price.
                mItem.price = priceBeforeSet;
                AppUtil.showToast(ServiceCheckActivity.this,R.string.price_set_fail);
            }
            @Override
            public void onThrowable(String msg) {
                mItem.price = priceBeforeSet;
                AppUtil.showToast(ServiceCheckActivity.this,msg);
            }
        });

    }

    //上下架
    @Override
    public void doUpDown(SceneService mItem) {
        // The requested state is the opposite of the current one: updown 1 sends 0 (take down),
        // and updown 0 sends 1 (put up). Any other value leaves -1.
        int item_state =-1;
        if(mItem.updown ==1){//down
            item_state=0;
        }else if(mItem.updown ==0){//up
            item_state=1;
        }
        //状态为空标记、未审核通过时不处理
        //没有设置价格，价格等于0元
        if((isNull != null && mItem.updown == isNull) || mItem.status!=1 || mItem.price<=0) return;
        // Copied into a final local so the callback can both store it and choose the toast.
        final int newState = item_state;
        ServData.userService_SetUpdown(mItem.skill_id,
                String.valueOf(mItem.id),
                item_state,
                new ServData.BasicCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        // mItem.updown takes the new state on success, and the toast is chosen
                        // from it. A 1 means the item was just put up, and a 0 means it was
                        // taken down.
                        mItem.updown = newState;
                        mAdapter.replace(mItem);
                        if(newState ==1){//up
                            AppUtil.showToast(ServiceCheckActivity.this,R.string.service_setup_success);
                        }else if(newState ==0){//down
                            AppUtil.showToast(ServiceCheckActivity.this,R.string.service_setdown_success);
                        }

                    }
                    @Override
                    public void onFail(String msg) {
                        // On failure or exception, updown is left unchanged, so the row keeps its
                        // old state.
                        AppUtil.showToast(ServiceCheckActivity.this,R.string.service_setupdown_fail);
                    }
                    @Override
                    public void onThrowable(String msg) {
                        AppUtil.showToast(ServiceCheckActivity.this,msg);
                    }
                });

    }

    //追加商户
    public void goAdd(){
        Intent intent = new Intent(this, ServiceApplyActivity.class);
        intent.putExtra("SKILL_ITEM", mItem);
        // Started with request code 5377, but onActivityResult checks the result code instead.
        startActivityForResult(intent,5377);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any selection counts as handled, including ones matched
        // by neither case.
        int id=item.getItemId();
        switch (id){

            case android.R.id.home:
                finish();
                break;

            case R.id.action_add:
                goAdd();
                break;
        }
        return true;
    }

    //提交后刷新页面数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result code is 5377. The list and the adapter are both cleared
        // first so that addItems does not append to the old rows.
        if(resultCode == 5377){
            mList.clear();
            mAdapter.clear();
            initPageData(auth.getId());
        }
    }

    //动态申请权限
    private void checkPermissions() {
        // Passing null makes the check use the default PERMISSIONS array.
        if (!permissionArrayGranted(null)) {
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    private boolean permissionArrayGranted(String[] permissions) {
        // Null falls back to PERMISSIONS. The loop stops at the first permission that is not
        // granted, and an empty array counts as granted.
        if(permissions ==null){
            permissions = PERMISSIONS;
        }
        for (String permisison : permissions) {
            if (!permissionGranted(permisison)) return false;
        }
        return true;
    }

    private boolean permissionGranted(String permisison) {
        return ContextCompat.checkSelfPermission(this, permisison) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int quest) {
        // Always asks for the full PERMISSIONS array, even when only some of them are missing.
        ActivityCompat.requestPermissions(this, PERMISSIONS, quest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted;
        switch (requestCode) {
            case PERMISSION_REQ_STAY:
            case PERMISSION_REQ_FORWARD:
                // Rechecks each permission named in the result with checkSelfPermission instead of
                // reading grantResults.
                granted = permissionArrayGranted(permissions);
                // If everything is granted, the STAY request stays silent and the FORWARD request
                // shows a short toast; if anything is missing, either request shows the long
                // toast.
                if (granted && requestCode == PERMISSION_REQ_FORWARD) {
                    AppUtil.showToast(this,"已获得授权");
                } else if (!granted) {
                    toastNeedPermissions();
                }
                break;
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }
}
