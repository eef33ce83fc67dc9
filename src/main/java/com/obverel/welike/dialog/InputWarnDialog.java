/*
 * Shows a warning dialog from the dialog_input_warn layout that can be closed two ways: the close
 * icon only dismisses it, while the acknowledge text first reports onComplete(1) to the registered
 * listener and then dismisses.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverel.welike.R;

public class InputWarnDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;

    private OnCompleteListener mListener;

    private TextView tv_title;

    private TextView tv_desc;

    private TextView tv_know;

    private ImageView img_close;

    public InputWarnDialog(Context context) {
        super(context);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_warn);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_know = (TextView) findViewById(R.id.tv_know);

        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
        tv_know.setOnClickListener(this);

        // Back presses and outside touches also close the dialog, and like the close icon they
        // skip the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.tv_know:
                if (mListener != null) {
                    // This is the only place a type code is sent; 1 marks the acknowledge path.
                    mListener.onComplete(1);
                }
                dismiss();
                break;

        }

    }


    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }


    /**
     * Receives the type code when the user acknowledges the warning.
     */
    public interface OnCompleteListener {
        void onComplete(int type);
    }
}
