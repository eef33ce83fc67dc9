/*
 * Dialog asking for a nickname, built on BaseDialog through the onInflateView and onInitView
 * hooks. Confirming trims the text and rejects an empty result with a prompt; otherwise it passes
 * the text to the listener before dismissing. Cancel only dismisses.
 */
package com.obverel.welike.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.obverel.welike.R;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.DialogUtils;

/**
 * 输入名称弹窗
 */

public class NameDialog extends BaseDialog {

    private OnInputCompleteListener mListener;
    private AutoCompleteTextView tvName;
    private Button btn_ok, btn_cancel;

    private String your_nickname;

    // 设置触摸对话框意外的地方取消对话框
    public void setCloseTouchable(boolean canceled) {
        setCancelable(canceled);
        setCanceledOnTouchOutside(canceled);
    }

    public NameDialog(Context context) {
        super(context);
    }


    @Override
    protected View onInflateView(LayoutInflater inflater) {

        return inflater.inflate(R.layout.dialog_nickname, null);
    }


    @Override
    protected void onInitView(View rootView) {

        tvName = (AutoCompleteTextView) rootView.findViewById(R.id.tvName);
        btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);

        setClickable(rootView, R.id.btn_ok);
        setClickable(rootView, R.id.btn_cancel);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so DialogUtils.setDialogInput acts on a dialog that is already
        // showing.
        DialogUtils.setDialogInput(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                String inputName = tvName.getText().toString().trim();
                // An invalid name keeps the dialog open so the user can correct it.
                if (isValidName(inputName)) {
                    if (mListener != null) {
                        mListener.onInputComplete(inputName);
                    }
                    dismiss();
                }
                break;
        }

    }

    private boolean isValidName(String name) {

        // Whitespace-only input was already trimmed to empty by onClick, so it fails here too.
        if (TextUtils.isEmpty(name)) {
            AppUtil.showToast(context, R.string.prompt_nickname);
            return false;
        }

        return true;
    }


    /**
     * A null hint leaves the field unchanged. tvName is assigned in onInitView, so the view must
     * be initialised before this is called.
     */
    public void setInput(String hint) {
        your_nickname = hint;

        if (hint != null) {
            tvName.setText(hint);
        }
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        mListener = listener;
    }

    public interface OnInputCompleteListener {
        void onInputComplete(String str);
    }
}
