/*
 * Shows the first-launch dialog that asks the user to accept the terms, with clickable links in
 * the terms text. initText finds the agreement and policy phrases in English or Chinese and links
 * each one to an info screen in the matching language. The dialog cannot be cancelled by back or
 * outside touch, so one of the two buttons has to close it, reporting 1 for accept and 0 for
 * decline to the listener.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverel.welike.R;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.setting.AboutAppActivity;

import java.util.Locale;

/**
 * 第1次进入程序对话框
 */
public class FirstDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    private OnCompleteListener mListener;
    private TextView tvTitle,tvContent;
    private Button btn_ok, btn_cancel;
    private String agree_terms;
    private int first = 0;

    public FirstDialog(Context context) {
        super(context);
        this.mContext = context;
        agree_terms = mContext.getString(R.string.dialog_terms);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_first);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // With cancelling turned off, only the two buttons can close the dialog, so the listener
        // always hears a choice unless dismiss is called elsewhere.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initText();
    }

    /**
     * Reads tvContent, so it must run after onCreate has bound the views.
     */
    public void initText(){
        // 创建对象SpannableStringBuilder
        SpannableStringBuilder ssb;
        ssb = new SpannableStringBuilder(agree_terms);
        int start = 0;
        int end = 0;
        int startA = 0;
        int endA = 0;
        // indexOf must be above 0, so a phrase at index 0 is treated like no match and the Chinese
        // phrase is tried instead.
        if (!TextUtils.isEmpty(agree_terms)) {
            start = agree_terms.indexOf("User Agreement")>0 ? agree_terms.indexOf("User Agreement") : agree_terms.indexOf("用户协议");
            // The added 14 is the length of "User Agreement". Because start uses the first match
            // and endA uses the last, a phrase that appears twice gets one link covering both and
            // everything between them.
            endA = agree_terms.lastIndexOf("User Agreement")>0 ? agree_terms.lastIndexOf("User Agreement")+14 : agree_terms.lastIndexOf("用户协议")+"用户协议".length();
            startA = agree_terms.indexOf("Privacy Policy")>0 ? agree_terms.indexOf("Privacy Policy") : agree_terms.indexOf("隐私条款");
            end = agree_terms.lastIndexOf("Privacy Policy")>0 ? agree_terms.lastIndexOf("Privacy Policy")+"Privacy Policy".length() : agree_terms.lastIndexOf("隐私条款")+"隐私条款".length();
        }

        // Both links are added only when both phrases are found past index 0; if either is
        // missing, indexOf gives -1 and the text stays plain.
        if (start > 0 && startA > 0) {
            ssb.setSpan(new MyClickText(mContext, "UserAgreement"), start, endA, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new MyClickText(mContext, "PrivacyPolicy"), startA, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is what lets taps on the spans reach MyClickText.onClick.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(ssb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (mListener != null) {
                    mListener.onComplete(1);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                if (mListener != null) {
                    mListener.onComplete(0);
                }
                dismiss();
                break;
        }
    }

    /**
     * A link span whose tag chooses which info screen to open; tags other than the two handled
     * ones do nothing on click.
     */
    class MyClickText extends ClickableSpan {

        private String tag;
        private Context context;

        public MyClickText(Context context, String tag) {
            this.context = context;
            this.tag = tag;
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false); //除去下划线
        }

        @Override
        public void onClick(View widget) {
            if (tag.equals("UserAgreement")) {
                goAppAbout(context.getString(R.string.setting_useragreement), "UserAgreement");
            } else if (tag.equals("PrivacyPolicy")) {
                goAppAbout(context.getString(R.string.setting_privacypolicy), "PrivacyPolicy");
            }
        }

    }

    /**
     * Opens AboutAppActivity with the page language, title and channel as extras. The language is
     * zh_CN only when the system locale equals China or Taiwan exactly; every other locale,
     * including other Chinese variants, gives "en".
     */
    private void goAppAbout(String title, String about) {
        String language = "en";
        Locale locale = LocalManageUtil.getSystemLocale(mContext);
        if (locale.equals(Locale.CHINA) || locale.equals(Locale.TAIWAN)) {
            language = "zh_CN";
        }
        Intent intent = new Intent(mContext, AboutAppActivity.class);
        intent.putExtra("ABOUT_LANG",language);
        intent.putExtra("ABOUT_TITLE", title);
        intent.putExtra("ABOUT_CHANNEL", about);
        mContext.startActivity(intent);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }

    /**
     * 事件回调接口
     */
    public interface OnCompleteListener {
        void onComplete(int first);
    }
}
