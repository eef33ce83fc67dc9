/*
 * Bottom dialog for entering a job: the user types a job name, checks one industry chip and any
 * number of position chips, then confirms. On creation it fetches the industry list for the
 * current language and shows it as single-select chips. Checking one maps the chip text back to
 * its key, fetches that industry's positions and replaces the position chips. Confirming requires
 * a non-empty name and an industry key, then hands the listener the name, the industry key, and
 * the checked positions as semicolon-joined keys and texts.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obverel.welike.R;
import com.obverel.welike.api.UserData;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.dict.Assort;
import com.obverel.welike.model.dict.Job;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class JobDialog extends Dialog implements View.OnClickListener {


    protected Context mContext;
    private OnInputCompleteListener mListener;
    private EditText etJobName;
    private ChipGroup chipGroupAssort;  //行业
    private ChipGroup chipGroupDict;    //职位
    private Button btn_ok, btn_cancel;
    /**
     * Key of the checked industry. It stays null until a chip is checked and is only replaced when
     * a checked chip is found, so unchecking keeps the last key.
     */
    private String mAssort_key;
    private List<Assort> mAssortList = new ArrayList<>();
    /**
     * Positions currently shown, in the same order as the chips in chipGroupDict; getSelectedItems
     * relies on that index match.
     */
    private List<Job> mJobList = new ArrayList<>();

    private String mLang;

    public JobDialog(Context context) {
        super(context);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_job);

        etJobName = (EditText) findViewById(R.id.etJobName);
        chipGroupAssort = (ChipGroup) findViewById(R.id.chipGroupAssort);
        chipGroupDict = (ChipGroup) findViewById(R.id.chipGroupDict);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        // Pins the dialog to the bottom edge and stretches it to the full screen width.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.y = 0;
        getWindow().setAttributes(params);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // Only one industry may be checked at a time, which keeps mAssort_key tied to a single
        // chip.
        chipGroupAssort.setSingleSelection(true);
        chipGroupAssort.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                Chip chip = chipGroup.findViewById(i);
                if (chip != null) {
                    mAssort_key = getAssortKey(chip.getChipText() + "");
                    initJobData(mAssort_key);
                }
            }
        });

        // The language must be read before initAssortData, because both the industry request and
        // the position request send it.
        mLang = LocalManageUtil.getLang(mContext);

        initAssortData();

    }


    private void initAssortData() {

        UserData.getAssortList(mLang, new UserData.AssortCallBack() {
            @Override
            public void onSuccess(String s, List<Assort> assortList, int length) {
                // The list is kept because getAssortKey later searches it to translate chip text
                // back to a key.
                mAssortList = assortList;
                setGroupAssort(mAssortList);
            }

            @Override
            public void onFail(String s) {
                AppUtil.showToast(mContext, s);
            }

            @Override
            public void onThrowable(String s) {
                AppUtil.showToast(mContext, s);
            }
        });

    }

    private void initJobData(String key) {

        UserData.getJobList(mLang, key, new UserData.JobCallBack() {
            @Override
            public void onSuccess(String s, List<Job> jobList, int length) {
                mJobList = jobList;
                // Old chips are removed first so the group mirrors mJobList exactly; otherwise
                // chips from the earlier industry would shift the indices used in
                // getSelectedItems.
                removechipGroupDict_AllView();
                setGroupDictJob(mJobList);
            }

            @Override
            public void onFail(String s) {
                AppUtil.showToast(mContext, s);
            }

            @Override
            public void onThrowable(String s) {
                AppUtil.showToast(mContext, s);
            }
        });

    }

    private void setGroupAssort(List<Assort> assortList) {

        for (int i = 0; i < assortList.size(); i++) {
            Assort bean = assortList.get(i);
            final Chip chip = (Chip) this.getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroupAssort, false);
            // Converts 10 dp to pixels for the current screen; at a density of 3.0 that is 30 px
            // on every side.
            int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            chip.setChipStartPadding(0);
            chip.setChipEndPadding(0);
            chip.setClickable(true);
            chip.setCheckable(true);
            int style = R.style.ChipTextAppearance;
            chip.setTextAppearance(style);
            chip.setText(bean.dict_value);
            chipGroupAssort.addView(chip);
        }

    }

    private void removechipGroupDict_AllView() {

        int count = chipGroupDict.getChildCount();
        // walk backwards so removals do not shift the remaining indices
        for (int i = count - 1; i >= 0; i--) {
            // Each child is cast to Chip, so the group must hold nothing but the chips added by
            // setGroupDictJob.
            Chip chip = (Chip) chipGroupDict.getChildAt(i);
            if (chip != null) {
                chipGroupDict.removeView(chip);
            }
        }
    }

    private void setGroupDictJob(List<Job> jobList) {

        for (int i = 0; i < jobList.size(); i++) {
            Job bean = jobList.get(i);
            final Chip chip = (Chip) this.getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroupDict, false);
            int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            chip.setChipStartPadding(0);
            chip.setChipEndPadding(0);
            chip.setClickable(true);
            chip.setCheckable(true);
            int style = R.style.ChipTextAppearance;
            chip.setTextAppearance(style);
            chip.setText(bean.dict_value);
            chipGroupDict.addView(chip);
        }

    }

    /**
     * Linear search over mAssortList that compares display text. It returns an empty string when
     * nothing matches, and if two entries share a text the later one wins because the loop does
     * not stop.
     */
    private String getAssortKey(String value) {

        String key = "";
        for (int i = 0; i < mAssortList.size(); i++) {
            Assort bean = mAssortList.get(i);
            if (bean.dict_value.equals(value)) {
                key = bean.dict_key;
            }
        }
        return key;
    }

    private String mSelectKeys;
    private String mSelectTexts;
    private int mSelectCount = 0;

    //获取所有选择
    private void getSelectedItems(ChipGroup chipGroup) {
        // Results are reset on every call, so a selection with no checked chips yields empty
        // strings and a count of 0.
        mSelectKeys = "";
        mSelectTexts = "";
        mSelectCount = 0;
        int chipCount = chipGroup.getChildCount();

        for (int i = 0; i < chipCount; i++) {
            Chip chip = (Chip) chipGroup.getChildAt(i);
            if (chip.isChecked()) {

                Job bean = mJobList.get(i);
                // Each checked chip appends its key plus a semicolon, so checking the first and
                // third of keys a, b, c gives "a;c;" with a trailing separator.
                mSelectKeys = mSelectKeys + bean.dict_key + ";";
                mSelectTexts = mSelectTexts + chip.getText().toString() + ";";
                mSelectCount++;

            }
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                String inputName = etJobName.getText().toString().trim();
                // The selection is gathered before the validation checks, so these fields are
                // refreshed even when the dialog stays open.
                getSelectedItems(chipGroupDict);

                if (TextUtils.isEmpty(inputName)) {
                    AppUtil.showToast(mContext, R.string.prompt_jobname);
                    break;
                }

                // An industry must have been checked; choosing positions alone is not enough.
                if (TextUtils.isEmpty(mAssort_key)) {
                    AppUtil.showToast(mContext, R.string.prompt_assort);
                    break;
                }

                if (mListener != null) {
                    mListener.onInputComplete(inputName, mAssort_key, mSelectKeys, mSelectTexts);
                }
                dismiss();
                break;
        }

    }


    /**
     * Writes into etJobName, which is only assigned in onCreate, so call this after the dialog has
     * been created or shown.
     */
    public void setInput(String hint) {
        etJobName.setText(hint);
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        mListener = listener;
    }

    public interface OnInputCompleteListener {
        /**
         * dict_keys and dict_values are the semicolon-terminated strings built by getSelectedItems
         * and may be empty.
         */
        void onInputComplete(String job_name, String assort_key, String dict_keys, String dict_values);
    }
}
