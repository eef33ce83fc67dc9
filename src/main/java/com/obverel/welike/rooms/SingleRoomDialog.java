/*
 * A dialog anchored to the bottom of the screen for setting up a private room with one peer. It
 * loads the orders shared with that peer into a spinner and lets the user pick an order or type an
 * order total. The user also chooses whether they or the peer own the room, and the dialog then
 * submits through RoomData.room_private. onCreate wires the views, builds the clickable note text
 * and starts the order request. The spinner and radio listeners store the chosen order id and
 * owner id in fields that onClick validates. The room name comes from setRoom_name, and nothing is
 * sent unless a completion listener has been set.
 */
package com.obverel.welike.rooms;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.DropDownOrderAdapter;
import com.obverel.welike.api.OrderData;
import com.obverel.welike.api.RoomData;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.model.biz.Order;
import com.obverel.welike.model.clubs.Room;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class SingleRoomDialog extends Dialog implements View.OnClickListener{
    protected Context mContext;

    private DropDownOrderAdapter mAdapter;
    private Spinner spinnerOrder;
    private EditText etOrder_total;
    private RadioGroup rg_who;
    private RadioButton rbSelf, rbPeer;
    private TextView tvNote;
    private Button btn_ok;
    private Button btn_cancel;

    private String mPeer_id;
    private String mSelf_id;
    private String mRoom_name;
    /**
     * Holds the id of the Order currently selected in the spinner; it stays null until a selection
     * is reported.
     */
    private String mOrderId;
    /**
     * Set by MyRadioButtonListener to either the self id or the peer id; while it is empty, OK is
     * refused.
     */
    private String mOwner_id;
    private String rooms_create_note;
    private List<Order> mOrderList;
    private OnInputCompleteListener mListener;

    public interface OnInputCompleteListener{
        void onInputComplete(Room r);
    }

    public SingleRoomDialog(Context context, String peer_id, String self_id){
        super(context);
        this.mContext = context;
        this.mPeer_id = peer_id;
        this.mSelf_id = self_id;
    }

    /**
     * The name is only stored here and is sent with room_private in saveRoom, so it should be set
     * before OK is pressed.
     */
    public void setRoom_name(String room_name) {
        this.mRoom_name = room_name;
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_single_room);

        spinnerOrder = (Spinner)this.findViewById(R.id.spinnerOrder);
        etOrder_total = (EditText)this.findViewById(R.id.etOrder_total);
        rg_who = (RadioGroup)this.findViewById(R.id.rg_who);
        rbSelf = (RadioButton)this.findViewById(R.id.rbSelf);
        rbPeer = (RadioButton)this.findViewById(R.id.rbPeer);
        rg_who.setOnCheckedChangeListener(new MyRadioButtonListener());
        tvNote = (TextView)this.findViewById(R.id.tvNote);
        btn_ok = (Button)this.findViewById(R.id.btn_ok);
        btn_cancel = (Button)this.findViewById(R.id.btn_cancel);

        // The spinner starts with an empty list, and initOrder fills it once the request answers.
        mAdapter = new DropDownOrderAdapter(mContext, new ArrayList<>());
        spinnerOrder.setAdapter(mAdapter);
        spinnerOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the id from the adapter's selected Order rather than from the position
                // argument.
                mOrderId = ((Order)spinnerOrder.getSelectedItem()).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //底部全宽显示
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        window.setAttributes(lp);

        //按键监听
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // The note must be loaded first, because initCheckText builds its spans from this text.
        rooms_create_note = mContext.getString(R.string.rooms_create_note);
        initCheckText();

        initOrder(mPeer_id);
    }

    /**
     * Turns two phrases in the note into blue clickable spans: "copy the link" or "请复制链接", and
     * "See help" or "操作帮助". The English phrase is tried first. The span starts at the phrase's
     * first occurrence. It ends after the last occurrence of the English phrase if that occurs
     * past index 0, otherwise after the last occurrence of the Chinese one.
     */
    public void initCheckText() {
        SpannableStringBuilder builder = new SpannableStringBuilder(rooms_create_note);

        int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        //复制链接
        int mOneIndexStart = 0;
        int mOneIndexEnd = 0;
        if (!TextUtils.isEmpty(rooms_create_note)) {
            if(rooms_create_note.indexOf("copy the link")> 0){
                mOneIndexStart = rooms_create_note.indexOf("copy the link");
                mOneIndexEnd = rooms_create_note.lastIndexOf("copy the link") > 0 ?
                        rooms_create_note.lastIndexOf("copy the link")+"copy the link".length() :
                        rooms_create_note.lastIndexOf("请复制链接") + "请复制链接".length();
            }else{
                mOneIndexStart = rooms_create_note.indexOf("请复制链接");
                mOneIndexEnd = rooms_create_note.lastIndexOf("copy the link") > 0 ?
                        rooms_create_note.lastIndexOf("copy the link")+"copy the link".length() :
                        rooms_create_note.lastIndexOf("请复制链接") + "请复制链接".length();
            }
        }
        // indexOf returns -1 when the phrase is absent. Because the check is greater than 0, both
        // a missing phrase and one at the very start of the note get no link.
        if (mOneIndexStart > 0){
            builder.setSpan(new MyClickText(mContext, "copylink"), mOneIndexStart, mOneIndexEnd, flag);
        }

        //帮助指引
        mOneIndexStart = 0;
        mOneIndexEnd = 0;
        if (!TextUtils.isEmpty(rooms_create_note)) {
            if (rooms_create_note.indexOf("See help") > 0) {
                mOneIndexStart = rooms_create_note.indexOf("See help");
                mOneIndexEnd = rooms_create_note.lastIndexOf("See help") > 0 ?
                        rooms_create_note.lastIndexOf("See help") + "See help".length() :
                        rooms_create_note.lastIndexOf("操作帮助") + "操作帮助".length();
            }else{
                mOneIndexStart = rooms_create_note.indexOf("操作帮助");
                mOneIndexEnd = rooms_create_note.lastIndexOf("See help") > 0 ?
                        rooms_create_note.lastIndexOf("See help") + "See help".length() :
                        rooms_create_note.lastIndexOf("操作帮助") + "操作帮助".length();
            }
        }
        if (mOneIndexStart > 0){
            builder.setSpan(new MyClickText(mContext, "help"), mOneIndexStart, mOneIndexEnd, flag);
        }

        // LinkMovementMethod is needed for taps on a ClickableSpan to reach MyClickText.onClick.
        tvNote.setMovementMethod(LinkMovementMethod.getInstance());
        tvNote.setText(builder);
    }

    /**
     * Puts the content on the system clipboard as a plain-text clip labelled "Label", replacing
     * the current primary clip.
     */
    public void copyContentToClipboard(String content,Context context)
    {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final android.content.ClipData clipData = android.content.ClipData.newPlainText("Label", content);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Requests the orders both sides share with peer_id and appends the returned page to the
     * adapter; totalCount and page are not used. Errors are shown as toasts and leave the spinner
     * unchanged.
     */
    public void initOrder(String peer_id){
        OrderData.bothOrder_List(peer_id, new OrderData.PageCallBack(){
            @Override
            public void onSuccess(String totalCount, List<Order> pageData, int page) {
                mOrderList = pageData;
                mAdapter.addItems(pageData);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                String order_total= etOrder_total.getText().toString().trim();

                // An order or a typed total is required. When a total is present, it must parse to
                // at least 50.
                if(TextUtils.isEmpty(mOrderId)&&TextUtils.isEmpty(order_total)) {
                    AppUtil.showToast(mContext, R.string.rooms_order_empty);
                    return;
                }
                if (order_total!=null&&!TextUtils.isEmpty(order_total)&&isBelowMinTotal(order_total)) {
                    AppUtil.showToast(mContext, R.string.rooms_noorder_min);
                    return;
                }
                if (TextUtils.isEmpty(mOwner_id)) {
                    AppUtil.showToast(mContext, R.string.rooms_owner_empty);
                    return;
                }
                if (mListener!=null) {
                    saveRoom(mPeer_id, mOwner_id, mOrderId, order_total);
                }
                // dismiss runs whether or not a listener is set, and before the server answers, so
                // failures appear as toasts after the dialog has closed.
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Treats unparsable input as below the minimum. For example, "49.5" and "abc" both give true,
     * while "50" gives false.
     */
    private static boolean isBelowMinTotal(String total) {
        try {
            return Double.parseDouble(total) < 50;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * peer_id must be numeric, because Long.parseLong throws NumberFormatException otherwise.
     * orderId may be null, or order_count empty, when the other one was supplied. Only a success
     * reaches the listener.
     */
    public void saveRoom(String peer_id, String owner_id, String orderId, String order_count) {
        RoomData.room_private(mRoom_name,
                Long.parseLong(peer_id),
                owner_id,
                orderId,
                order_count, new RoomData.CreateCallBack(){
                    @Override
                    public void onSuccess(Room r, String msg) {
                        mListener.onInputComplete(r);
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
     * Records the room owner: the self id for rbSelf and the peer id for rbPeer. Any other id
     * leaves the owner unchanged.
     */
    class MyRadioButtonListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbSelf:
                    mOwner_id = mSelf_id;
                    break;
                case R.id.rbPeer:
                    mOwner_id = mPeer_id;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A clickable span whose tag picks the action. "copylink" copies the domain URL and shows a
     * toast. "help" opens BrowseActivity on the domain's /vhelp page and closes the dialog. The
     * span is drawn in blue without an underline.
     */
    class MyClickText extends ClickableSpan{
        private Context context;
        private String tag;
        public MyClickText(Context context, String tag) {
            this.context = context;
            this.tag = tag;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
            if (tag.equals("copylink")) {
                copyContentToClipboard(ApiURL.DomainURL, context);
                AppUtil.showToast(mContext, R.string.invitecode_copy);
            }
            if (tag.equals("help")) {
                try {
                    // The activity class is looked up by name at runtime. If the class is missing,
                    // the exception is printed and nothing opens.
                    Intent it = new Intent(context, Class.forName("com.obverel.welike.baseui.BrowseActivity"));
                    it.putExtra("URL", ApiURL.DomainURL + "/vhelp");
                    context.startActivity(it);
                    dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
