/*
 * Collects a sex and a birth year in a dialog and hands both to a listener once they pass
 * validation. The base dialog inflates dialog_born, and onInitView binds the views, tracks the
 * checked sex button and fills the year box with suggestions. The OK button validates the current
 * sex and typed year; only a valid pair reaches the listener and closes the dialog. setInput
 * prefills both values and needs the views that onInitView binds.
 */
package com.obverel.welike.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obverel.welike.R;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.DialogUtils;

import java.util.Calendar;

/**
 * 年龄和性别设置
 */

public class BornDialog extends BaseDialog {

    private OnInputCompleteListener mListener;
    private RadioGroup rgSex;
    private RadioButton rbMale,rbFemale;
    private AutoCompleteTextView actvYear;
    private Button btn_ok, btn_cancel;
    private String your_sex, your_year;

    public BornDialog(Context context) {
        super(context);
    }

    /**
     * One flag drives both the back-key cancel and the outside-touch cancel, so they are always
     * switched on or off together.
     */
    public void setCloseTouchable(boolean b) {
        setCancelable(b);
        setCanceledOnTouchOutside(b);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_born, null);
    }

    @Override
    protected void onInitView(View view) {
        rgSex = (RadioGroup)view.findViewById(R.id.rgSex);
        rbMale = (RadioButton)view.findViewById(R.id.rbMale);
        rbFemale = (RadioButton)view.findViewById(R.id.rbFemale);
        actvYear = (AutoCompleteTextView)view.findViewById(R.id.actvYear);

        btn_ok = (Button)view.findViewById(R.id.btn_ok);
        btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
        setClickable(view, R.id.btn_ok);
        setClickable(view, R.id.btn_cancel);

        // your_sex takes the text of the newly checked button, so the label shown on screen is
        // what the listener receives.
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                RadioButton changeRadioButton=(RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());
                your_sex = changeRadioButton.getText().toString();
            }
        });
        
        bindBorn(actvYear);
    }

    private final static int SPAN_YEAR = 70;
    /**
     * Suggests 50 consecutive years that start 90 years before now: with current year Y, start = Y
     * - 20 - 70, so the list runs from Y-90 to Y-41. Typing a year outside this list is still
     * accepted.
     */
    private void bindBorn(AutoCompleteTextView actvYear) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        String[] options = new String[50];
        int start = currentYear - 20 - SPAN_YEAR;
        // 将数组里面的值填充满
        for (int i = 0; i < options.length; ++i) {
            options[i] = "" + (i + start);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_dropdown_item_1line, options);
        actvYear.setAdapter(adapter);
    }

    @Override
    public void show() {
        super.show();
        DialogUtils.setDialogInput(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // The year is read from the text box at click time, so edits made after setInput
                // are the ones checked and sent.
                String your_year = actvYear.getText().toString().trim();
                // Each check shows its own toast on failure; sex is checked first, so an empty sex
                // hides any year problem until it is fixed.
                if (isValidSex(your_sex) && isValidYear(your_year)) {

                    if (mListener != null) {
                        mListener.onInputComplete(your_sex, your_year);
                    }
                    dismiss();
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    private boolean isValidSex(String your_sex) {
        if (TextUtils.isEmpty(your_sex)) {
            AppUtil.showToast(context, R.string.prompt_sex);
            return false;
        }
        return true;
    }

    private boolean isValidYear(String your_year) {
        if (TextUtils.isEmpty(your_year)) {
            AppUtil.showToast(context, R.string.prompt_your_year);
            return false;
        }
        // A parse failure leaves ye at 0, so text such as "abc" falls into the same toast as "0"
        // or "-5".
        int ye = 0;
        try {
            ye = Integer.parseInt(your_year);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (ye <= 0) {
            AppUtil.showToast(context, R.string.prompt_digit);
            return false;
        }
        return true;
    }

    /**
     * Uses rbMale, rbFemale and actvYear, which onInitView assigns, so it must run after the views
     * are bound.
     */
    public void setInput(String sex, String year) {
        this.your_sex = sex;
        this.your_year = year;
        if (your_sex != null) {
            // Matching ignores case, so "Male" and "MALE" both check rbMale. Checking a button
            // fires the group listener, which replaces your_sex with that button's text. Any other
            // non-empty value checks no button but stays in your_sex and still passes isValidSex.
            if (your_sex.toLowerCase().equals("male") || your_sex.toLowerCase().equals("男")) {
                rbMale.setChecked(true);
            }else if(your_sex.toLowerCase().equals("female") || your_sex.toLowerCase().equals("女")){
                rbFemale.setChecked(true);
            }
        }
        if (your_year != null) {
            actvYear.setText(your_year);
        }
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        mListener = listener;
    }

    public interface OnInputCompleteListener {
        void onInputComplete(String sex, String year);
    }
}
