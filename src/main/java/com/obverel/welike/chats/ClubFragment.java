/*
 * Shows two paged room lists, the user's own rooms and public rooms, each fed by RoomData calls
 * into its own RoomAdapter, loading page 1 when the view is created and further 20-row pages as
 * the user scrolls. Each successful load stores the server's total, and club_refresh saves the sum
 * to MMKV and announces it with a local broadcast. Entering a room goes through doJoin, which asks
 * the server for an allow status and either joins or opens a dialog whose completion retries
 * doJoin. joinRoom then requests the room and launches WhiteBoardRoomActivity with the returned
 * tokens, while storage and recording permissions are requested through RxPermissions.
 */
package com.obverel.welike.chats;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.solvonix.third.party.WhiteBoardRoomActivity;
import com.tencent.mmkv.MMKV;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.RoomAdapter;
import com.obverel.welike.api.RoomData;
import com.obverel.welike.dialog.CareDialog;
import com.obverel.welike.dialog.RoomLimitDialog;
import com.obverel.welike.dialog.TicketDialog;
import com.obverel.welike.dialog.TieFenDialog;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.clubs.Room;
import com.obverel.welike.model.clubs.RoomJoin;
import com.obverel.welike.rooms.PublicRoomDialog;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Both adapters are given this fragment as their QueryInterface, so taps on either list come back
 * to doEnter, doContextMenu and doInvite.
 */
public class ClubFragment extends Fragment implements RoomAdapter.QueryInterface {

    /**
     * Assigned in onViewCreated and null before it, so every method that toasts, checks
     * permissions or builds dialogs must run after the view exists.
     */
    private Context mContext;
    private RecyclerView recyclerViewSelf, recyclerViewPub;
    private RoomAdapter selfAdapter, pubAdapter;
    private TextView tvSelfEmpty, tvPubEmpty;
    private ImageButton btnAdd;
    /**
     * Holds only the page from the latest response, not the whole list; the adapter keeps the
     * accumulated rows.
     */
    private List<Room> mSelfList = new ArrayList<>();
    private List<Room> mPubList = new ArrayList<>();
    private RxPermissions rxPermissions;

