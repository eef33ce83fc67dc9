/*
 * Screen that shows one user's profile header above a list of the services that user sells.
 * onCreate connects a vertical RecyclerView to a ServiceUserAdapter, reads the UserProfile extra,
 * fills the header views and then requests page 1 of that user's services. When the request
 * succeeds, its callback hands the list to the adapter. The adapter calls back into this activity
 * through QueryInterface. doBuy then opens UserOrderActivity with the chosen item and the seller's
 * nickname and photo, so mProfile must be set before any row can be tapped.
 */
package com.obverel.welike.users;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.adapter.ServiceUserAdapter;
import com.obverel.welike.api.ServData;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.serv.UserService;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class UserServiceActivity extends AppCompatActivity implements ServiceUserAdapter.QueryInterface{

    RecyclerView recyclerView;
    private ServiceUserAdapter mAdapter;
    /**
     * Each successful response replaces this list rather than being merged into it.
     */
    private List<UserService> mList = new ArrayList<UserService>();
    /**
     * Holds the total count reported by the last successful load.
     */
    private int totalItem = 0;
    private int pageSize = 20;
    private int currentPage = 1;

    public UserProfile mProfile;

    public ImageView ivHeadphoto;
    public TextView tvNickname;
    public TextView tvAge;
    public TextView tvJobname;
    public TextView tvLineStatus;
    public TextView tvLine_ago_time;
    public ImageView ivCare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_service);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(getString(R.string.service_sale_title));

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // The adapter starts empty, and rows appear only after initPageData's callback adds them.
        // Registering this activity as QueryInterface routes row actions to doBuy and doQuery.
        mAdapter = new ServiceUserAdapter(this,new ArrayList<>());
        mAdapter.setQueryInterface(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The profile must arrive in the User_Profile extra, because initView and the user id
        // below both dereference it without a null check.
        mProfile = (UserProfile) this.getIntent().getSerializableExtra("User_Profile");
        initView(mProfile);

        // The numeric id is turned into text by string concatenation because the service call
        // takes string arguments. Only page "1" is requested here.
        String userid = "" + mProfile.id;
        initPageData(userid,"1");
    }

    private void initView(UserProfile profile){
        ivHeadphoto = findViewById(R.id.ivHeadphoto);
        tvNickname = findViewById(R.id.tvNickname);
        tvAge = findViewById(R.id.tvAge);
        tvJobname = findViewById(R.id.tvJobname);
        tvLineStatus = findViewById(R.id.tvLineStatus);
        tvLine_ago_time = findViewById(R.id.tvLine_ago_time);
        ivCare = findViewById(R.id.ivCare);


        tvNickname.setText(profile.nickname);
        tvAge.setText(profile.age+" ");

        // The gender icon is chosen by a case-insensitive match against English or Chinese words.
        // Any other value leaves tvAge without an icon, and sex must be non-null for these calls.
        if(profile.sex.toLowerCase().equals("male") || profile.sex.toLowerCase().equals("男")) {
            Drawable distanceDrawable = getResources().getDrawable(R.mipmap.male);
            distanceDrawable.setBounds(0, 0, distanceDrawable.getMinimumWidth(), distanceDrawable.getMinimumHeight());//这一步必须要做,否则不会显示.
            tvAge.setCompoundDrawables(distanceDrawable, null, null, null);
        }
        else
        if(profile.sex.toLowerCase().equals("female") || profile.sex.toLowerCase().equals("女")){
            Drawable distanceDrawable = getResources().getDrawable(R.mipmap.female);
            distanceDrawable.setBounds(0, 0, distanceDrawable.getMinimumWidth(), distanceDrawable.getMinimumHeight());//这一步必须要做,否则不会显示.
            tvAge.setCompoundDrawables(distanceDrawable, null, null, null);
        }

        tvJobname.setText(profile.jobname);
        tvLineStatus.setText(profile.line_status);
        tvLine_ago_time.setText(profile.line_ago_time);

        // An iscare value of 0 shows the empty heart, and any other value, including a negative
        // one, shows the filled heart.
        if(profile.iscare == 0){
            ivCare.setImageResource(R.mipmap.loveun);
        }
        else{
            ivCare.setImageResource(R.mipmap.love);
        }

        // Glide loads the head photo asynchronously and ties the request to this activity's
        // lifecycle.
        Glide.with(UserServiceActivity.this).load(profile.headphoto).into(ivHeadphoto);//头像
    }

    private void initPageData(String user_id, String page) {
        // The request runs asynchronously, so the list is applied only inside the callback. A
        // failure and an exception are both reported to the user as a toast with the server's
        // message.
        ServData.getUserService_SellsList(user_id, page, new ServData.ServiceCallBack() {
            @Override
            public void onSuccess(String message, List<UserService> list, int total) {
                // The whole response list replaces mList before it is passed to the adapter, and
                // the total is stored alongside it.
                mList = list;
                totalItem = total;
                mAdapter.addItems(mList);
            }

            @Override
            public void onFail(String message) {
                AppUtil.showToast(UserServiceActivity.this,message);

            }

            @Override
            public void onThrowable(String message) {
                AppUtil.showToast(UserServiceActivity.this, message);
            }
        });
    }


    @Override
    public void doBuy(UserService item) {
        // The selected service is sent as a Serializable extra, together with the seller's
        // nickname and head photo taken from mProfile.
        Intent intent = new Intent(this, UserOrderActivity.class);

        intent.putExtra("SERVICE_ITEM", item);
        intent.putExtra("User_NickName", mProfile.nickname);
        intent.putExtra("User_Headphoto", mProfile.headphoto);
        startActivity(intent);
    }

    @Override
    public void doQuery(UserService item) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar up arrow closes the screen, yet every menu item is reported as
        // handled because the method always returns true.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }


}
