/*
 * Shows a bottom sheet of gifts that the user can send to another user, with a link to top up the
 * balance. On create it fetches the gift list in the selected language and fills a four-column
 * grid. Tapping a gift or the recharge link forwards the choice to the listener and closes the
 * dialog; nothing happens without a listener. acceptor_id is stored from the constructor for the
 * receiving user.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.GiftGridAdapter;
import com.obverel.welike.api.GiftData;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.sys.Gift;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠送礼物对话框
 */
public class GiftDialog extends Dialog implements GiftGridAdapter.QueryInterface, View.OnClickListener {

    protected List<Gift> mItems = new ArrayList<>();
    protected Context mContext;
    private RecyclerView mRecyclerView;
    private GiftGridAdapter mAdapter;
    private OnCompleteListener mListener;
    private int totalItem;
    private long acceptor_id;
    private TextView tvBalance, tvRecharge;
    private String lang;

    public GiftDialog(Context context, long acceptor_id) {
        super(context);
        this.mContext = context;
        this.acceptor_id = acceptor_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gift_dialog);

        // Docks the sheet at the bottom edge, stretched to the full screen width.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.y = 0;
        dialogWindow.setAttributes(layoutParams);

        tvBalance = (TextView)findViewById(R.id.tv_balance);
        mRecyclerView = (RecyclerView)findViewById(R.id.rv_gift);
        tvRecharge = (TextView)findViewById(R.id.tv_recharge);
        // The grid shows 4 gifts per row.
        GridLayoutManager giftManager = new GridLayoutManager(mContext, 4) ;
        mRecyclerView.setLayoutManager(giftManager);
        mAdapter = new GiftGridAdapter(mContext, new ArrayList<Gift>());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setQueryInterface(this);

        tvRecharge.setOnClickListener(this);
        // The gift list is requested in the language chosen in the app settings, so gift names
        // match the interface.
        lang = LocalManageUtil.getSelectLanguage(mContext);
        initData(lang);
    }

    private void initData(String lang) {
        GiftData.getGiftList(lang, new GiftData.GiftListBack() {
            @Override
            public void onSuccess(java.util.List<Gift> data, int total) {
                // The adapter gets each response added on top of what it already holds; mItems and
                // totalItem keep only the latest response.
                mItems = data;
                totalItem = total;

                mAdapter.addItems(mItems);
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(mContext, error);
            }

            @Override
            public void onThrowable(String error) {
                System.out.println("getGiftList onThrowable:" + error);
                AppUtil.showToast(mContext, error);
            }
        });
    }

    /**
     * Called by the adapter when a gift is chosen. Without a listener the tap is ignored and the
     * dialog stays open.
     */
    @Override
    public void doSend(Gift gift) {
        if (mListener != null) {
            mListener.onSendGift(gift);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The recharge link closes the dialog only when a listener is set. Any other view routed
        // here always closes the dialog.
        if (v.getId() == R.id.tv_recharge) {
            if (mListener != null) {
                mListener.onRecharge();
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * Dialog关闭的回调接口
     */
    public void setOnCompleteListener(GiftDialog.OnCompleteListener listener) {
        mListener = listener;
    }

    public interface OnCompleteListener {
        void onSendGift(Gift gift);
        void onRecharge();
    }
}