    /**
     * Read from UserAuthCache in onViewCreated and may stay null, which is why doRoomAdd checks it
     * before using the nickname.
     */
    public UserAuth uMe = null;
    /**
     * Latest totals reported by the server for each list; club_refresh adds them together.
     */
    public int selfTotal = 0;
    public int pubTotal = 0;

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it already exists when onViewCreated and the join paths ask for
        // permissions.
        rxPermissions = new RxPermissions(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club, container, false);
    }


    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();
        btnAdd = view.findViewById(R.id.btnAdd);
        tvSelfEmpty = view.findViewById(R.id.tvSelfEmpty);
        tvPubEmpty = view.findViewById(R.id.tvPubEmpty);

        //-----my rooms-----
        recyclerViewSelf = view.findViewById(R.id.recyclerViewSelf);
        recyclerViewSelf.setHasFixedSize(true);
        // Starts empty; each successful initSelfData call appends a page through addItems.
        selfAdapter = new RoomAdapter(mContext,new ArrayList<>());
        selfAdapter.setQueryInterface(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewSelf.setLayoutManager(mLayoutManager);
        recyclerViewSelf.setItemAnimator(new DefaultItemAnimator());//设置动画效果
        recyclerViewSelf.addItemDecoration(new DividerItemDecoration(mContext, mLayoutManager.getOrientation()));
        recyclerViewSelf.setAdapter(selfAdapter);
        // The endless listener calls onLoadMore with the page it wants, and that page is appended
        // in 20-row pages to the same adapter.
        recyclerViewSelf.setOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                //加载更多self
                initSelfData(20, page);
            }
        });


        //-----pub rooms-----
        recyclerViewPub = view.findViewById(R.id.recyclerViewPub);
        recyclerViewPub.setHasFixedSize(true);
        pubAdapter = new RoomAdapter(mContext,new ArrayList<>());
        pubAdapter.setQueryInterface(this);
        LinearLayoutManager pubLinearLayoutManager = new LinearLayoutManager(mContext);
        pubLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewPub.setLayoutManager(pubLinearLayoutManager);
        recyclerViewPub.setItemAnimator(new DefaultItemAnimator());//设置动画效果
        recyclerViewPub.addItemDecoration(new DividerItemDecoration(mContext, pubLinearLayoutManager.getOrientation()));
        recyclerViewPub.setAdapter(pubAdapter);

        // Same paging scheme as the own-rooms list, but it appends public rooms to pubAdapter.
        recyclerViewPub.setOnScrollListener(new EndlessRecyclerViewScrollListener(pubLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                //加载更多pub
                initPubData(20, page);
            }
        });


        uMe = UserAuthCache.getInstance().getUserAuth();

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRoomAdd();
            }
        });

        // The two requests finish in either order, so the first club_refresh sums one fresh total
        // with the other still at 0, and the second one corrects the stored value.
        initSelfData(20, 1);
        initPubData(20, 1);

        // The boolean result is ignored here; the request only prompts the user for storage
        // access.
        requestPermission_WRITE();

    }

    /**
     * Clamps the sum at zero before saving it, e.g. selfTotal 3 and pubTotal 5 store 8, while a
     * negative sum such as -2 stores 0; receivers of "club_refresh" get refresh=true as the signal
     * to reread it.
     */
    private void club_refresh() {
        int totalClub = selfTotal+pubTotal;
        if(totalClub<0){
            totalClub = 0;
        }
        MMKV.defaultMMKV().encode("totalClub", totalClub);
        Intent intent = new Intent("club_refresh");
        intent.putExtra("refresh", true);
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(intent);
    }

    /**
     * Appends the returned page instead of replacing rows, so reloading page 1 without clearing
     * the adapter would show duplicates; failures only show a toast and nothing retries.
     */
    private void initSelfData(int pagesize, int page) {
        RoomData.roomPrivate_list(page, pagesize, null, new RoomData.RoomCallBack() {
            @Override
            public void onSuccess(List<Room> mList, int total) {
                mSelfList = mList;
                selfAdapter.addItems(mSelfList);
                // The empty label follows the server total, not the number of rows in the adapter.
                if (total == 0) {
                    tvSelfEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvSelfEmpty.setVisibility(View.GONE);
                }

                selfTotal = total;
                club_refresh();

            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(mContext, msg);

            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(mContext, msg);
            }
        });
    }

    /**
     * Uses the adapter's row count, so it reflects what is actually displayed rather than the
     * server total.
     */
    private void showSelfEmpty() {
        if (selfAdapter.getItemCount() == 0) {
            tvSelfEmpty.setVisibility(View.VISIBLE);
        } else {
            tvSelfEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors initSelfData for the public list, appending to pubAdapter and updating pubTotal
     * before club_refresh.
     */
    private void initPubData(int pagesize, int page) {
        RoomData.roomPublic_list(page, pagesize, null, new RoomData.RoomCallBack() {
            @Override
            public void onSuccess(List<Room> mList, int total) {

                mPubList = mList;
                pubAdapter.addItems(mPubList);
                if (total == 0) {
                    tvPubEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvPubEmpty.setVisibility(View.GONE);
                }

                pubTotal = total;
                club_refresh();

            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(mContext, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(mContext, msg);
            }
        });
    }

    /**
     * Same row-count rule as showSelfEmpty, applied to the public list.
     */
    private void showPubEmpty() {
        if (pubAdapter.getItemCount() == 0) {
            tvPubEmpty.setVisibility(View.VISIBLE);
        } else {
            tvPubEmpty.setVisibility(View.GONE);
        }
    }


    /**
     * When both storage permissions are already granted it returns true at once. Otherwise the
     * request is asynchronous, so the value returned is isWRITE as it was before this call, and
     * the subscriber updates it later.
     */
    public boolean requestPermission_WRITE() {
        if ((ActivityCompat.checkSelfPermission(mContext, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            isWRITE = true;
        } else {
            // requestEach emits one Permission per name, and each emission overwrites isWRITE, so
            // the flag ends up holding the result of whichever emission arrives last.
            rxPermissions.requestEach(READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // `permission.name` is granted !
                                AppUtil.showToast(mContext, R.string.permission_record);
                                isWRITE = true;
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                                System.out.println(permission.name + " is denied. More info should be provided.");
                                toastNeedPermissions();
                                isWRITE = false;
                            } else {
                                // Denied permission with ask never again
                                // Need to go to the settings
                                System.out.println(permission.name + " is denied.");
                                isWRITE = false;
                            }
                        }
                    });
        }
        return isWRITE;
    }


    /**
     * Cached permission results that the request methods return; both start false until a check or
     * a grant sets them.
     */
    boolean isWRITE = false;
    boolean isRECORD = false;

    /**
     * 视频、录音权限
     */
    public boolean requestPermission_RECORD() {
        if ((ActivityCompat.checkSelfPermission(mContext, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mContext, CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mContext, RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
            isRECORD = true;
        } else {
            // Unlike requestEach, request emits a single boolean that is true only when every
            // listed permission is granted.
            rxPermissions.request(READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    CAMERA,
                    RECORD_AUDIO)
                    .subscribe(granted -> {
                        if (granted) { // Always true pre-M
                            AppUtil.showToast(mContext, R.string.permission_record);
                            isRECORD = true;
                        } else {
                            // Oups permission denied
                            toastNeedPermissions();
                            isRECORD = false;
                        }
                    });
        }
        return isRECORD;
    }

    private void toastNeedPermissions() {
        Toast.makeText(mContext, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }


    /**
     * Static, so the one-second debounce is shared by every instance of this fragment.
     */
    private static long lastClickTime;
    private static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击间隔
    /**
     * Returns true when less than 1000 ms have passed since the previous call, e.g. calls at 5000
     * and 5600 ms give 600 < 1000 and return true. The timestamp is updated even on a rejected
     * call, so repeated taps every 900 ms keep being blocked, and the first call is never blocked
     * because lastClickTime starts at 0.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < FAST_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    /*
     * 加入房间并打开白板房间页面
     */

    private void joinRoom(String roomid, String roomName) {
        if (!requestPermission_RECORD()) {
            return;
        }

        if (isFastClick()) {
            return;
        }

        RoomData.room_join(roomid, new RoomData.JoinCallBack() {
            @Override
            public void onSuccess(RoomJoin roomJoin, String msg) {
                if (roomJoin != null) {
                    boolean is_create = false;
                    // Marks the user as creator when the room owner's id, turned into a string,
                    // equals the current user's id string.
                    if (String.valueOf(roomJoin.getRoom().owner_id).equals(MyApplication.getInstance().getUserId_2())) {
                        //当前用户创建房间
                        is_create = true;
                    }
                    Intent intent = new Intent(getContext(), WhiteBoardRoomActivity.class);
                    intent.putExtra("uuid_local", MyApplication.getInstance().getUserId_2());
                    intent.putExtra("username_local", MyApplication.getInstance().getUserAuth().getNickname());
                    intent.putExtra("uuid_rtc", roomJoin.getRtc_uid());
                    intent.putExtra("uuid_call", roomid);
                    intent.putExtra("room_id", roomid);
                    intent.putExtra("room_name", roomName);
                    intent.putExtra("room_channelName", roomid);
                    intent.putExtra("room_token", roomJoin.getRtc_token());
                    intent.putExtra("room_whiteBoard_UUid", roomJoin.getWhiteboard_room_id());
                    intent.putExtra("room_whiteBoard_Token", roomJoin.getWhiteboard_room_token());
                    intent.putExtra("is_create", is_create);
                    // Maps room_type "OneToOne" to 0 and "Small" to 1, and any other value,
                    // including null, to 2, since TextUtils.equals accepts null.
                    intent.putExtra("is_multi_room", TextUtils.equals("OneToOne", roomJoin.getRoom().room_type) ? 0 : (TextUtils.equals("Small", roomJoin.getRoom().room_type) ? 1 : 2));
                    intent.putExtra("owner_id", roomJoin.getRoom().owner_id);
                    // String concatenation turns a null owner_name into the text "null" instead of
                    // passing null.
                    intent.putExtra("owner_name", "" + roomJoin.getRoom().owner_name);
                    // onActivityResult reacts to the result code 10000, not to this request code.
                    startActivityForResult(intent, 10000);
                }
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(getContext(), msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(getContext(), msg);
            }
        });
    }

    /**
     * 创建房间输入dialog
     */

    public void doRoomAdd() {
        PublicRoomDialog dialog = new PublicRoomDialog(mContext, uMe != null ? uMe.getNickname() : "");
        dialog.setOnInputCompleteListener(new PublicRoomDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(Room room) {
                if (null != room) {
                    pubAdapter.addItem(room);

                    joinRoom(room.room_id, room.room_name);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        if (uMe != null) {
            // Replaces the default name with the formatted public-room name built from the
            // nickname, after the dialog is shown.
            dialog.setRoom_name(String.format(getString(R.string.rooms_public_format), uMe.getNickname()));
        }
    }

    @Override
    public void doEnter(Room room) {
        if (!requestPermission_RECORD()) {
            return;
        }

        doJoin(room.owner_id, room.room_id, room.room_name);

    }

    @Override
    public void doContextMenu(Room room) {
    }

    @Override
    public void doInvite(Room room) {
    }

    /**
     * Chooses the next step from the server's allow status: 1 joins, 2 opens the care dialog, 3
     * the tie-fen dialog, 4 the room-limit dialog and 5 the ticket dialog, passing the room's
     * ticket_price to the last two. Any other status does nothing, and a null response shows the
     * message as a toast.
     */
    public void doJoin(long owner_id, String room_id, String room_name) {
        if (!requestPermission_RECORD()) {
            return;
        }
        RoomData.room_join(room_id, new RoomData.JoinCallBack() {
            @Override
            public void onSuccess(RoomJoin roomJoin, String msg) {
                if (roomJoin != null) {
                    if (roomJoin.getAllow_status() == 1) {
                        joinRoom(room_id, room_name);
                    } else if (roomJoin.getAllow_status() == 2) {
                        careDialog(owner_id, room_id, room_name);
                    } else if (roomJoin.getAllow_status() == 3) {
                        tieFenDialog(owner_id, room_id, room_name);
                    } else if (roomJoin.getAllow_status() == 4) {
                        roomLimitDialog(owner_id, room_id, roomJoin.getRoom().ticket_price, room_name);
                    } else if (roomJoin.getAllow_status() == 5) {
                        //票券
                        ticketDialog(owner_id, room_id, roomJoin.getRoom().ticket_price, room_name);

                    }
                } else {
                    AppUtil.showToast(mContext, msg);
                }
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(mContext, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(mContext, msg);
            }
        });
    }

    /**
     * When the dialog reports saved, doJoin runs again so the server re-evaluates the allow
     * status; an unsaved close leaves the user outside the room.
     */
    private void careDialog(long maker_uid, String room_id, String room_name) {
        CareDialog dialog = new CareDialog(mContext, maker_uid);

        dialog.setOnCompleteListener(new CareDialog.OnCompleteListener() {

            @Override
            public void onCompleteSave(boolean saved) {
                if (saved) {
                    doJoin(maker_uid, room_id, room_name);
                }
            }
        });
        dialog.show();
    }

    /**
     * On success the retry passes the dialog's serial in the owner_id slot, so any later dialog in
     * this chain receives that value as its owner id.
     */
    private void tieFenDialog(long maker_uid, String room_id, String room_name) {
        TieFenDialog dialog = new TieFenDialog(mContext, maker_uid);

        dialog.setOnCompleteListener(new TieFenDialog.OnCompleteListener() {

            @Override
            public void onCompleteSave(boolean saved, long serial, int num) {
                if (saved) {
                    doJoin(serial, room_id, room_name);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the price from the join response and, once saved, retries doJoin with the same owner
     * and room.
     */
    private void ticketDialog(long owner_id, String room_id, int ticket_price, String room_name) {
        TicketDialog dialog = new TicketDialog(mContext, owner_id, room_id);
        dialog.setTicket_price(ticket_price);

        dialog.setOnCompleteListener(new TicketDialog.OnCompleteListener() {

            @Override
            public void onCompleteSave(boolean saved) {
                if (saved) {
                    doJoin(owner_id, room_id, room_name);
                }
            }
        });
        dialog.show();
    }

    /**
     * Offers two ways in: choice 1 opens the tie-fen dialog and choice 2 the ticket dialog, both
     * of which retry doJoin themselves; any other number does nothing.
     */
    private void roomLimitDialog(long owner_id, String room_id, int ticket_price, String room_name) {
        RoomLimitDialog dialog = new RoomLimitDialog(mContext);
        dialog.setTicket_price(ticket_price);

        dialog.setOnCompleteListener(new RoomLimitDialog.OnCompleteListener() {

            @Override
            public void onCompleteSave(int num) {
                if (num == 1) {
                    tieFenDialog(owner_id, room_id, room_name);
                } else if (num == 2) {
                    ticketDialog(owner_id, room_id, ticket_price, room_name);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The room activity must return 10000 as its result code for both lists to reload from
        // page 1. The adapters are emptied first, so the reload replaces their rows.
        if (resultCode == 10000) {
            //房间被修改后刷新房间列表
            selfAdapter.clear();
            pubAdapter.clear();
            initSelfData(20, 1);
            initPubData(20, 1);
        }
    }





}
