/*
 * Presents a bottom sheet with photo, camera and default-background choices, sliding the panel in
 * when shown and out when dismissed. Dismissal is deferred: dismiss only starts the exit
 * animation, and the listener on that animation performs the real dialog dismissal when it ends.
 * Each choice is reported to an OnSelectListener as an integer code before the sheet starts
 * closing.
 */
package com.obverel.welike.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obverel.welike.R;

public class BackgroundSelectDialog extends BaseDialog {

    /**
     * Inner panel that both animations run on; the root view around it serves as the tap-to-close
     * area.
     */
    private View content_parent;
    private OnSelectListener mOnSelectListener;

    private Animation inAnim;
    private Animation outAnim;
    /**
     * Read in onInitView, so clearing it before the view is initialised keeps the default button
     * hidden from the start.
     */
    private boolean isShowDefault = true;
    private View defaultBgView;

    public BackgroundSelectDialog(Context cxt) {
        super(cxt);
        // 进场动画
        inAnim = AnimationUtils.loadAnimation(cxt, R.drawable.anim_bottom_in);
        // 出场动画，结束后才真正关闭对话框
        outAnim = AnimationUtils.loadAnimation(cxt, R.drawable.anim_bottom_out);

        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the base dismiss directly because this class's dismiss only restarts the
                // exit animation, which would end here again in an endless loop.
                BackgroundSelectDialog.super.dismiss();
            }
        });
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_media_pick, null);
    }

    @Override
    protected void onInitView(View rootView) {
        content_parent = rootView.findViewById(R.id.content_parent);
        if (!isShowDefault) {
            defaultBgView = rootView.findViewById(R.id.select_btn_default);
            defaultBgView.setVisibility(View.GONE);
        }
        setClickable(rootView, R.id.select_btn_photo);
        setClickable(rootView, R.id.select_btn_camera);
        setClickable(rootView, R.id.select_btn_default);
        setClickable(rootView, R.id.window_cancel);

        // Taps on the root view that no child handles close the sheet through the animated
        // dismiss.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        content_parent.startAnimation(inAnim);
    }

    /**
     * hide default background button
     */
    public void hideDefaultBtn() {
        isShowDefault = false;
        // defaultBgView is only looked up when the flag was already false during onInitView, so
        // the button is hidden at once only in that case; otherwise just the flag changes.
        if (defaultBgView != null) {
            defaultBgView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the dialog on screen for the length of the exit animation; the animation's end
     * listener closes it.
     */
    public void dismiss() {
        hideAnim();
    }


    public void show() {
        super.show();
        setFullContent();
        // Null until the view is initialised, in which case the entrance animation is left to
        // onInitView.
        if (content_parent != null)
            content_parent.startAnimation(inAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_btn_camera:
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(OnSelectListener.SELCTE_BTN_CAMERA);
                }
                break;
            case R.id.select_btn_photo:
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(OnSelectListener.SELCTE_BTN_PHOTO);
                }
                break;
            case R.id.select_btn_default:
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(OnSelectListener.SELCTE_BTN_DEFAULT);
                }
                break;
        }
        // Every click reaching here closes the sheet, including window_cancel, which has no case
        // and falls straight through.
        dismiss();
    }

    /**
     * hide animation
     */
    private void hideAnim() {
        content_parent.startAnimation(outAnim);
    }


    public void setOnSelectListener(OnSelectListener listener) {
        this.mOnSelectListener = listener;
    }

    /**
     * Codes passed to onSelect: photo 1, camera 2, default 3.
     */
    public interface OnSelectListener {
        int SELCTE_BTN_PHOTO = 1;
        int SELCTE_BTN_CAMERA = 2;
        int SELCTE_BTN_DEFAULT = 3;

        void onSelect(int seleteType);
    }
}
