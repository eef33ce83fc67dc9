/*
 * Bottom-sheet dialog offering two report actions, block and against, each reachable by its icon
 * or its label. A tap on either action passes a fixed string to the registered listener and then
 * closes the dialog. Cancel closes it without a result.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverel.welike.R;

public class TipoffDialog extends Dialog implements View.OnClickListener {
    private ImageView ivBlock;
    private TextView tvBlock;
    private ImageView ivAgainst;
    private TextView tvAgainst;
    private Button btn_cancel;
    protected Context mContext;
    /**
     * May stay null; taps then only close the dialog.
     */
    private OnSelectCompleteListener mListener;


    public TipoffDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tipoff);

        ivBlock=(ImageView) findViewById(R.id.ivBlock);
        tvBlock=(TextView) findViewById(R.id.tvBlock);
        ivAgainst=(ImageView) findViewById(R.id.ivAgainst);
        tvAgainst=(TextView) findViewById(R.id.tvAgainst);
        btn_cancel=(Button) findViewById(R.id.btn_cancel);

        Window wd = getWindow();
        // Anchored to the bottom at full width with zero vertical offset.
        wd.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = wd.getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;
        wd.setAttributes(lp);

        ivBlock.setOnClickListener(this);
        tvBlock.setOnClickListener(this);
        ivAgainst.setOnClickListener(this);
        tvAgainst.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Icon and label share one case, so both report the same result.
            case R.id.ivBlock:
            case R.id.tvBlock:
                if(mListener !=null) {
                    // The listener receives the literal "block" or "against", so callers must
                    // compare against these exact strings.
                    mListener.onSelectComplete("block");
                }
                // The listener runs before dismiss, so it sees the dialog still showing.
                this.dismiss();
                break;
            case R.id.tvAgainst:
            case R.id.ivAgainst:
                if(mListener !=null) {
                    mListener.onSelectComplete("against");
                }
                this.dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            // Only the five views given this listener in onCreate reach onClick, so this branch
            // acts like cancel.
            default:
                dismiss();
                break;

        }

    }


    public void setOnSelectCompleteListener(OnSelectCompleteListener listener) {
        this.mListener = listener;
    }

    public interface OnSelectCompleteListener {
        void onSelectComplete(String result);
    }

}
