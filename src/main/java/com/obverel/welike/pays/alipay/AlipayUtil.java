/*
 * Runs an Alipay payment on a background thread and turns its outcome into a toast and a
 * PayResultActivity launch. doAlipay stores the business type, calls PayTask.payV2 off the main
 * thread and posts the result map to mHandler. handleMessage reads the status and calls
 * goPayResult, which forwards the business type, a status word and the raw result text to
 * PayResultActivity.
 */
package com.obverel.welike.pays.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obverel.welike.R;
import com.obverel.welike.pays.PayResultActivity;
import com.obverel.welike.utils.AppUtil;

import java.util.Map;

public class AlipayUtil {
    private static final int SDK_PAY_FLAG = 1;
    private Context mContext;
    /**
     * Static, so every instance shares it: goPayResult sends whatever the most recent doAlipay
     * call stored.
     */
    private static String BIZ_TYPE;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs AlipayUtil; that
     * thread must have a Looper, such as the main thread, for the toasts and startActivity to run
     * there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AppUtil.showToast(mContext, mContext.getString(R.string.pay_success));
                        goPayResult("success",resultInfo.toString());
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // "取消",
                        AppUtil.showToast(mContext, mContext.getString(R.string.pay_cancel));
                        goPayResult("cancel",resultInfo.toString());
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        AppUtil.showToast(mContext,mContext.getString(R.string.pay_failed));
                        // Any other status, including a null one, ends here with the status word
                        // "failed".
                        goPayResult("failed",resultInfo.toString());
                    }
                }
                default:
                    break;
            }
        }
    };

    /**
     * The context must be an Activity, because the pay thread casts it for PayTask.
     */
    public AlipayUtil(Context context) {
        mContext = context;
    }

    public void goPayResult(String payStatus,String payResult) {
        Intent intent = new Intent(mContext, PayResultActivity.class);
        intent.putExtra("BIZ_TYPE", BIZ_TYPE);
        intent.putExtra("PayStatus", payStatus);
        intent.putExtra("PayResult", payResult);
        mContext.startActivity(intent);
    }

    public void doAlipay(final String orderInfo,String biz_type) {
        BIZ_TYPE =biz_type;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask((Activity)mContext);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }


}
