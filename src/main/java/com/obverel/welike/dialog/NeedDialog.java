/*
 * Bottom dialog for the partner requirement: a sex shown in tvSex and an age range picked on a
 * range seek bar limited to 20 through 70. setInput seeds the sex text and the ages, and the seek
 * bar listener updates the ages as the user drags. Confirming checks that a sex is shown and both
 * ages are positive before reporting them to the listener.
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
import android.widget.TextView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.obverel.welike.R;
import com.obverel.welike.utils.AppUtil;

import java.text.DecimalFormat;

/**
 * 需求 弹窗
 */

public class NeedDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    private OnInputCompleteListener mListener;
    private TextView tvSex;
    private TextView tvMinMaxage;
    private RangeSeekBar sb_range;
    private Button btn_ok, btn_cancel;

    /**
     * These hold the ages reported on confirm. They start at 0 and are set by setInput or by user
     * drags, never by programmatic seek bar changes.
     */
    private int need_minage;
    private int need_maxage;
    private String need_sex;

    /**
     * Formats with no decimal places, so 24.6 is shown as 25.
     */
    private DecimalFormat df = new DecimalFormat("0");

    public NeedDialog(Context context) {
        super(context);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_need);

        tvSex = (TextView) findViewById(R.id.tvSex);
        tvMinMaxage = (TextView) findViewById(R.id.tvMinMaxage);
        sb_range = (RangeSeekBar) findViewById(R.id.sb_range);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.y = 0;
        getWindow().setAttributes(params);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        sb_range.setSeekBarMode(2);
        // Ages below 20 or above 70 cannot be picked on the bar.
        sb_range.setRange(20, 70, 5);
        sb_range.setSteps(5);
        sb_range.setStepsWidth(5);
        sb_range.setTickMarkLayoutGravity(112);
        sb_range.setTickMarkMode(1);
        sb_range.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Ignores changes made by code, such as setProgress in setInput, so those never
                // overwrite need_minage and need_maxage.
                if (isFromUser) {
                    tvMinMaxage.setText(df.format(min) + "-" + df.format(max));
                    // The cast truncates, so a thumb at 24.6 stores 24 while the text shows 25.
                    need_minage = (int) min;
                    need_maxage = (int) max;
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                String inputName = tvSex.getText().toString().trim();
                if (isValidSex(inputName)) {
                    // Both ages must be positive. If the ages were never set, both are 0, so the
                    // first check fails, shows one prompt and keeps the dialog open.
                    if (invalidYear(String.valueOf(need_minage)) && invalidYear(String.valueOf(need_maxage))) {
                        if (mListener != null) {
                            mListener.onInputComplete(inputName, need_minage, need_maxage);
                        }
                        dismiss();
                    }
                }
                break;
        }

    }

    private boolean isValidSex(String sex) {
        if (TextUtils.isEmpty(sex)) {
            AppUtil.showToast(mContext, R.string.prompt_sex);
            return false;
        }
        return true;
    }

    /**
     * Returns true for a valid age despite its name. Empty text, or a value that is not a positive
     * integer, shows a prompt and returns false; a parse failure leaves the value at 0, so it is
     * rejected the same way.
     */
    private boolean invalidYear(String str) {
        if (TextUtils.isEmpty(str)) {
            AppUtil.showToast(mContext, R.string.prompt_your_year);
            return false;
        } else {
            int yaer = 0;
            try {
                yaer = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (yaer <= 0) {
                AppUtil.showToast(mContext, R.string.prompt_digit);
                return false;
            }
        }
        return true;

    }

    public void setInput(String sex, String hint, int minage, int maxage) {

        need_minage = minage;
        need_maxage = maxage;

        // An explicit hint, either the English word or the localized label, wins. With no matching
        // hint, the user's own sex is lower-cased and the opposite label is shown; for example,
        // sex "Male" gives the female label.
        if (hint != null && (hint.equals("male") || hint.equals(mContext.getString(R.string.need_male)))) {
            tvSex.setText(mContext.getString(R.string.need_male));
        } else if (hint != null && (hint.equals("female") || hint.equals(mContext.getString(R.string.need_female)))) {
            tvSex.setText(mContext.getString(R.string.need_female));
        } else if (sex != null && (sex.toLowerCase().equals("male") || sex.toLowerCase().equals(mContext.getString(R.string.need_male)))) {
            tvSex.setText(mContext.getString(R.string.need_female));
        } else if (sex != null && (sex.toLowerCase().equals("female") || sex.toLowerCase().equals(mContext.getString(R.string.need_female)))) {
            tvSex.setText(mContext.getString(R.string.need_male));
        } else if (TextUtils.isEmpty(hint)) {
            AppUtil.showToast(mContext, R.string.born_sex_first);
        }

        tvMinMaxage.setText(need_minage + "-" + need_maxage);
        // The bar only moves for a range inside 20 to 70, such as 25-40. For 18-40 the text still
        // reads 18-40, but the thumbs stay where they were.
        if (need_minage > 0 && need_minage >= 20 && need_minage > 5 && need_maxage <= 70 && need_maxage > 0 && need_maxage > 5) {
            sb_range.setProgress(Float.parseFloat(String.valueOf(need_minage)), Float.parseFloat(String.valueOf(need_maxage)));
        }
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        mListener = listener;
    }

    public interface OnInputCompleteListener {
        void onInputComplete(String sex, int minage, int maxage);
    }
}
