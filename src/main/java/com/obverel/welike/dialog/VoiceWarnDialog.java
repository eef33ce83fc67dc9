/*
 * Dialog that checks whether the gold balance covers a voice call before the call starts. The
 * caller shows the dialog, then calls setInput with the voice price and the balance. A tap on the
 * call icon or label runs doCall. doCall tells the listener whether the call may go ahead and how
 * many calls the balance covers, then closes the dialog.
 */
package com.obverel.welike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverel.welike.R;
import com.obverel.welike.utils.AppUtil;

public class VoiceWarnDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;
    /**
     * Both stay 0 until setInput is called.
     */
    public int coinBalance;
    public int voicePrice;
    private TextView tv_title;
    private TextView tv_price;
    private TextView tv_balance;
    private ImageView img_close;
    private LinearLayout linearLayout_call;
    private TextView tv_call;
    private ImageButton imgbtn_call;
    private OnCallCompleteListener mListener;



    public VoiceWarnDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voice_warn);
        tv_title =(TextView) findViewById(R.id.tv_title);
        tv_price =(TextView) findViewById(R.id.tv_price);
        tv_balance =(TextView) findViewById(R.id.tv_balance);
        img_close =(ImageView) findViewById(R.id.img_close);
        linearLayout_call =(LinearLayout) findViewById(R.id.linearLayout_call);
        imgbtn_call =(ImageButton) findViewById(R.id.imgbtn_call);
        tv_call =(TextView) findViewById(R.id.tv_call);

        img_close.setOnClickListener(this);
        imgbtn_call.setOnClickListener(this);
        tv_call.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.imgbtn_call:
                    doCall();
                break;
            case R.id.tv_call:
                doCall();
                break;

        }
    }

    /**
     * Requires at least twice the price. With price 10 and balance 15, 15 is below 20, so a toast
     * shows and callnum is 0; a balance of 20 or more gives callnum 1. voices is the balance
     * divided by the price, rounded down, e.g. 25 / 10 = 2.
     */
    private void doCall() {
        int warnrate=2;
        int coinRate =voicePrice*warnrate;
        int voices = coinBalance/voicePrice;
        if(coinBalance<coinRate){
           AppUtil.showToast(mContext,String.format(mContext.getString(R.string.voice_balance),warnrate));
           if(mListener !=null)  mListener.onCallComplete(0,voices);
        }else if(coinBalance>=coinRate){
            if(mListener !=null)  mListener.onCallComplete(1,voices);
        }

        // Closes in every case, after the listener has run.
        dismiss();
    }

    /**
     * Writes into tv_price and tv_balance, so it only works after onCreate has built the views,
     * that is, after the dialog has been shown.
     */
    public void setInput(int voiceprice,int coinbalance ){
        this.voicePrice =voiceprice;
        this.coinBalance=coinbalance;
        tv_price.setText(String.format(mContext.getString(R.string.call_voice_price),voiceprice));
        tv_balance.setText(String.format(mContext.getString(R.string.call_coin_balance),coinbalance));
    }


    public void setOnCallCompleteListener(OnCallCompleteListener listener) {
        this.mListener = listener;

    }

    public interface OnCallCompleteListener {
        void onCallComplete(int callnum,int voices);
    }

}
