/*
 * Base for dialogs built in code: onCreate drops the title bar, asks the subclass for its content
 * view through onInflateView, installs it and then hands the same root to onInitView to find
 * controls. Controls registered with setClickable send their clicks to the dialog's own onClick,
 * which does nothing until a subclass overrides it. setFullContent makes the window transparent
 * and full-screen.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 对话框基类：子类在onInflateView中给出内容视图，在onInitView中查找控件，
 * 用setClickable登记的控件点击后都交给onClick处理
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, so this step must stay
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The views exist from the first show() on, so setters that touch them run after show().
        View rootView = onInflateView(getLayoutInflater());
        setContentView(rootView);
        onInitView(rootView);
    }

    protected abstract View onInflateView(LayoutInflater inflater);

    protected abstract void onInitView(View rootView);

    /**
     * 把rootView中id对应的控件的点击交给本对话框的onClick
     */
    protected void setClickable(View rootView, int id) {
        View view = rootView.findViewById(id);
        // An id missing from the layout is skipped silently instead of failing.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 内容铺满整个窗口，窗口背景透明
     */
    protected void setFullContent() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
