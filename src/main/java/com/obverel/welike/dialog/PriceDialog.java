/*
 * Bottom-sheet dialog that asks for a whole-number price and passes it with the skill id to a
 * listener. The constructor's priceType chooses the title and unit text once in onCreate. OK
 * checks the input against the range 1 to 300 before reporting and closing, and Cancel just
 * closes.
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
import com.obverel.welike.utils.AppUtil;

/**
 * 设置单价
 */
public class PriceDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;
    private TextView tvTitle;
    private TextView tvUnitPrice;
    private EditText etPrice;
    private Button btn_ok;
    private Button btn_cancel;

    private OnCompleteListener mListener;
    private String mPriceType;
    private String mSkill_id;
    private String mItem_id;

    /**
     * priceType must be non-null because onCreate calls equals on it; "min" and "month" pick their
     * own texts, and any other value falls back to the per-time texts.
     */
    public PriceDialog(Context context, String skill_id, String priceType) {
        super(context);
        mContext = context;
        mSkill_id = skill_id;
        mPriceType = priceType;
    }


    public void setItemId(String item_id){
        mItem_id = item_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_price);

        tvTitle = findViewById(R.id.tvTitle);
        tvUnitPrice = findViewById(R.id.tvUnitPrice);
        etPrice = findViewById(R.id.etPrice);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.y = 0;
        window.setAttributes(params);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        if (mPriceType.equals("min")){
            tvTitle.setText(R.string.price_minute_title);
            tvUnitPrice.setText(R.string.price_minute_unit);
        }else {
            if (mPriceType.equals("month")){
                tvTitle.setText(R.string.price_month_title);
                tvUnitPrice.setText(R.string.price_month_unit);
            }else {
                tvTitle.setText(R.string.price_time_title);
                tvUnitPrice.setText(R.string.price_time_unit);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_ok:
               // Input is trimmed first, so " 45 " is accepted as 45, and blank input shows the
               // prompt toast while the dialog stays open.
               String price = etPrice.getText().toString().trim();

               if (TextUtils.isEmpty(price)){
                   AppUtil.showToast(mContext, R.string.price_input);
               }else {
                   int value;
                   try {
                       // Non-numeric or out-of-int-range text becomes 0, which the range check
                       // then rejects, for example "abc" or "99999999999".
                       value = Integer.parseInt(price);
                   } catch (NumberFormatException e) {
                       value = 0;
                   }
                   // Limits are inclusive: 1 and 300 pass, while 0 and 301 show the range toast
                   // and keep the dialog open.
                   if (value < 1 || value > 300){
                       AppUtil.showToast(mContext, R.string.price_minmax_value);
                   }else {
                       if (mListener != null){
                           // Passes mSkill_id from the constructor; parsing again cannot throw
                           // here because the same text already parsed.
                           mListener.onCompleteSave(mSkill_id, Integer.parseInt(price));
                       }
                       dismiss();
                   }
               }

               break;
        }
    }

    public void setOnCompleteListener(OnCompleteListener l){
        mListener = l;
    }

    public interface OnCompleteListener{
        void onCompleteSave(String item_id, int pricing);
    }
}
