/*
 * Bottom-sheet dialog for buying a monthly subscription to the user given by owner id. On creation
 * it asks SubscriberData for the current user's subscription period and the owner's monthly price,
 * shows both, and keeps the price in monthPrice. The confirm button checks the entered month count
 * against the allowed range, the gold balance and self-subscription before sending the
 * subscription through SubscriberData. A successful reply calls the registered listener. The
 * cached UserSync read at construction supplies the current user's id and gold.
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
import com.obverel.welike.utils.AppUtil;

public class TieFenDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvClose;
    private TextView tvMonthPrice;
    private TextView tvStartEnd;
    private EditText etQuantity;
    private Button btn_ok;
    protected Context mContext;
    private OnCompleteListener mListener;
    /**
     * Id of the user being subscribed to; compared with sync.user_id to refuse subscribing to
     * oneself.
     */
    private long mOwner_id;
    private UserSync sync;
    /**
     * Stays 0 until a period callback stores the owner's price, so the balance check in onClick
     * only reflects the real cost once that reply has arrived.
     */
    private int monthPrice=0;
    private String startClose="";
    private boolean isSuccess=false;

    public TieFenDialog(Context context, long owner_id) {
        super(context);
        this.mContext = context;
        this.mOwner_id =owner_id;
        // Read once. onCreate dereferences its user_id and onClick its user_id and goldnum, so the
        // cache must already hold a user when the dialog is built.
        sync= UserSyncCache.getInstance().getUserSync();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tiefen);

        tvTitle=(TextView) findViewById(R.id.tvTitle);
        tvClose=(TextView) findViewById(R.id.tvClose);
        tvMonthPrice=(TextView) findViewById(R.id.tvMonthPrice);
        etQuantity=(EditText) findViewById(R.id.etQuantity);
        tvStartEnd=(TextView) findViewById(R.id.tvStartEnd);
        btn_ok=(Button) findViewById(R.id.btn_ok);
        Window wd = getWindow();
        // Pins the window to the bottom edge at full width with no vertical offset, so it opens as
        // a bottom sheet.
        wd.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = wd.getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;
        wd.setAttributes(lp);

        btn_ok.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        //获取用户月费时长
        initData(mOwner_id,sync.user_id);

    }


    /**
     * Both the success and the failure reply carry the monthly price, so either one fills
     * tvMonthPrice; only success uses the period text, and an empty period hides the start/end
     * row.
     */
    private void initData(long owner_id,long user_id) {
        SubscriberData.getUserSubscriberPeriod(owner_id, user_id, new SubscriberData.PeriodCallBack() {
            @Override
            public void onSuccess(String Period,int monthprice,String startclose) {
                monthPrice=monthprice;
                // The price is passed to the format as a String, e.g. 30 becomes "30".
                String p=String.format(mContext.getString(R.string.subscriber_monthprice),monthprice+"");
                tvMonthPrice.setText(p);
                if(!TextUtils.isEmpty(Period)) {
                    String s = String.format(mContext.getString(R.string.subscriber_startend),Period);
                    tvStartEnd.setText(s);
                    tvStartEnd.setVisibility(View.VISIBLE);
                }else{
                    tvStartEnd.setVisibility(View.GONE);
                }


            }

            @Override
            public void onFail(int monthprice,String startclose) {
                  monthPrice=monthprice;
                  String p=String.format(mContext.getString(R.string.subscriber_monthprice),monthprice+"");
                  tvMonthPrice.setText(p);
                 if(startClose!=null&&startClose!="") {
                     String s = String.format(mContext.getString(R.string.subscriber_startend),startClose);
                     tvStartEnd.setText(s);
                     tvStartEnd.setVisibility(View.VISIBLE);
                 }else{
                     tvStartEnd.setVisibility(View.GONE);
                 }
            }
            @Override
            public void onThrowable(String err) {
                // A thrown error only shows a toast; monthPrice and the price text keep their
                // earlier values.
                AppUtil.showToast(mContext,err);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Checks run in order: empty input, range 1 to 24 months, cost against gold, then
                // subscribing to oneself. The first failing check shows a toast and leaves the
                // dialog open.
                String quantity = etQuantity.getText().toString().trim();
                if (TextUtils.isEmpty(quantity)) {
                    AppUtil.showToast(mContext,R.string.subscriber_qty_input);
                    return;
                }
                if (Integer.parseInt(quantity) <1||Integer.parseInt(quantity) >24) {
                    AppUtil.showToast(mContext,R.string.subscriber_prompt_minmax);
                    return;
                }
                // Cost is price times months, e.g. 30 per month for 3 months needs 90 gold; with
                // goldnum 80 the request is refused.
                if(monthPrice*Integer.parseInt(quantity)>sync.goldnum){
                    AppUtil.showToast(mContext,R.string.subscriber_balance_goldnum);
                    return;
                }
                if (mOwner_id == sync.user_id) {
                    AppUtil.showToast(mContext,"不能向自己订阅!");
                    return;
                }
                // Sends the price loaded by initData together with the month count.
                subscriber(mOwner_id,monthPrice,Integer.parseInt(quantity));
                // The dialog closes as soon as the request is sent; the listener is told when the
                // server has answered.
                this.dismiss();
                break;
            case R.id.tvClose:
                dismiss();
                break;
        }
    }

    /**
     * Starts the subscription call. Only the success reply sets isSuccess to true and passes it to
     * the listener with the owner id and month count; both failure paths only show a toast.
     */
    private boolean subscriber(long owner_id, int price, int quantity) {

        SubscriberData.subscriber(owner_id, price, quantity, new SubscriberData.SubscribeCallBack() {
            @Override
            public void onSuccess(int subscriberId,String startclose) {
                 AppUtil.showToast(mContext,startclose);
                 // This dialog's own sync object is not changed here, so its goldnum still holds
                 // the balance read before this spend.
                 UserData.getMySync();
               isSuccess=true;
                if(mListener !=null) {
                    mListener.onCompleteSave(isSuccess,owner_id,quantity);
                }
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
        return isSuccess;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
    }

    /**
     * Called once the server has taken the subscription. It gets the owner id and the number of
     * months entered.
     */
    public interface OnCompleteListener {
        void onCompleteSave(boolean isSuccess,long owner_id, int quantity);
    }

}
