/*
 * Shows a full-width dialog at the bottom of the screen for subscribing to the author of a given
 * post for a number of months. On creation it asks the server for the author's monthly price and
 * any current subscription end, and displays them. Confirming checks the entered month count,
 * checks the cost against the cached gold balance, and checks that the author is not the current
 * user. It then sends the subscribe request and notifies the listener at once with the post and
 * month count, without waiting for the request's result.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obverel.welike.R;
import com.obverel.welike.api.SubscriberData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.posts.Post;
import com.obverel.welike.utils.AppUtil;

/*
* 订阅
* */
public class SubscriberDialog extends Dialog implements View.OnClickListener {
    private Button btn_ok, btn_cancel;
    private TextView tvTitle, tvMonthPrice, tvStartEnd;
    private EditText etQuantity;

    protected Context mContext;
    private OnCompleteListener mListener;
    /**
     * User state read once from the cache at construction. Its user_id and goldnum are used both
     * for the price lookup and for the checks on OK.
     */
    private UserSync sync;
    private Post mPost;

    /**
     * Stays 0 until a period response arrives, so any cost computed before then is 0.
     */
    private int monthPrice = 0;
    private String startClose = "";

    public SubscriberDialog(Context context, Post post) {
        super(context);
        mContext = context;
        mPost = post;
        sync = UserSyncCache.getInstance().getUserSync();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscriber);

        tvTitle = findViewById(R.id.tvTitle);
        tvMonthPrice = findViewById(R.id.tvMonthPrice);
        etQuantity = findViewById(R.id.etQuantity);
        tvStartEnd = findViewById(R.id.tvStartEnd);

        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.y = 0;
        dialogWindow.setAttributes(p);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // The post's author and the current user are the two ids passed to the period lookup.
        initData(mPost.user_id,sync.user_id);
    }

    private void initData(long user_id, long subscriber){
        SubscriberData.getUserSubscriberPeriod(user_id, subscriber, new SubscriberData.PeriodCallBack() {

            @Override
            public void onSuccess(String closed, int monthprice, String remind) {
                monthPrice = monthprice;
                String template = String.format(mContext.getString(R.string.subscriber_monthprice), monthprice + "");
                tvMonthPrice.setText(template);

                if(closed != null && !closed.isEmpty()){
                    String startEnd = String.format(mContext.getString(R.string.subscriber_startend), closed);
                    tvStartEnd.setText(startEnd);
                    tvStartEnd.setVisibility(View.VISIBLE);
                }else{
                    tvStartEnd.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFail(int monthprice, String msg) {
                monthPrice = monthprice;
                String template = String.format(mContext.getString(R.string.subscriber_monthprice), monthprice + "");
                tvMonthPrice.setText(template);

                if(startClose != null && startClose != ""){
                    String startEnd = String.format(mContext.getString(R.string.subscriber_startend), startClose);
                    tvStartEnd.setText(startEnd);
                    tvStartEnd.setVisibility(View.VISIBLE);
                }else{
                    tvStartEnd.setVisibility(View.GONE);
                }

            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(mContext, msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                String qty = etQuantity.getText().toString().trim();
                if (TextUtils.isEmpty(qty)) {
                    AppUtil.showToast(mContext, R.string.subscriber_qty_input);
                    return;
                }
                // The allowed range is 1 to 24 months inclusive, so 0 and 25 are rejected.
                if(Integer.parseInt(qty) < 1 ||Integer.parseInt(qty) > 24 ){
                    AppUtil.showToast(mContext, R.string.subscriber_prompt_minmax);
                    return;
                }
                // The cost is price times months, compared with the cached balance. At 30 per
                // month, 12 months costs 360, so a balance of 359 is refused and 360 passes.
                if (monthPrice * Integer.parseInt(qty) > sync.goldnum) {
                    AppUtil.showToast(mContext,R.string.subscriber_balance_goldnum);
                    return;
                }

                // Subscribing to oneself is checked after the balance, so with a low balance the
                // balance message is shown instead.
                if(mPost.user_id==sync.user_id){
                    AppUtil.showToast(mContext,"不能向自己订阅!");
                    return;
                }

                // The request is asynchronous. The listener call and dismiss below run
                // immediately, before its outcome is known.
                subscriber(mPost.user_id,monthPrice,Integer.parseInt(qty));

                if (mListener != null) {
                    mListener.onCompleteSave(mPost,Integer.parseInt(qty));
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /*
    * 订阅
    * */
    private void subscriber(long author,int monthprice,int quantity) {
        SubscriberData.subscriber(author,monthprice,quantity, new SubscriberData.SubscribeCallBack() {
            @Override
            public void onSuccess(int code, String msg) {
                AppUtil.showToast(mContext, msg);
                UserData.getMySync();
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(mContext, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(mContext, msg);
            }
        });
    }



    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
    }

    public interface OnCompleteListener {
        void onCompleteSave(Post mPost, int qty);
    }
}
