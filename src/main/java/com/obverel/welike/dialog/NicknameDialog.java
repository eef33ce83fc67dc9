/*
 * Dialog that asks the user for a nickname. BaseDialog inflates dialog_nickname, and onInitView
 * binds the field and both buttons, whose clicks reach onClick. OK trims the text and rejects an
 * empty result with a toast, keeping the dialog open. Otherwise it passes the trimmed name to the
 * listener, if one is set, and dismisses. Cancel only dismisses. setInput writes into tvName, so
 * it needs onInitView to have bound that field first.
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

public class NicknameDialog extends BaseDialog {

    private Button btn_ok;
    private Button btn_cancel;
    private AutoCompleteTextView tvName;
    private OnInputCompleteListener mListener;
    private String your_nickname;

    public NicknameDialog(Context context) {
        super(context);
    }

    /**
     * true lets both the back key and a touch outside close the dialog; false blocks both.
     */
    public void setCloseTouchable(boolean b){
        if (b){
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }else {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_nickname, null);
    }

    @Override
    protected void onInitView(View view) {
        this.tvName = view.findViewById(R.id.tvName);
        this.btn_ok = view.findViewById(R.id.btn_ok);
        this.btn_cancel = view.findViewById(R.id.btn_cancel);
        setClickable(view, R.id.btn_ok);
        setClickable(view, R.id.btn_cancel);
    }

    @Override
    public void show() {
        super.show();
        DialogUtils.setDialogInput(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            // Trimming makes whitespace-only input count as empty, and " Tom " is delivered as
            // "Tom".
            String input = tvName.getText().toString().trim();
            if (isValidName(input)) {
                // With no listener set, a valid name still closes the dialog but is not passed on.
                if (mListener != null) {
                    mListener.onInputComplete(input);
                }
                dismiss();
            }
        }
    }

    /**
     * Returns true for any non-empty text; on empty text it shows the nickname prompt as a side
     * effect before returning false.
     */
    private boolean isValidName(String input) {
        if (!TextUtils.isEmpty(input)) {
            return true;
        }
        AppUtil.showToast(context, R.string.prompt_nickname);
        return false;
    }

    /**
     * A null name leaves the field's current text alone but is still stored in your_nickname.
     */
    public void setInput(String nickName) {
        this.your_nickname = nickName;
        if(nickName != null)
            tvName.setText(nickName);
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        mListener = listener;
    }

    public interface OnInputCompleteListener {
        void onInputComplete(String name);
    }

}
