/*
 * Bottom-anchored dialog that shows a ticket price when entering a room is limited and reports
 * which of two buttons was pressed as index 1 or 2. Closing via tvClose dismisses without calling
 * the listener.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obverel.welike.R;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;

/**
 * 进入房间限制提示
 */
public class RoomLimitDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;
    private TextView tvTitle, tvClose;
    private TextView tvPrice;
    private Button btn_tiefen;
    private Button btn_buy;

    private OnCompleteListener mListener;
    /**
     * Read only in onCreate, so setTicket_price must be called before the dialog is first shown;
     * later calls do not update the text.
     */
    private int mPrice = 0;
    private UserSync sync;

    public RoomLimitDialog(Context context) {
        super(context);
        mContext = context;
        sync = UserSyncCache.getInstance().getUserSync();
    }

    public void setTicket_price(int ticket_price) {
        mPrice = ticket_price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_room_limit);

        tvTitle = findViewById(R.id.tvTitle);
        tvClose = findViewById(R.id.tvClose);
        tvPrice = findViewById(R.id.tvPrice);
        btn_tiefen = findViewById(R.id.btn_tiefen);
        btn_buy = findViewById(R.id.btn_buy);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.y = 0;
        window.setAttributes(params);

        btn_tiefen.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        tvClose.setOnClickListener(this);

        // Concatenating with an empty string turns the int into text and avoids setText(int),
        // which would treat the number as a resource id.
        tvPrice.setText(mPrice + "");
    }

    @Override
    public void onClick(View v) {
        // btn_tiefen reports 1 and btn_buy reports 2, and both dismiss whether or not a listener
        // is set.
        switch (v.getId()){
            case R.id.btn_tiefen:
                if (mListener != null){
                    mListener.onCompleteSave(1);
                }
                dismiss();
                break;
            case R.id.btn_buy:
                if (mListener != null){
                    mListener.onCompleteSave(2);
                }
                dismiss();
                break;
            case R.id.tvClose:
                dismiss();
                break;
        }
    }

    public void setOnCompleteListener(OnCompleteListener l){
        mListener = l;
    }

    public interface OnCompleteListener{
        void onCompleteSave(int index);
    }
}
