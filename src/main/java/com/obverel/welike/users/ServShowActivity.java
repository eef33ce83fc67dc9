/*
 * Shows one service offered by a user. It reads the user and service item ids from the starting
 * intent and loads the detail through ServData. It then fills the profile header, price and
 * introduction, and lists the item's media. Media rows call back to open an image zoom or a video
 * player. The chat button opens a message screen for the intent's user id, while the buy button
 * forwards the loaded item's fields to an order screen. The detail field is shared between the
 * load callback and the buy action.
 */
package com.obverel.welike.users;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.adapter.MediaAdapter;
import com.obverel.welike.api.ServData;
import com.obverel.welike.baseui.ImageZoomActivity;
import com.obverel.welike.baseui.VideoPlayActivity;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.model.Media;
import com.obverel.welike.model.serv.ServDetail;
import com.obverel.welike.model.serv.ServItem;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ServShowActivity extends AppCompatActivity implements MediaAdapter.QueryInterface {

    /**
     * Read from the launching intent; getStringExtra gives null when the extra is absent.
     */
    private String serv_item_id = null;
    private String user_id = null;
    RecyclerView recyclerView;

    private MediaAdapter mAdapter;

    /**
     * Replaced by the loaded detail's media list.
     */
    private List<Media> mList = new ArrayList<>();
    private int totalItem = 0;
    private int pageSize = 20;
    private int currentPage = 1;

    public ImageView ivHeadphoto;
    public ImageView ivCare;
    public TextView tvNickname;
    public TextView tvSex;
    public TextView tvJobname;
    public TextView tvOnlineTime;
    public TextView tvApplyName;
    public TextView tvOrdernum;
    public TextView tvAverage;
    public TextView tvPrice;
    public TextView tvIntroduce;

    public TextView tvChat;
    public TextView tvBuy;

    /**
     * Null until the detail request succeeds; doBuy checks it before use.
     */
    public ServDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serv_show);
        //显示左上角的按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.service_onsale));

        ivHeadphoto = (ImageView) findViewById(R.id.ivHeadphoto);
        ivCare = (ImageView) findViewById(R.id.ivCare);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvJobname = (TextView) findViewById(R.id.tvJobname);
        tvOnlineTime = (TextView) findViewById(R.id.tvOnlineTime);
        tvApplyName = (TextView) findViewById(R.id.tvApplyName);
        tvOrdernum = (TextView) findViewById(R.id.tvOrdernum);
        tvAverage = (TextView) findViewById(R.id.tvAverage);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvIntroduce = (TextView) findViewById(R.id.tvIntroduce);

        tvChat = (TextView) findViewById(R.id.tvChat);
        tvBuy = (TextView) findViewById(R.id.tvBuy);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // The adapter starts empty and is filled once the detail arrives.
        mAdapter = new MediaAdapter(this, new ArrayList<Media>());
        // Media taps come back through doImageZoom and doVideoPlay.
        mAdapter.setQueryInterface(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBuy();
            }
        });
        tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChat();
            }
        });

        Intent intent =getIntent();
        serv_item_id = intent.getStringExtra("SERVICE_ITEM_ID");
        user_id = intent.getStringExtra("USER_ID");

        // Concatenating with "" turns a missing user id into the text "null" instead of passing
        // null.
        initData("" + user_id, serv_item_id);
    }

    /**
     * 加载详细信息
     * @param user_id
     * @param service_item_id
     */
    private void initData(String user_id, String service_item_id) {
        // The callback reports a success with the detail, a failure message or an error message.
        // The last two only show a toast.
        ServData.getUserServDetail(user_id, service_item_id, new ServData.ServDetailCallBack() {
            @Override
            public void onSuccess(String msg, ServDetail servDetail) {
                detail =servDetail;
                // Media reach the adapter before the header is filled, so the list appears even
                // when the detail has no item.
                mList = detail.getMediaItems();
                mAdapter.addItems(mList);
                initView(detail);
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(ServShowActivity.this, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(ServShowActivity.this, msg);
            }
        });
    }

    private void initView(ServDetail detail) {
        ServItem item = detail.getServItem();
        // Without an item only a toast is shown, and the header views keep their layout defaults.
        if (item != null) {
            if(!detail.getIsCare()) {
                ivCare.setImageResource(R.mipmap.loveun);
            } else {
                ivCare.setImageResource(R.mipmap.love);
            }

            tvNickname.setText(item.nickname);
            // Sex is matched case-insensitively against English or Chinese words; any other value
            // leaves the text view without an icon.
            if(item.sex.toLowerCase().equals("male") || item.sex.toLowerCase().equals("男")) {
                Drawable img = getResources().getDrawable(R.mipmap.male);
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tvSex.setCompoundDrawables(img, null, null, null);
            } else if(item.sex.toLowerCase().equals("female") || item.sex.toLowerCase().equals("女")) {
                Drawable img = getResources().getDrawable(R.mipmap.female);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tvSex.setCompoundDrawables(img, null, null, null);
            }
            tvJobname.setText(item.jobname);
            // A null online time is formatted as an empty string rather than "null".
            tvOnlineTime.setText(String.format(getString(R.string.serv_format_onlinetime), (item.online_time == null)?"":item.online_time));
            tvApplyName.setText(item.apply_name);
            // Prefixing with "" turns the number into text before formatting, so an ordernum of 12
            // becomes "12".
            tvOrdernum.setText(String.format(getString(R.string.serv_format_ordernum), "" + item.ordernum));
            tvAverage.setText(String.format(getString(R.string.serv_format_average), "" + item.average));
            // The price format receives both the price and the unit, with a missing unit shown as
            // empty.
            tvPrice.setText(String.format(getString(R.string.serv_format_price), "" + item.price, (item.unit != null) ? item.unit : ""));
            tvIntroduce.setText(item.introduce);

            // Any exception from starting the image load is ignored, leaving the photo view as it
            // was.
            try {
                Glide.with(this).load(item.headphoto).into(ivHeadphoto);
            }catch (Exception e) {

            }
        } else {
            // item == null
            AppUtil.showToast(ServShowActivity.this, "detail is null");
        }
    }

    @Override
    public void doImageZoom(Media media) {
        // Zoom opens with the media's thumbnail image.
        ImageZoomActivity.actionStart(this, media.thumb_img);
    }

    @Override
    public void doVideoPlay(Media media) {
        // The player receives the media's name field.
        VideoPlayActivity.actionStart(this, media.media_name);
    }

    /**
     * 聊天
     */
    public void doChat() {
        // Uses the user id from the intent, not from the loaded detail, so chat can open before
        // the detail arrives.
        MessageActivity.actionStart(this, String.valueOf(user_id));
    }

    /**
     * 购买
     */
    public void doBuy() {
        // Does nothing until a detail with an item has loaded.
        if(detail != null && detail.getServItem() != null) {
            Intent intent = new Intent(this, UserOrderActivity.class);
            ServItem item = detail.getServItem();
            // Concatenating with "" sends the user id as a string extra.
            intent.putExtra("USER_ID", ""+item.user_id);
            intent.putExtra("User_NickName", item.nickname);
            intent.putExtra("User_Headphoto", item.headphoto);
            intent.putExtra("SERVICE_ITEM_ID", item.item_id);
            intent.putExtra("SERVICE_APPLY_NAME", item.apply_name);
            intent.putExtra("SERVICE_PRICE", item.price);
            // A missing unit is sent as 次 here, whereas the screen shows it as empty.
            intent.putExtra("SERVICE_UNIT", (item.unit == null) ? "次" : item.unit);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // 点击左上角返回按钮时的操作
                finish();
                break;
            default:
                break;
        }
        // Returns true for every menu item, consuming all selections here.
        return true;
    }
}
