/*
 * Lists parties in a paged RecyclerView and lets the user switch between the "public" and "self"
 * lists with two chips. onViewCreated wires the views, the endless-scroll listener and the chip
 * listener, then loads page 1. Every load goes through initPageData, which picks the PartyData
 * call from mSelect and appends the results to PartyAdapter. A filter change clears the adapter,
 * resets the page to 1 and bumps selectVersion, so replies meant for the previous filter are
 * ignored. Entering a party from the adapter first asks for storage, camera and audio permissions
 * through RxPermissions.
 */
package com.obverel.welike.parties;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.PartyAdapter;
import com.obverel.welike.api.PartyData;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.parties.Party;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PartyFragment extends Fragment implements PartyAdapter.QueryInterface{
    private RecyclerView recyclerView;
    private PartyAdapter mAdapter;
    private List<Party> mPartyList;
    private Context mContext;
    private TextView tvEmpty;
    private ChipGroup chipGroupFilter;

    private boolean visitor_isMaker = false;
    private UserAuth authUser;
    private int totalItem = 0;
    /**
     * Page size sent with every list request; the onActivityResult reload passes the literal 20
     * instead of this field.
     */
    private int pageSize = 20;
    /**
     * Pages are 1-based; the chip listener sets this back to 1 and the scroll listener overwrites
     * it with its own page number.
     */
    private int currentPage = 1;
    private String mKeyword;
    /**
     * Holds "public" or "self"; initPageData calls public_list only for "public", and private_list
     * for any other value.
     */
    private String mSelect = "public";
    /**
     * Counts filter changes. Each request captures the current count, and its success callback
     * drops the reply if the count has moved on. For example, a "public" request sent at version 0
     * whose reply arrives after a switch to "self" (now 1) is discarded, so stale rows never reach
     * the cleared list.
     */
    private int selectVersion = 0;

    private RxPermissions rxPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment and kept, so later permission requests reuse the same
        // instance.
        rxPermissions = new RxPermissions(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_party, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because the network callbacks, toasts and permission checks all use it
        // later.
        mContext = getContext();
        chipGroupFilter = view.findViewById(R.id.chipGroupFilter);
        // With single selection at most one filter chip is checked, so the listener always
        // receives one id to map to mSelect.
        chipGroupFilter.setSingleSelection(true);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvEmpty = view.findViewById(R.id.tvEmpty);

        UserAuthCache userAuthCache = UserAuthCache.getInstance();
        // Reads the logged-in user from the shared cache singleton at view creation.
        authUser = userAuthCache.getUserAuth();

        mAdapter = new PartyAdapter(mContext, new ArrayList<>());
        // The adapter calls back into doContextMenu, doInvite and doEnter for row actions.
        mAdapter.setQueryInterface(this);
        // The chips are added, with chip_public checked, before the checked-change listener is
        // attached, so this initial check does not start a second load next to the one at the end
        // of this method.
        initChipGroup();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, mLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // The listener tracks its own page counter and calls onLoadMore as the user scrolls near
        // the end of the loaded rows; the result is appended, not replaced.
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                currentPage = page;
                initPageData(pageSize, currentPage, mKeyword);
            }
        });

        chipGroupFilter.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int id) {
                // Maps the checked chip id to a filter; any other id, such as the one reported
                // when no chip is checked, falls back to "public".
                switch (id){
                    case R.id.chip_public:
                        mSelect = "public";
                        break;
                    case R.id.chip_self:
                        mSelect = "self";
                        break;
                    default:
                        mSelect = "public";
                }
                // The order matters: bump the version first so in-flight replies are rejected,
                // then clear the rows and restart at page 1 before fetching.
                selectVersion++;
                mAdapter.clear();
                currentPage = 1;
                initPageData(pageSize, currentPage, mKeyword);
            }
        });

        // First load, page 1 of the default "public" filter.
        initPageData(pageSize, currentPage, mKeyword);
    }

    private void initChipGroup(){
        addChip(R.id.chip_public, mContext.getString(R.string.party_filter_public), true);
        addChip(R.id.chip_self, mContext.getString(R.string.party_filter_self), false);
    }

    private void addChip(int id, String name, boolean isSelected){
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroupFilter, false);
        // Converts 10 dp to pixels for the current screen, e.g. 20 px at a density of 2.0; the
        // cast truncates any fraction.
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10,
                getResources().getDisplayMetrics()
        );
        // The id must match the ids in the checked-change switch, or a tap on this chip maps to
        // the default "public" case.
        chip.setId(id);
        chip.setPadding(padding, padding, padding, padding);
        chip.setChipStartPadding(0.0f);
        chip.setChipEndPadding(0.0f);
        chip.setClickable(true);
        chip.setCheckable(true);
        chip.setChecked(isSelected);
        chip.setTextAppearance(R.style.ChipTextAppearance);
        chip.setText(name);
        chipGroupFilter.addView(chip);
    }

    private void initPageData(int pageSize, int currentPage, String query){
        // Snapshot of the filter version at send time, compared again when the reply arrives.
        final int requestVersion = selectVersion;
        if(mSelect.equals("public")) {
            PartyData.public_list(currentPage, pageSize, query, new PartyData.PartyCallBack() {
                @Override
                public void onSuccess(List<Party> partyList, int total) {
                    // A reply for an older filter is dropped so it cannot mix rows into the list
                    // of the new one.
                    if (requestVersion != selectVersion) return;
                    mPartyList = partyList;
                    // Appends the page to what is already shown; clearing happens only on a filter
                    // change or on the result-code reload.
                    mAdapter.addItems((mPartyList));
                    // total is the count reported by the server, not the size of this page, so the
                    // empty label appears only when the whole list is empty.
                    if (total == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(String desInfo) {
                    // Failures only show the message; the rows already shown stay as they are.
                    AppUtil.showToast(mContext, desInfo);
                }

                @Override
                public void onThrowable(String desInfo) {
                    AppUtil.showToast(mContext, desInfo);
                }
            });
        }else{
            // Reached for "self" and for any value other than "public"; the handling of the reply
            // mirrors the public branch.
            PartyData.private_list(currentPage, pageSize, query, new PartyData.PartyCallBack() {
                @Override
                public void onSuccess(List<Party> partyList, int total) {
                    if (requestVersion != selectVersion) return;
                    mPartyList = partyList;
                    mAdapter.addItems((mPartyList));
                    if (total == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(String desInfo) {
                    AppUtil.showToast(mContext, desInfo);
                }

                @Override
                public void onThrowable(String desInfo) {
                    AppUtil.showToast(mContext, desInfo);
                }
            });
        }
    }

    private static long lastClickTime;
    private static final int FAST_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so the last click time is shared by every caller in the process. Returns true when
     * called within 1000 ms of the previous call and records the time either way, so taps at 0,
     * 600 and 1700 ms give false, true, false (the first because lastClickTime starts at 0, the
     * last because 1700 − 600 = 1100).
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag;
        if (time - lastClickTime < FAST_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            flag = false;
        }
        // Updated even when the click counts as fast, so a steady stream of quick taps keeps
        // returning true.
        lastClickTime = time;
        return flag;
    }


    @Override
    public void doContextMenu(Party party) {

    }

    @Override
    public void doInvite(Party party) {

    }

    @Override
    public void doEnter(Party party) {
        // Entering a party only asks for the needed permissions; the returned flag is not used
        // here.
        requestPermission_RECORD();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10000 triggers a reload: the rows are cleared and page 1 is fetched
        // again with the current keyword.
        switch (resultCode){
            case 10000:
                mAdapter.clear();
                initPageData(20, 1, mKeyword);
                break;
        }
    }

    boolean isWRITE = false;
    public boolean requestPermission_WRITE() {
        // When both storage permissions are already granted no prompt is shown and the flag is set
        // at once.
        if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isWRITE = true;
        } else {
            // requestEach emits one Permission per name, so the subscriber runs once for each of
            // the two permissions and isWRITE ends with the outcome of the last one emitted.
            rxPermissions
                    .requestEach(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            // Three outcomes: granted, denied but still askable (the rationale
                            // flag is set), or denied with the system no longer asking, which only
                            // logs.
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
        // Returns the field as it stands when this method exits; when a prompt was started, the
        // subscriber sets the field later as answers arrive.
        return isWRITE;
    }

    boolean isRECORD = false;
    public boolean requestPermission_RECORD() {
        // All four permissions must already be granted to skip the prompt.
        if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            isRECORD = true;
        } else {
            // request combines the four answers into one boolean that is true only when every
            // permission is granted, so the subscriber runs once.
            rxPermissions
                    .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO)
                    .subscribe(granted -> {
                        if (granted) {
                            AppUtil.showToast(mContext, R.string.permission_record);
                            isRECORD = true;
                        } else {
                            // Permission denied
                            toastNeedPermissions();
                            isRECORD = false;
                        }
                    });
        }
        return isRECORD;
    }

    /**
     * Long toast asking for the required permissions, shown on any denial in the record request
     * and on a still-askable denial in the write request.
     */
    private void toastNeedPermissions(){
        Toast.makeText(mContext,
                R.string.need_necessary_permissions,
                Toast.LENGTH_LONG
        ).show();
    }
}
