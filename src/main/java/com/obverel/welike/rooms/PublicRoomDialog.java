/*
 * A dialog anchored to the bottom of the screen that collects the settings for a public room,
 * validates them and submits them through RoomData.room_public. The settings are name, size, begin
 * and end date and time, who may enter, and ticket price. Radio-group listeners store the chosen
 * room type and the open-to-all flag in fields that onClick reads later. The check-box listener
 * enables or disables the audience options and shows the price row. On OK, onClick validates in a
 * fixed order and calls saveRoom only if a completion listener is set; the dialog closes and
 * reports the created Room only when the server call succeeds.
 */
package com.obverel.welike.rooms;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obverel.welike.R;
import com.obverel.welike.api.RoomData;
import com.obverel.welike.model.clubs.Room;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.DateTimeUtils;

public class PublicRoomDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;

    private EditText etName;
    private RadioGroup rg_type;
    private RadioButton rbSmall, rbBig;
    private EditText etBeginDate;
    private EditText etBeginTime;
    private EditText etEndDate;
    private EditText etEndTime;
    private RadioGroup rg_scope;
    private RadioButton rbOpen_all;
    private RadioButton rbOpen_limit;
    private CheckBox cbOpen_fans;
    private CheckBox cbOpen_subscriber;
    private CheckBox cbOpen_buyer;
    private EditText etTicketPrice;
    private Button btn_ok;
    private Button btn_cancel;

    private String mSelf_id;
    /**
     * Set only by TypeRadioButtonListener, to "Small" or "Big". It stays null until a type is
     * picked, and onClick rejects the form while it is empty.
     */
    private String mRoom_type;
    /**
     * Defaults to false, so until a scope button is picked the room is treated as limited and at
     * least one audience box is required.
     */
    private boolean mOpen_all;

    /**
     * If this is not set before OK is pressed, onClick validates the form but never submits it.
     */
    private OnInputCompleteListener mListener;

    private LinearLayout limitLinearLayout;
    private LinearLayout priceLinearLayout;
    CheckBoxListener cbListener;

    public interface OnInputCompleteListener{
        void onInputComplete(Room r);
    }

    public PublicRoomDialog(Context context, String self_id){
        super(context);
        this.mContext = context;
        this.mSelf_id = self_id;
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_public_room);

        etName = (EditText)this.findViewById(R.id.etName);
        rg_type = (RadioGroup)this.findViewById(R.id.rg_type);
        rbSmall = (RadioButton)this.findViewById(R.id.rbSmall);
        rbBig = (RadioButton)this.findViewById(R.id.rbBig);
        rg_type.setOnCheckedChangeListener(new TypeRadioButtonListener());
        etBeginDate = (EditText)this.findViewById(R.id.etBeginDate);
        etBeginTime = (EditText)this.findViewById(R.id.etBeginTime);
        etEndDate = (EditText)this.findViewById(R.id.etEndDate);
        etEndTime = (EditText)this.findViewById(R.id.etEndTime);
        rg_scope = (RadioGroup)this.findViewById(R.id.rg_scope);
        rbOpen_all = (RadioButton)this.findViewById(R.id.rbOpen_all);
        rbOpen_limit = (RadioButton)this.findViewById(R.id.rbOpen_limit);
        rg_scope.setOnCheckedChangeListener(new ScopeRadioButtonListener());
        limitLinearLayout = (LinearLayout)this.findViewById(R.id.limitLinearLayout);
        cbOpen_fans = (CheckBox)this.findViewById(R.id.cbOpen_fans);
        cbOpen_subscriber = (CheckBox)this.findViewById(R.id.cbOpen_subscriber);
        cbOpen_buyer = (CheckBox)this.findViewById(R.id.cbOpen_buyer);
        etTicketPrice = (EditText)this.findViewById(R.id.etTicketPrice);
        priceLinearLayout = (LinearLayout)this.findViewById(R.id.priceLinearLayout);
        cbListener = new CheckBoxListener();
        cbOpen_fans.setOnCheckedChangeListener(cbListener);
        cbOpen_subscriber.setOnCheckedChangeListener(cbListener);
        cbOpen_buyer.setOnCheckedChangeListener(cbListener);
        btn_ok = (Button)this.findViewById(R.id.btn_ok);
        btn_cancel = (Button)this.findViewById(R.id.btn_cancel);

        // Both date fields start with today's date in the short format. The time fields start
        // empty and must be filled in by the user.
        String begin = DateTimeUtils.getNow(DateTimeUtils.FORMAT_SHORT);
        String end = begin;
        etBeginDate.setText(begin);
        etEndDate.setText(end);

        //底部全宽显示
        Window window = getWindow();
        // Anchors the dialog to the bottom edge at full screen width with a vertical offset of 0.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        window.setAttributes(lp);

        //按键监听
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * Uses etName, which onCreate finds; calling this before the dialog has been created leaves
     * etName null.
     */
    public void setRoom_name(String name) {
        etName.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                String Room_name = etName.getText().toString().trim();
                String begin_date = etBeginDate.getText().toString().trim();
                String begin_time = etBeginTime.getText().toString().trim();
                String end_date = etEndDate.getText().toString().trim();
                String end_time = etEndTime.getText().toString().trim();
                boolean open_fans = cbOpen_fans.isChecked();
                boolean open_subscriber = cbOpen_subscriber.isChecked();
                boolean open_buyer = cbOpen_buyer.isChecked();
                String price = etTicketPrice.getText().toString().trim();
                // An empty price becomes "0". For that reason, the buyer check below reads the
                // field again instead of using price.
                price = TextUtils.isEmpty(price) ? "0" : price;

                if (TextUtils.isEmpty(Room_name)) {
                    AppUtil.showToast(mContext, R.string.rooms_name_empty);
                    return;
                }
                if (TextUtils.isEmpty(mRoom_type)) {
                    AppUtil.showToast(mContext, R.string.rooms_type_empty);
                    return;
                }
                if (TextUtils.isEmpty(begin_date)||TextUtils.isEmpty(begin_time)) {
                    AppUtil.showToast(mContext, R.string.rooms_begin_empty);
                    return;
                }
                if (TextUtils.isEmpty(end_date)||TextUtils.isEmpty(end_time)) {
                    AppUtil.showToast(mContext, R.string.rooms_end_empty);
                    return;
                }

                // Only a limited room needs an audience. For example, a limited room with only
                // fans checked passes, while one with buyers checked and an empty price stops with
                // the ticket-price toast.
                if (!mOpen_all) {
                    if (!open_fans & !open_subscriber & !open_buyer) {
                        AppUtil.showToast(mContext, R.string.rooms_openlimit_empty);
                        return;
                    } else if (open_buyer&TextUtils.isEmpty(etTicketPrice.getText().toString().trim())) {
                        AppUtil.showToast(mContext, R.string.rooms_ticketprice_empty);
                        return;
                    }
                }

                // Date and time are joined with a single space, and the combined strings are what
                // the validity and duration checks below parse.
                begin_date = begin_date + " " + begin_time;
                end_date = end_date + " " + end_time;
                if (!DateTimeUtils.isValidDateTime(begin_date)||!DateTimeUtils.isValidDateTime(end_date)) {
                    AppUtil.showToast(mContext, R.string.datetime_error);
                    return;
                }
                // An end before the begin gives a negative hour difference and is rejected.
                // Together with the next check, only a span of 0 to 3 hours, as dateDiff_toHour
                // counts them, reaches the submit step.
                if (DateTimeUtils.dateDiff_toHour(begin_date, end_date, "yyyy-MM-dd HH:mm") < 0) {
                    AppUtil.showToast(mContext, R.string.datetime_error);
                    return;
                }
                if (DateTimeUtils.dateDiff_toHour(begin_date, end_date
                        , "yyyy-MM-dd HH:mm") > 3) {
                    AppUtil.showToast(mContext, R.string.datetime_maxlen);
                    return;
                }

                // Without a listener the press ends here after validation, and the dialog stays
                // open.
                if (mListener!=null) {
                    saveRoom(Room_name, mRoom_type, begin_date, end_date, mOpen_all, open_fans, open_subscriber, open_buyer, price);
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * The room type sent to the server is the field this.mRoom_type, not the parameter of the same
     * name. On success the dialog shows the server message, hands the Room to the listener and
     * closes. On failure or an exception it only shows the text and stays open, so the user can
     * correct the form and press OK again.
     */
    public void saveRoom(String room_name, String mRoom_type, String start_time, String end_time, boolean open_all, boolean open_fans, boolean open_subscriber, boolean open_buyer, String ticket_price) {
        RoomData.room_public(room_name,
                this.mRoom_type,
                start_time,
                end_time,
                open_all,
                open_fans,
                open_subscriber,
                open_buyer,
                ticket_price, new RoomData.CreateCallBack() {
            @Override
            public void onSuccess(Room r, String msg) {
                AppUtil.showToast(mContext, msg);

                mListener.onInputComplete(r);
                dismiss();
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(mContext, error);
            }

            @Override
            public void onThrowable(String content) {
                AppUtil.showToast(mContext, content);
            }
        });
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener){
        this.mListener = listener;
    }

    /**
     * Maps the type radio buttons to the strings sent to the server; any other id leaves
     * mRoom_type unchanged.
     */
    class TypeRadioButtonListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbSmall:
                    mRoom_type = "Small";
                    break;
                case R.id.rbBig:
                    mRoom_type = "Big";
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps mOpen_all in step with the scope choice and hides the audience section for open-to-all
     * rooms. Hiding the section does not uncheck the boxes: onClick skips the audience checks, but
     * the box states are still passed to saveRoom.
     */
    class ScopeRadioButtonListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbOpen_all:
                    mOpen_all = true;
                    limitLinearLayout.setVisibility(View.GONE);
                    break;
                case R.id.rbOpen_limit:
                    mOpen_all = false;
                    limitLinearLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps fans apart from subscribers and buyers. Checking fans disables the other two, and
     * checking subscribers or buyers disables fans. Disabling a box does not clear its checked
     * state. The buyers box also shows or hides the ticket-price row.
     */
    class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            if(buttonView.getId() == R.id.cbOpen_fans){
                if (isChecked) {
                    cbOpen_subscriber.setEnabled(false);
                    cbOpen_buyer.setEnabled(false);
                } else {
                    cbOpen_subscriber.setEnabled(true);
                    cbOpen_buyer.setEnabled(true);
                }
            }else if(buttonView.getId() == R.id.cbOpen_subscriber){
                if (isChecked) {
                    cbOpen_fans.setEnabled(false);
                    cbOpen_subscriber.setEnabled(true);
                    cbOpen_buyer.setEnabled(true);
                } else {
                    // Fans is enabled again only if buyers is also unchecked. For example, turning
                    // subscribers off while buyers is still on keeps fans disabled.
                    cbOpen_fans.setEnabled(!cbOpen_buyer.isChecked());
                }
            }else if(buttonView.getId() == R.id.cbOpen_buyer){
                if (isChecked) {
                    priceLinearLayout.setVisibility(View.VISIBLE);
                    cbOpen_fans.setEnabled(false);
                } else {
                    priceLinearLayout.setVisibility(View.GONE);
                    // This mirrors the subscriber branch: fans becomes available again only when
                    // subscribers is unchecked too.
                    cbOpen_fans.setEnabled(!cbOpen_subscriber.isChecked());
                }
            }
        }
    }

}
