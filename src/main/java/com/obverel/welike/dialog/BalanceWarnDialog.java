/*
 * Shows a low-balance warning with a recharge action and a close button, binding its views in
 * onCreate. Recharge reports code 1 to an optional OnCompleteListener and then dismisses, while
 * close only dismisses.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverel.welike.R;

public class BalanceWarnDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;
    private TextView tv_title;
    private TextView tv_balance;
    private TextView tv_recharge;
    private ImageView img_close;

    public BalanceWarnDialog(Context context) {
        super(context);
        this.mContext = context;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_balance_warn);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);

        // Back press and outside taps cancel without going through onClick, so the listener
        // receives no callback on those paths.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge:
                // The listener may be unset; the dialog still closes either way.
                if (mListener != null) {
                    // 1: 去充值
                    mListener.onComplete(1);
                }
                dismiss();
                break;
            case R.id.img_close:
                dismiss();
                break;
        }
    }

    public interface OnCompleteListener {
        void onComplete(int completeType);
    }

    /**
     * Read only when recharge is tapped, so it can be set at any point before that tap.
     */
    private OnCompleteListener mListener;

    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }
}
