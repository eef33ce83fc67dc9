/*
 * Lists the user's own skill applications and their review state, fetched on creation and again
 * whenever the apply screen returns result code 5633. The response fills the list rows and the
 * empty view, and it shows a monthly price line only when the user is checked. A tapped item opens
 * its details, and the add button or menu item opens SubscribeApplyActivity for the same skill. At
 * startup the screen also requests storage and camera permissions if any of them is missing.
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
import com.obverel.welike.api.response.SubscribeCheckRes;
import com.obverel.welike.model.serv.PeriodPrice;
import com.obverel.welike.model.serv.UserSkill;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SubscribeCheckActivity extends AppCompatActivity implements View.OnClickListener, SkillCheckAdapter.QueryInterface {
    public Skill mItem;
    private SkillCheckAdapter mAdapter;

    /**
     * Requested together; all three must be granted for permissionArrayGranted(null) to pass.
     */
    private String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
    /**
     * Request codes: a grant under STAY is silent, while a grant under FORWARD shows a toast; a
     * denial under either code shows the missing-permission toast.
     */
    private final static int PERMISSION_REQ_STAY = 8;
    private final static int PERMISSION_REQ_FORWARD = 16;

    private LinearLayout linearEmpty;
    private Button btnGoAdd;
    TextView tvPrice;
    RecyclerView recyclerView;
    Button btnSet;

    private List<UserSkill> mList = new ArrayList<>();
    /**
     * The server's total, not the size of the list, decides whether the empty view shows.
     */
    private int totalItem = 0;

    private int pageSize = 20;
    private int currentPage = 1;

    private boolean isChecked;

    private PeriodPrice userPrice = null;

    /**
     * Holds the list requests so onDestroy can cancel them before their callbacks touch destroyed
     * views.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_check);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.skill_check_title));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearEmpty = (LinearLayout) findViewById(R.id.linearEmpty);
        btnGoAdd = (Button) findViewById(R.id.btnGoAdd);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        btnSet = (Button) findViewById(R.id.btnSet);

        btnSet.setOnClickListener(this);
        btnGoAdd.setOnClickListener(this);


        // 设置reclyerview
        mAdapter = new SkillCheckAdapter(SubscribeCheckActivity.this, new ArrayList<UserSkill>());
        mAdapter.setQueryInterface(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SubscribeCheckActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, mLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // Needs a Skill under SKILL_ITEM, which is passed on to the apply screen; if the extra is
        // missing, mItem.id throws here.
        mItem = (Skill) getIntent().getSerializableExtra("SKILL_ITEM");
        initPageData(mItem.id);

        checkPermissions();
    }

    @Override
    public void onClick(View view) {
        if (view == btnSet){
            AppUtil.showToast(this, "请打开官网设置.详细咨询客服");
        } else if (view == btnGoAdd){
            goAdd();
        }
    }

    private void initPageData(String skill_id) {
        // Fetches the list on an IO thread and handles the result on the main thread.
        mDisposables.add(AuthClient.getInstance().getSubscribe_SelfList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubscribeCheckRes<UserSkill>>() {
                    @Override
                    public void accept(SubscribeCheckRes<UserSkill> res) throws Exception {
                        // A false status shows the server message and leaves the screen unchanged.
                        if (res.getStatus()) {
                            mList = res.getRows();
                            totalItem = res.getTotal();
                            isChecked = res.getIsChecked();
                            userPrice = res.getPrice();

                            // 设置价格与其他
                            if (isChecked && userPrice != null && userPrice.monthly_fee > 0) {
                                // monthly_fee and curkey are joined into one string before
                                // formatting; for example, 30 and a curkey of "X" give "30X".
                                String strPrice = String.format(getString(R.string.price_set_monthvalue), userPrice.monthly_fee + userPrice.curkey);

                                tvPrice.setText(strPrice);
                                tvPrice.setVisibility(View.VISIBLE);
                                btnSet.setVisibility(View.VISIBLE);
                            }else if (isChecked && userPrice == null){
                                tvPrice.setText(getString(R.string.price_set_monthnote));
                            } else {
                                tvPrice.setVisibility(View.INVISIBLE);
                                btnSet.setVisibility(View.INVISIBLE);
                            }
                            // addItems appends, so a reload must clear the adapter first, as
                            // onActivityResult does.
                            mAdapter.addItems(mList);
                            if (totalItem > 0) {
                                linearEmpty.setVisibility(View.GONE);
                            } else {
                                linearEmpty.setVisibility(View.VISIBLE);
                            }


                        } else {
                            AppUtil.showToast(SubscribeCheckActivity.this, res.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Errors are shown and printed, and the list stays as it was.
                        AppUtil.showToast(SubscribeCheckActivity.this, throwable.toString());
                        System.out.println("Page User Skill throwable:" + throwable.toString());
                    }
                }));
    }



    /**
     * 查看技能详情
     * @param item
     */
    @Override
    public void doQuery(UserSkill item) {
        Intent intent = new Intent(this, SkillShowActivity.class);
        // The id is passed as a string under USER_SKILL_ID.
        intent.putExtra("USER_SKILL_ID", "" + item.id);
        startActivity(intent);
    }


    /**
     * 申请技能
     */
    public void goAdd() {
        Intent intent = new Intent(this, SubscribeApplyActivity.class);
        intent.putExtra("SKILL_ITEM", mItem);
        // 5633 is also the result code the apply screen sets when it finishes.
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
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The apply screen returns 5633 both after a successful
        // submission and after the up button, so either one reloads the list.
        if (resultCode == 5633) {
            mList.clear();
            mAdapter.clear();
            initPageData(mItem.id);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a pending list request so its callback cannot run after the activity
        // is destroyed.
        mDisposables.dispose();
        super.onDestroy();
    }

    private void checkPermissions(){
        if (!permissionArrayGranted(null)){
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    /**
     * Checks each permission in turn and stops at the first one missing; null means the activity's
     * full list, and an empty array counts as granted.
     */
    private boolean permissionArrayGranted(String[] permissions){

        boolean ok = true;
        if (permissions == null){
            permissions = PERMISSIONS;
        }

        for(String hPer : permissions){
            if(!permissionGranted(hPer)){
                ok = false;
                break;
            }
        }
        return ok;
    }

    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int code){
        // Always asks for the full permission list, whatever the request code.
        ActivityCompat.requestPermissions(
                this,
                PERMISSIONS,
                code);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode == PERMISSION_REQ_FORWARD || requestCode == PERMISSION_REQ_STAY){
            // Rechecks the returned permissions through checkSelfPermission instead of reading
            // grantResults.
            boolean granted = permissionArrayGranted(permissions);

            if (granted && requestCode == PERMISSION_REQ_FORWARD){ AppUtil.showToast(this, R.string.permission_authorized);}
            else if (!granted){ toastNeedPermissions();}
        }
    }

    private void toastNeedPermissions() { Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();}
}
