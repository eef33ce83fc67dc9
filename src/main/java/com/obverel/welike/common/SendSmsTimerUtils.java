package com.obverel.welike.common;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obverel.welike.R;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点，显示剩余秒数；计时结束恢复原文字，可再次获取
 */
public class SendSmsTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private CharSequence mText;
    private int mReadyColor;
    private int mCountingColor;

    /**
     * @param textView          the get-code button
     * @param millisInFuture    length of the countdown
     * @param countDownInterval tick length
     * @param readyColor        text colour resource while the button can be pressed
     * @param countingColor     text colour resource while the countdown runs
     */
    public SendSmsTimerUtils(TextView textView, long millisInFuture, long countDownInterval, int readyColor, int countingColor) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.mText = textView.getText();
        this.mReadyColor = readyColor;
        this.mCountingColor = countingColor;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mTextView.setEnabled(false);
        mTextView.setText(mTextView.getContext().getString(R.string.sms_countdown, (millisUntilFinished + 999) / 1000));
        mTextView.setTextColor(ContextCompat.getColor(mTextView.getContext(), mCountingColor));
    }

    @Override
    public void onFinish() {
        mTextView.setText(mText);
        mTextView.setEnabled(true);
        mTextView.setClickable(true);
        mTextView.setTextColor(ContextCompat.getColor(mTextView.getContext(), mReadyColor));
    }
}
