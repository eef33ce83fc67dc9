/*
 * Shows a full-width dialog at the bottom of the screen. The user picks a service type (GAME, QA
 * or ENT) with radio buttons and then checks one or more tags, shown as chips, for that type. On
 * creation it requests the tag list for the app's current language, sorts the entries into one
 * list per type, and builds one chip per entry in the matching ChipGroup. Checking a radio button
 * records the type and shows only that type's group. Confirming reads the checked chips of that
 * group and passes the type, the count and semicolon-terminated key and label strings to the
 * listener before dismissing.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obverel.welike.R;
import com.obverel.welike.api.ServData;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.cache.SettingCache;
import com.obverel.welike.model.dict.ServEnum;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ServEnumDialog extends Dialog implements View.OnClickListener {
    private Button btn_ok, btn_cancel;
    protected Context mContext;
    private OnCompleteListener mListener;
    private String mLang;
    private Setting setting;
    /**
     * Holds the list returned by the server, which is then split into the three per-type lists
     * below.
     */
    private List<ServEnum> mEnumList = new ArrayList<>();
    /**
     * Stays null until a radio button is checked, and the OK handler tests that before anything
     * else.
     */
    private String mServType;
    /**
     * The count and the two strings are rewritten by getSelectedItems on each OK press and read
     * right after. mSelectKeys holds dict_key values and mSelectTexts holds chip labels, each
     * followed by a semicolon.
     */
    private int mSelectCount = 0;
    private String mSelectTexts, mSelectKeys;

    private RadioGroup rgGroup;
    private RadioButton rbENT, rbGame, rbQA;
    private ChipGroup chipGroupGame, chipGroupENT, chipGroupQA;
    /**
     * Each list keeps the same order as the chips of its group, so a chip's child index is also
     * its index here.
     */
    private List<ServEnum> mEnumENT = new ArrayList<>();
    private List<ServEnum> mEnumQA = new ArrayList<>();
    private List<ServEnum> mEnumGame = new ArrayList<>();

    public ServEnumDialog(Context context) {
        super(context);
        mContext = context;
        setting = SettingCache.getInstance().getSetting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_servenum);

        rgGroup = findViewById(R.id.rgGroup);
        rbGame = findViewById(R.id.rbGame);
        rbENT = findViewById(R.id.rbENT);
        rbQA = findViewById(R.id.rbQA);
        chipGroupENT = findViewById(R.id.chipGroupENT);
        chipGroupQA = findViewById(R.id.chipGroupQA);
        chipGroupGame = findViewById(R.id.chipGroupGame);

        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        Window dialogWindow = getWindow();
        // Bottom gravity, full width and a zero y offset place the dialog flush against the bottom
        // edge, across the whole screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.y = 0;

        dialogWindow.setAttributes(p);
        rgGroup.setOnCheckedChangeListener(new TypeRadioButtonListener());
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // The language is read before initData because the request sends it to get tag labels for
        // that locale.
        mLang = LocalManageUtil.getLang(mContext);
        initData();
    }

    private void initData() {
        // Loads the tags asynchronously, and chips appear only once onSuccess runs. On failure
        // only a toast is shown, so the groups stay empty, and OK with a type chosen then prompts
        // for tags.
        ServData.getServEnumList(mLang, null, new ServData.ServEnumCallBack() {
            @Override
            public void onSuccess(String msg, List<ServEnum> list, int total) {
                mEnumList = list;

                split_ServEnumList();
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

    /**
     * Entries whose type is not exactly GAME, QA or ENT are dropped. The lists are only appended
     * to, so chips keep the server's order within each type.
     */
    private void split_ServEnumList() {
        ServEnum servEnum;
        for (int i = 0; i < mEnumList.size(); i++) {
            servEnum = mEnumList.get(i);
            if (servEnum.type.equals("GAME")) {
                mEnumGame.add(servEnum);
            } else if (servEnum.type.equals("QA")) {
                mEnumQA.add(servEnum);
            } else if (servEnum.type.equals("ENT")) {
                mEnumENT.add(servEnum);
            }
        }
        setGroupENT(mEnumENT);
        setGroupQA(mEnumQA);
        setGroupGame(mEnumGame);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // Without a chosen type there is no group to read, so the user is prompted first.
                if (mServType == null || TextUtils.isEmpty(mServType)) {
                    AppUtil.showToast(mContext, R.string.serv_prompt_type);
                    return;
                }

                // Only the group of the current type is read, so chips left checked in the other,
                // hidden groups are ignored.
                if (mServType.equals("GAME")) {
                    getSelectedItems(mEnumGame, chipGroupGame);
                } else if (mServType.equals("QA")) {
                    getSelectedItems(mEnumQA, chipGroupQA);
                } else if (mServType.equals("ENT")) {
                    getSelectedItems(mEnumENT, chipGroupENT);
                }

                // The count is zero when no chip in the group is checked, including when the group
                // is empty because loading failed.
                if (mSelectCount == 0) {
                    AppUtil.showToast(mContext, R.string.serv_prompt_tags);
                    return;
                }
                if (mSelectTexts == null || TextUtils.isEmpty(mSelectTexts)) {
                    AppUtil.showToast(mContext, R.string.serv_prompt_tags);
                    return;
                }

                // The listener is optional; without one a valid choice just closes the dialog.
                if (mListener != null) {
                    mListener.onCompleteSelected(mServType,mSelectCount, mSelectKeys,mSelectTexts);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Keeps exactly one chip group visible, the one for the checked type, and records that type
     * for the OK handler. Any other id changes nothing.
     */
    class TypeRadioButtonListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbGame:
                    mServType = "GAME";
                    chipGroupENT.setVisibility(View.GONE);
                    chipGroupQA.setVisibility(View.GONE);
                    chipGroupGame.setVisibility(View.VISIBLE);
                    break;
                case R.id.rbQA:
                    mServType = "QA";
                    chipGroupENT.setVisibility(View.GONE);
                    chipGroupQA.setVisibility(View.VISIBLE);
                    chipGroupGame.setVisibility(View.GONE);
                    break;
                case R.id.rbENT:
                    mServType = "ENT";
                    chipGroupENT.setVisibility(View.VISIBLE);
                    chipGroupQA.setVisibility(View.GONE);
                    chipGroupGame.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Creates one checkable chip per entry, labelled with dict_value, in list order. setGroupQA
     * and setGroupGame do the same for their own groups.
     */
    private void setGroupENT(List<ServEnum> enumList) {
        for (int i = 0; i < enumList.size(); i++) {
            ServEnum servEnum = enumList.get(i);
            // Inflating with the group as parent but not attached gives the chip the group's
            // layout params, and addView below attaches it.
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroupENT, false);
            // 10 dp is converted to pixels and truncated: 15 px at density 1.5 and 30 px at
            // density 3.0. It is applied on all four sides, while the chip's own start and end
            // padding are zeroed.
            int paddingDp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics()
            );
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            chip.setChipStartPadding(0.0f);
            chip.setChipEndPadding(0.0f);
            chip.setClickable(true);
            chip.setCheckable(true);
            chip.setTextAppearance(R.style.ChipTextAppearance);
            chip.setText(servEnum.dict_value);
            chipGroupENT.addView(chip);
        }
    }
    private void setGroupQA(List<ServEnum> enumList) {
        for (int i = 0; i < enumList.size(); i++) {
            ServEnum servEnum = enumList.get(i);
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroupQA, false);
            int paddingDp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics()
            );
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            chip.setChipStartPadding(0.0f);
            chip.setChipEndPadding(0.0f);
            chip.setClickable(true);
            chip.setCheckable(true);
            chip.setTextAppearance(R.style.ChipTextAppearance);
            chip.setText(servEnum.dict_value);
            chipGroupQA.addView(chip);
        }
    }
    private void setGroupGame(List<ServEnum> enumList) {
        for (int i = 0; i < enumList.size(); i++) {
            ServEnum servEnum = enumList.get(i);
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroupGame, false);
            int paddingDp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics()
            );
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            chip.setChipStartPadding(0.0f);
            chip.setChipEndPadding(0.0f);
            chip.setClickable(true);
            chip.setCheckable(true);
            chip.setTextAppearance(R.style.ChipTextAppearance);
            chip.setText(servEnum.dict_value);
            chipGroupGame.addView(chip);
        }
    }

    /**
     * Resets the three results, then walks the group's children in order and maps child i to entry
     * i of enumList. This holds because the chips were added in that list's order. Example: with
     * chips A, B and C where A and C are checked, the keys become keyA;keyC;, the texts become
     * A;C; and the count is 2.
     */
    private void getSelectedItems(List<ServEnum> enumList, ChipGroup tag) {
        mSelectTexts = "";
        mSelectKeys = "";
        mSelectCount = 0;
        int childCount = tag.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Chip chip = (Chip) tag.getChildAt(i);
            if (chip.isChecked()) {
                ServEnum servEnum = enumList.get(i);
                mSelectKeys += servEnum.dict_key + ";";
                mSelectTexts += chip.getText().toString() + ";";
                mSelectCount++;
            }
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives the chosen type, the number of tags, and the semicolon-terminated key and label
     * strings.
     */
    public interface OnCompleteListener {
        void onCompleteSelected(String serv_type, int count, String key, String title);
    }
}
