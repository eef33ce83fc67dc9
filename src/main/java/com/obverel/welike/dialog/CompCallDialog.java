package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obverel.welike.R;

/**
 * Shown when the callee cannot be reached in the app: the caller may have the server ring the
 * callee's phone instead (true) or give up the call (false).
 */
public class CompCallDialog extends Dialog implements View.OnClickListener {

    private OnCompleteListener mListener;

    public CompCallDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comp_call);
        setCancelable(false);

        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onComplete(v.getId() == R.id.btn_ok);
        }
        dismiss();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }

    public interface OnCompleteListener {
        void onComplete(boolean isSuccess);
    }
}
