/*
 * Shows a full-width dialog at the bottom of the screen for buying a ticket to a room, displaying
 * the caller-set ticket price and the cached gold balance. Confirming checks the balance and that
 * the room owner is not the current user, then sends the purchase request and closes at once. The
 * listener hears only of a successful purchase, from the request's callback. The recharge link
 * opens the recharge screen and closes the dialog.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obverel.welike.R;
import com.obverel.welike.api.RoomData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.me.RechargeActivity;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.utils.AppUtil;

/*
* 门票
* */
public class TicketDialog extends Dialog implements View.OnClickListener {
    private Button btn_ok;
    private TextView tvTitle, tvClose, tvPrice, tvBalance, tvRecharge;

    protected Context mContext;
    private OnCompleteListener mListener;
    private UserSync sync;
    private String mRoom_id;

    private int mPrice = 0;
    /**
     * Owner of the room. It is compared with the current user's id so that buying one's own ticket
     * is refused.
     */
    private long mOwner_id;

    private boolean isSuccess = false;

    public TicketDialog(Context context, long user_id, String room_id) {
        super(context);
        mContext = context;
        mOwner_id = user_id;
        mRoom_id = room_id;
        sync = UserSyncCache.getInstance().getUserSync();
    }

    /**
     * Must be called before the dialog is first shown, because onCreate copies the price into its
     * text view only once. Otherwise 0 is shown and used in the balance check.
     */
    public void setTicket_price(int price) {
        this.mPrice = price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tiefen);

        tvTitle = findViewById(R.id.tvTitle);
        tvClose = findViewById(R.id.tvClose);
        tvPrice = findViewById(R.id.tvPrice);
        tvBalance = findViewById(R.id.tvBalance);
        tvRecharge = findViewById(R.id.tvRecharge);
        btn_ok = findViewById(R.id.btn_ok);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.y = 0;
        dialogWindow.setAttributes(p);

        btn_ok.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);

        // Price and balance are written once here and not refreshed while the dialog is open.
        tvPrice.setText(mPrice+"");
        tvBalance.setText(sync.goldnum+"");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // A balance equal to the price is enough: with a price of 50, a balance of 50
                // passes and 49 is refused.
                if (sync.goldnum < mPrice) {
                    AppUtil.showToast(mContext,R.string.chat_balance);
                    return;
                }
                if(mOwner_id==sync.user_id){
                    AppUtil.showToast(mContext,"不能向自己订购!");
                    return;
                }
                buyTicket(mRoom_id);
                // The dialog closes right after sending the request, and the result arrives later
                // through the callback.
                dismiss();
                break;
            case R.id.tvClose:
                dismiss();
                break;
            case R.id.tvRecharge:
                Intent intent = new Intent(mContext, RechargeActivity.class);
                mContext.startActivity(intent);
                dismiss();
                break;
        }
    }

    /*
    * 购买门票
    * */
    private boolean buyTicket(String room_id) {
        RoomData.buyTicket(room_id, new RoomData.BasicCallBack() {
            @Override
            public void onSuccess(String msg) {
                AppUtil.showToast(mContext, msg);
                UserData.getMySync();
                isSuccess = true;
                if (mListener != null) {
                    mListener.onCompleteSave(isSuccess);
                }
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
        return isSuccess;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
    }

    public interface OnCompleteListener {
        void onCompleteSave(boolean isTicket);
    }
}
