/*
 * Bottom-sheet dialog for tipping the author of a post with gold, with a side button for joining
 * the author's monthly subscription instead. On creation it shows the current gold balance from
 * the cached UserSync and asks SubscriberData for the author's monthly price. The join button and
 * its note show only when that price is above zero. Confirm checks the tip count against the
 * allowed range, the balance and self-tipping, sends the gift through GiftData and then tells the
 * listener. Join just hands the post to the listener.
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
import com.obverel.welike.api.GiftData;
import com.obverel.welike.api.SubscriberData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.posts.Post;
import com.obverel.welike.utils.AppUtil;

public class TippingDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvMonthNote;
    private EditText etQuantity;
    private TextView tvBalance;
    private Button btn_ok;
    private Button btn_join;
    private Button btn_cancel;
    protected Context mContext;
    private OnCompleteListener mListener;
    private Post mPost;
    private UserSync sync;
    private int monthPrice=0;
    private String startClose="";

    public TippingDialog(Context context, Post post) {
        super(context);
        this.mContext = context;
        this.mPost =post;
        // Read once. If it is null, onCreate shows no balance and skips loading the monthly price.
        sync= UserSyncCache.getInstance().getUserSync();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tipping);

        tvTitle=(TextView) findViewById(R.id.tvTitle);
        tvSubTitle=(TextView) findViewById(R.id.tvSubTitle);
        tvMonthNote=(TextView) findViewById(R.id.tvMonthNote);
        etQuantity=(EditText) findViewById(R.id.etQuantity);
        tvBalance=(TextView) findViewById(R.id.tvBalance);
        btn_join=(Button) findViewById(R.id.btn_join);;
        btn_ok=(Button) findViewById(R.id.btn_ok);
        btn_cancel=(Button) findViewById(R.id.btn_cancel);
        Window wd = getWindow();
        wd.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = wd.getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;
        wd.setAttributes(lp);


        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // Join does no subscribing itself: it passes the post to onCompleteJoin and closes.
        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null)
                    mListener.onCompleteJoin(mPost);
                dismiss();
            }
        });
        if(sync != null){
            tvBalance.setText(String.valueOf(sync.goldnum));
        }
        //获取用户月费时长
        if(sync != null) initData(mPost.user_id,sync.user_id);

    }

    /**
     * Success and failure replies are handled alike. Each stores the monthly price and shows
     * tvMonthNote and btn_join only when the price is above zero, so a price of 0 hides both. A
     * thrown error leaves them unchanged and only shows a toast.
     */
    private void initData(long owner_id,long user_id) {
        SubscriberData.getUserSubscriberPeriod(owner_id, user_id, new SubscriberData.PeriodCallBack() {
            @Override
            public void onSuccess(String Period,int monthPrice,String startIime) {
                    // The parameter monthPrice hides the field, so the field is reached through
                    // TippingDialog.this; onFail names its parameter monthprice and can assign the
                    // field directly.
                    TippingDialog.this.monthPrice=monthPrice;
                    if(monthPrice >0){
                        tvMonthNote.setVisibility(View.VISIBLE);
                        btn_join.setVisibility(View.VISIBLE);
                    }else{
                        tvMonthNote.setVisibility(View.GONE);
                        btn_join.setVisibility(View.GONE);
                    }


            }

            @Override
            public void onFail(int monthprice,String startclose) {
                monthPrice=monthprice;
                if(monthPrice >0){
                    tvMonthNote.setVisibility(View.VISIBLE);
                    btn_join.setVisibility(View.VISIBLE);
                }else{
                    tvMonthNote.setVisibility(View.GONE);
                    btn_join.setVisibility(View.GONE);
                }
                System.out.println("SubscriberPeriod onFail:"+startclose+",monthPrice"+monthPrice);
            }
            @Override
            public void onThrowable(String err) {
                AppUtil.showToast(mContext,err);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Checks run in order: empty input, range 1 to 50, cost against gold, then tipping
                // one's own post. The first failing check shows a toast and keeps the dialog open.
                String quantity = etQuantity.getText().toString().trim();
                if (TextUtils.isEmpty(quantity)) {
                    AppUtil.showToast(mContext,R.string.tipping_qty_input);
                    return;
                }
                if (Integer.parseInt(quantity) <1||Integer.parseInt(quantity) >50) {
                    AppUtil.showToast(mContext,R.string.tipping_prompt_minmax);
                    return;
                }
                // Each unit costs 10 gold, e.g. 5 units need 50; with goldnum 40 the tip is
                // refused.
                if(Integer.parseInt(quantity)*10>sync.goldnum){
                    AppUtil.showToast(mContext,R.string.tipping_balance_goldnum);
                    return;
                }
                if (mPost.user_id == sync.user_id) {
                    AppUtil.showToast(mContext,"不能向自己打赏!");
                    return;
                }
                    // The gift goes to the post author with type "3", the count and the post id as
                    // a string.
                    giftSend_byPost(mPost.user_id,"3",Integer.parseInt(quantity),""+mPost.id);
                    // The listener is told right after the request is sent, before GiftData
                    // replies, so it fires even if the send later fails.
                    if(mListener !=null) {
                        mListener.onCompleteSave(mPost,Integer.parseInt(quantity));
                    }
                    this.dismiss();
                    break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Reports the server's message or error as a toast; the listener is not involved in any of
     * these replies.
     */
    private void giftSend_byPost(long to_user_id,String gifttype,int num,String post_id){
        GiftData.giftSend_byPost(to_user_id, gifttype, num,post_id,  new GiftData.GiftSendBack() {
            @Override
            public void onSuccess(String message, int bean) {
                    AppUtil.showToast(mContext,message);
                    //获取账户余额
                    UserData.getMySync();

            }

            @Override
            public void onFail(String err) {
                AppUtil.showToast(mContext,err);
            }

            @Override
            public void onThrowable(String err) {
                AppUtil.showToast(mContext,err);
            }
        });
    }


    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
    }

    public interface OnCompleteListener {
        void onCompleteSave(Post post,int quantity);
        void onCompleteJoin(Post post);
    }

}
