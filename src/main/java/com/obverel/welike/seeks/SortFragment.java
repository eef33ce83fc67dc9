/*
 * Shows a paged list of users sorted by a criterion picked from a row of single-select chips. Each
 * page is fetched through WebClient.pagePerson_Sort and appended to the adapter, and the endless
 * scroll listener asks for the next page as the list nears its end. Changing the chip sets a new
 * sort key, increments sortVersion, clears the adapter and reloads page 1. Every request captures
 * sortVersion, so a late response for an earlier sort is dropped instead of mixed into the new
 * list. Row taps and follow buttons come back from the adapter through doQuery and doLike.
 */
package com.obverel.welike.seeks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.SeekUserAdapter;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.UserLine;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.users.UserHomeActivity;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered on the adapter in onViewCreated, so the adapter calls back here for row taps
 * (doQuery) and follow buttons (doLike).
 */
public class SortFragment extends Fragment implements SeekUserAdapter.QueryInterface{
    // the fragment initialization parameters

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context context;

    private RecyclerView recyclerView;

    private SeekUserAdapter mAdapter;

    private List<UserLine> mUserList;

    /**
     * True only when a logged-in user is an actor or master. It decides whether the TodayRecharge
     * chip is created and is also passed to the adapter.
     */
    private boolean visitor_isMaker = false;
    private UserAuth authUser;

    private int totalItem = 0 ;      //列表总数量
    private int pageSize = 20;         //每页列表数量
    private int currentPage = 1;       //当前第几页
    /**
     * The key sent to the server. It starts as "Lively" to match the chip that initChipGroup
     * creates already checked.
     */
    private String sort = "Lively";
    /**
     * Incremented on every chip change. initPageData copies it into each request, and a response
     * whose copy no longer matches is ignored.
     */
    private int sortVersion = 0;

    private ChipGroup chipGroupFilter;

    public SortFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the argument bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static SortFragment newInstance(String param1, String param2) {
        SortFragment fragment = new SortFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_seeks_sort, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getContext();

        chipGroupFilter = (ChipGroup)view.findViewById(R.id.chipGroupFilter) ;
        chipGroupFilter.setSingleSelection(true);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView) ;

        // When there is no cached auth or no login, the login screen is opened but setup still
        // continues, with visitor_isMaker left false.
        authUser = UserAuthCache.getInstance().getUserAuth();
        if(authUser != null && TokenManager.getInstance().isLogin()){
            if(authUser.isActor() || authUser.isMaster())
                visitor_isMaker = true;
            else
                visitor_isMaker = false;
        }else{
            goLogin();
        }

        // The adapter starts empty; rows only arrive through addItems in initPageData.
        mAdapter = new SeekUserAdapter(context,new ArrayList<UserLine>(),visitor_isMaker);
        mAdapter.setQueryInterface(this);

        // Must run after visitor_isMaker is decided, because that flag controls whether the fourth
        // chip is added.
        initChipGroup();

        // 设置布局管理器
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // The listener supplies the page number to load. It is stored in currentPage and fetched
        // at the current sort.
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                currentPage = page;
                initPageData(pageSize,currentPage);
            }
        });

        // This is attached after initChipGroup has already checked the Lively chip, so that
        // initial check fires no load. The first page comes only from the call at the end of this
        // method.
        chipGroupFilter.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.chip_new:
                        sort = "New";
                        break;
                    case R.id.chip_lively:
                        sort = "Lively";
                        break;
                    case R.id.chip_todayrecharge:
                        sort = "TodayRecharge";
                        break;
                    case R.id.chip_generous:
                        sort = "Generous";
                        break;
                    // Any other id, such as when no chip is left checked, falls back to Lively.
                    default:
                        sort = "Lively";
                }
                // The version is bumped before clearing. A response still in flight for the old
                // sort then fails the version check and cannot refill the cleared list.
                sortVersion++;
                mAdapter.clear();
                currentPage = 1;
                initPageData(pageSize,currentPage);
            }
        });

        // Loads page 1 with the default Lively sort.
        initPageData(pageSize,currentPage);
    }

    //Chip 设置数据
    private void initChipGroup(){
        addChip(R.id.chip_new ,context.getString(R.string.seek_sort_new),false);
        addChip(R.id.chip_lively,context.getString(R.string.seek_sort_lively),true);
        addChip(R.id.chip_generous,context.getString(R.string.seek_sort_generous),false);

        if(visitor_isMaker){
            addChip(R.id.chip_todayrecharge,context.getString(R.string.seek_sort_todayrecharge),false);
        }
    }

    private void addChip(int id_chip,String text,boolean selected) {
        Chip chip = (Chip)getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroupFilter, false);
        // Converts 10dp to pixels for the current screen; for example, at density 3.0 this gives
        // 30px, and the cast truncates any fraction.
        int paddingLeft = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) ;
        int paddingTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) ;
        int paddingRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) ;
        int paddingBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) ;
        chip.setId(id_chip);
        chip.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
        // Zero start and end chip padding leaves the view padding set above as the only spacing
        // around the text.
        chip.setChipStartPadding(0.0f);
        chip.setChipEndPadding(0.0f);
        chip.setClickable(true);
        chip.setCheckable(true);
        // The checked state is set before the chip joins the group, so single selection sees
        // Lively as the initial choice.
        chip.setChecked(selected);
        chip.setTextAppearance(R.style.ChipTextAppearance);
        chip.setText(text);
        chipGroupFilter.addView(chip);
    }

    //分页数据加载
    private void initPageData(int pagesize,int currentpage){
        // Captured now so the callback can tell whether the sort changed while the request was
        // pending.
        final int requestVersion = sortVersion;
        WebClient.getInstance().pagePerson_Sort(pagesize,currentpage,sort,"","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserLine>>() {
                    @Override
                    public void accept(PageRes<UserLine> res) throws Exception {
                        if (requestVersion != sortVersion) {
                            return;
                        }
                        if (res.getStatus()) {
                            // Rows are appended, not replaced; mUserList only ever holds the most
                            // recent page.
                            mUserList = res.getRows();
                            mAdapter.addItems(mUserList);
                        } else {
                            // A failed status is only printed, so the list keeps what it already
                            // shows.
                            System.out.println("Page UserLine Sort Error:"+ res.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page UserLine newest throwable:"+ throwable.toString());
                    }
                });
    }

    @Override
    public void doQuery(UserLine item) {
        // Opens the tapped user's home screen, passing the numeric id as a string along with the
        // nickname.
        UserHomeActivity.actionStart(getActivity(),String.valueOf(item.id),item.nickname);
    }

    @Override
    public void doLike(final UserLine item) {
        // The follow call's result is applied locally. On success iscare flips, so 1 becomes 0 and
        // any other value becomes 1, and the adapter redraws that item.
        UserData.follow(item.id, new UserData.FollowCallBack() {
            @Override
            public void onSuccess(String message) {
                if(item.iscare == 1 ){
                    item.iscare = 0;
                }else{
                    item.iscare = 1;
                }
                mAdapter.replace(item);
            }

            @Override
            public void onFail(String message) {
                // On failure or an exception, iscare is left unchanged and only the message is
                // shown.
                AppUtil.showToast(context,message);
            }

            @Override
            public void onThrowable(String message) {
                AppUtil.showToast(context,message);
            }
        });
    }

    public void goLogin(){
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}
