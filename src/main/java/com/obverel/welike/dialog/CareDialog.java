/*
 * Asks the user to confirm following another user and sends the follow request. The signed-in
 * user's data is read from the cache when the dialog is built. The OK button blocks following
 * oneself, starts the request through UserData.follow and closes the dialog. Only a successful
 * answer reaches the listener.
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
import android.widget.TextView;

import com.obverel.welike.R;
import com.obverel.welike.api.UserData;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.utils.AppUtil;

/**
 * 关注
 */
public class CareDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    private UserSync sync;
    private long mOwner_id;
    private OnCompleteListener mListener;
    private TextView tvTitle;
    private Button btn_ok, btn_cancel;
    private boolean isSuccess = false;

    public CareDialog(Context context, long owner_id) {
        super(context);
        this.mContext = context;
        this.mOwner_id = owner_id;
        // The signed-in user is taken once at construction, and onClick compares against this copy
        // for the whole life of the dialog.
        sync = UserSyncCache.getInstance().getUserSync();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_care);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        // Docks the dialog at the bottom edge, stretched to the full screen width.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.y = 0;
        dialogWindow.setAttributes(layoutParams);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Comparing ids stops a user from following themselves; the dialog then stays
                // open.
                if (mOwner_id == sync.user_id) {
                    AppUtil.showToast(mContext, "不能关注自己!");
                    return;
                }
                // The listener is told when the server has answered; the dialog closes at once.
                follow(mOwner_id);
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Sends the follow request for user_id. The callbacks only show toasts, except onSuccess,
     * which also reports true to the listener.
     */
    private boolean follow(long user_id) {
        UserData.follow(user_id, new UserData.FollowCallBack() {
            @Override
            public void onSuccess(String success) {
                AppUtil.showToast(mContext, success);
                // Once set, isSuccess is never reset, so it stays true for this dialog instance.
                isSuccess = true;
                if (mListener != null) {
                    mListener.onCompleteSave(isSuccess);
                }
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(mContext, error);
            }

            @Override
            public void onThrowable(String error) {
                AppUtil.showToast(mContext, error);
            }
        });
        return isSuccess;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }

    /**
     * 事件回调接口
     */
    public interface OnCompleteListener {
        void onCompleteSave(boolean result);
    }
}
