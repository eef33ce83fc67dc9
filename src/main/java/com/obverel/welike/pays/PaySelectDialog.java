/*
 * Bottom dialog for choosing how to pay, with three rows (tvAlipay, tvWepay, tvPayPal) that map to
 * payType 1, 2 and 3. A caller sets the order info and biz_type with setAlipayOrderInfo and may
 * register an OnCompleteListener before the user presses confirm. Tapping a row's text or its
 * check icon goes through changePayType, which moves the check mark and stores the type. On
 * confirm with type 1 the dialog checks for the installed app, hands the order to AlipayUtil,
 * notifies the listener and dismisses itself; types 2 and 3 only show a toast in the branches
 * shown here.
 */
package com.obverel.welike.pays;

import android.app.Activity;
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
import com.obverel.welike.pays.alipay.AlipayUtil;
import com.obverel.welike.utils.AppTools;
import com.obverel.welike.utils.AppUtil;

public class PaySelectDialog extends Dialog implements View.OnClickListener {

    private TextView tvAlipay;
    private ImageView iv_alipay_select;
    private TextView tvWepay;
    private ImageView iv_wepay_select;
    private TextView tvPayPal;
    private ImageView iv_paypal_select;
    private Button btnConfirm;
    private OnCompleteListener mListener;
    /**
     * Starts at 1, so confirming without tapping any row uses the tvAlipay path.
     */
    private int payType = 1;
    /**
     * Must be an Activity when payType 1 is confirmed, because it is cast to Activity for
     * AlipayUtil.
     */
    protected Context mContext;

    private String alipayOrderInfo;
    private String biz_type;
    private AlipayUtil alipayUtil;

    public PaySelectDialog(Context context) {
        super(context);
        mContext = context;
    }

    public String getAlipayOrderInfo() {
        return alipayOrderInfo;
    }

    /**
     * Must be called before confirm; otherwise doAlipay receives null order info and biz_type.
     */
    public void setAlipayOrderInfo(String alipayOrderInfo, String biz_type) {
        this.alipayOrderInfo = alipayOrderInfo;
        this.biz_type = biz_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_select);

        // 获取控件
        tvAlipay = (TextView) findViewById(R.id.tvAlipay);
        iv_alipay_select = (ImageView) findViewById(R.id.iv_alipay_select);
        tvWepay = (TextView) findViewById(R.id.tvWepay);
        iv_wepay_select = (ImageView) findViewById(R.id.iv_wepay_select);
        tvPayPal = (TextView) findViewById(R.id.tvPayPal);
        iv_paypal_select = (ImageView) findViewById(R.id.iv_paypal_select);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        // 获取Window
        Window window = getWindow();
        // 设置window显示位置
        window.setGravity(Gravity.BOTTOM);
        // Stretches the dialog to full width and sets a zero y offset, so it sits flush with the
        // bottom edge of the screen.
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置dialog宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置底部和窗口之间的间距
        params.y = 0;
        window.setAttributes(params);

        tvAlipay.setOnClickListener(this);
        iv_alipay_select.setOnClickListener(this);
        tvWepay.setOnClickListener(this);
        iv_wepay_select.setOnClickListener(this);
        tvPayPal.setOnClickListener(this);
        iv_paypal_select.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text and the icon of each row share one branch, so either view selects that payment
        // type.
        switch (v.getId()) {
            case R.id.tvAlipay:
            case R.id.iv_alipay_select:
                changePayType(v);
                break;

            case R.id.tvWepay:
            case R.id.iv_wepay_select:
                changePayType(v);
                break;

            case R.id.tvPayPal:
            case R.id.iv_paypal_select:
                changePayType(v);
                break;

            case R.id.btnConfirm:
                if(payType == 1){
                    if(!AppTools.isAliPayInstalled(mContext)){
                        AppUtil.showToast(mContext, R.string.alipay_notinstalled);
                        return;
                    }else {
                        // A new AlipayUtil is built on each confirm; the listener runs only after
                        // doAlipay has been called, and the dialog is dismissed last.
                        alipayUtil = new AlipayUtil((Activity) mContext);
                        alipayUtil.doAlipay(alipayOrderInfo,biz_type);
                        if (mListener != null) {
                            mListener.onCompleteSelect(payType, biz_type);
                        }
                        dismiss();
                    }
                }else if(payType == 2){
                    // On a failed app check the toast is shown and the dialog stays open so
                    // another type can be picked.
                    if(!AppTools.isWeixinAvilible(mContext)){
                        AppUtil.showToast(mContext, R.string.wechat_notinstalled);
                        return;
                    }
                }else if(payType == 3){
                    // Type 3 always shows the not-installed toast and returns without paying.
                    AppUtil.showToast(mContext, R.string.paypal_notinstalled);
                    return;
                }
                break;
        }
    }

    /**
     * Each branch checks exactly one icon and unchecks the other two, keeping the icons consistent
     * with payType; ids outside the three rows change nothing.
     */
    public void changePayType(View v){
        switch (v.getId()) {
            case R.id.tvAlipay:
            case R.id.iv_alipay_select:
                iv_alipay_select.setImageResource(R.mipmap.check_circle);
                iv_wepay_select.setImageResource(R.mipmap.check_circle_un);
                iv_paypal_select.setImageResource(R.mipmap.check_circle_un);
                payType = 1;
                break;

            case R.id.tvWepay:
            case R.id.iv_wepay_select:
                iv_alipay_select.setImageResource(R.mipmap.check_circle_un);
                iv_wepay_select.setImageResource(R.mipmap.check_circle);
                iv_paypal_select.setImageResource(R.mipmap.check_circle_un);
                payType = 2;
                break;

            case R.id.tvPayPal:
            case R.id.iv_paypal_select:
                iv_alipay_select.setImageResource(R.mipmap.check_circle_un);
                iv_wepay_select.setImageResource(R.mipmap.check_circle_un);
                iv_paypal_select.setImageResource(R.mipmap.check_circle);
                payType = 3;
                break;
        }
    }

    /**
     * 设置完成监听器
     *
     * @param listener 监听器
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
    }

    /**
     * 完成监听器
     */
    public interface OnCompleteListener {
        /**
         * Receives the chosen type and the biz_type passed to setAlipayOrderInfo; only the type 1
         * confirm path calls it.
         */
        void onCompleteSelect(int payType, String biz_type);
    }
}
