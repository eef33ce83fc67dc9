/*
 * Bottom-sheet dialog that lets the user pick a time of day and hands it back through
 * OnCompleteListener. The constructor stores the starting hour and minute. onCreate loads them
 * into a 24-hour TimePicker and copies each change back into the fields. The OK button reports the
 * fields and closes; cancel just closes.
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
import android.widget.TimePicker;

import com.obverel.welike.R;

/**
 * Bottom sheet with a 24-hour time picker. hour and minute start at the time passed to the
 * constructor and follow every change
 * made on the picker.
 */
public class TimepickerDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;
    public TimePicker mTimepicker;
    /**
     * The defaults 17 and 30 are replaced by the constructor before the picker reads them.
     */
    public int hour=17;
    public int minute=30;
    private Button btn_ok;
    private Button btn_cancel;
    private OnCompleteListener mListener;

    public TimepickerDialog(Context context, int hour, int minute) {
        super(context);
        this.mContext = context;
        this.hour = hour;
        this.minute = minute;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timepicker);

        mTimepicker = (TimePicker) findViewById(R.id.timepicker);
        mTimepicker .setIs24HourView(true);
        // setHour and setMinute need API level 23 or later.
        mTimepicker.setHour(hour);
        mTimepicker.setMinute(minute);
        mTimepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hour =hourOfDay;
                // The callback's minute parameter hides the field, so the field is reached through
                // TimepickerDialog.this; hour needs no prefix because that parameter is named
                // hourOfDay.
                TimepickerDialog.this.minute =minute;
            }
        });

        btn_ok=(Button) findViewById(R.id.btn_ok);
        btn_cancel=(Button) findViewById(R.id.btn_cancel);
        Window wd = getWindow();
        // Bottom edge, full width and no vertical offset make the dialog show as a bottom sheet.
        wd.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = wd.getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.y=0;
        wd.setAttributes(lp);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                if(mListener !=null) {
                    // Reports the last time picked. If the picker was never touched, this is the
                    // starting time passed to the constructor.
                    mListener.onCompleteInput(hour,minute);
                }
                this.dismiss();
                break;
        }

    }


    /**
     * Optional; with no listener set, OK closes the dialog without reporting anything.
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
    }

    public interface OnCompleteListener {
        void onCompleteInput(int hour, int minute);
    }

}
