/*
 * Lists users for the service category "QA" in a two-column grid that pages on scroll, with a
 * single-select chip row choosing between a "guess" feed and server-defined categories. The guess
 * chip is built immediately; category chips are appended once ServData answers. A chip change
 * bumps loadSeq, resets to page 1, clears the adapter and calls the guess or sorted loader, and
 * scrolling appends later pages through whichever mode isGuess records. Each loader captures
 * loadSeq so answers for a superseded selection are discarded. Adapter callbacks navigate to a
 * user's home screen or toggle following.
 */
package com.obverel.welike.joys;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.JoyUserAdapter;
import com.obverel.welike.api.ServData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.UserActor;
import com.obverel.welike.model.cache.SettingCache;
import com.obverel.welike.model.dict.ServEnum;
import com.obverel.welike.users.UserHomeActivity;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ServQaFragment extends Fragment implements JoyUserAdapter.QueryInterface {

    private Context context;
    private ChipGroup chipGroupFilter;

    private JoyUserAdapter mAdapter;
    /**
     * Last page received only; the adapter owns the rows shown.
     */
    private List<UserActor> mList = new ArrayList<>();
    /**
     * Empty until categories load, so category lookups yield "" before then.
     */
    private List<ServEnum> mEnums = new ArrayList<>();
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Starts at 1 and is recomputed from the server total on each accepted page; onLoadMore stops
     * above it.
     */
    private int totalPage = 1;
    private int totalItem = 0;
    /**
     * Category code used for both the category list and user pages.
     */
    private String type = "QA";
    private String enum_key;
    private String enum_value;
    /**
     * Never assigned in this class, so sorted requests send null for it.
     */
    private String keyword;
    /**
     * Mode flag: 1 for the guess feed, 0 for a category, read again by onLoadMore.
     */
    private int isGuess = 1;
    private String guessText;
    /**
     * Incremented per chip change so loaders can spot outdated responses.
     */
    private int loadSeq = 0;

    private RecyclerView recyclerView;
    private Setting setting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_joys_serv, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        setting = SettingCache.getInstance().getSetting();

        // Both the guess chip's label and the text compared on selection to detect that chip.
        guessText = context.getString(R.string.joy_nav_guess);
        String lan = LocalManageUtil.getSelectLanguage(context);

        chipGroupFilter = (ChipGroup) view.findViewById(R.id.chipGroupFilter);
        chipGroupFilter.setSingleSelection(true);
        // Added before the async category chips, so it always comes first.
        addGuess_ChipGroup();
        chipGroupFilter.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {

                // A cleared selection gives no matching chip, so the null check skips any reload.
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {

                    // Reset and bump precede the load so only this selection's responses are kept.
                    currentPage = 1;
                    loadSeq++;
                    enum_value = "" +chip.getChipText();
                    System.out.println("enum_value:" + enum_value);
                    // Text comparison: a category labelled the same as the guess text would load
                    // the guess feed.
                    if(enum_value.equals(guessText)){
                        isGuess = 1;
                        mAdapter.clear();
                        initPageData_Guess(pageSize,  currentPage);
                    }else {
                        isGuess = 0;
                        // "" when the text matches no loaded entry.
                        enum_key = getDictKey(enum_value);
                        // Loaders append, so clearing first keeps old results out of the new
                        // filter.
                        mAdapter.clear();
                        initPageData_Sort(pageSize,  currentPage);
                    }

                }
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new JoyUserAdapter(context, new ArrayList<>());
        mAdapter.setQueryInterface(this);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Example: total 30 at 20 per page gives totalPage 2; page 3 is ignored.
                if(page <= totalPage){
                    currentPage = page;
                    if(isGuess == 1){
                        initPageData_Guess(pageSize,  currentPage);
                    }else{
                        // Same key lookup as on selection, so paging stays within the chosen
                        // category.
                        enum_key = getDictKey(enum_value);
                        initPageData_Sort(pageSize,  currentPage);
                    }

                }
            }
        });



        // Async; its chips appear later while the first guess page is requested below.
        initServEnumData(lan, type);

        isGuess = 1;
        initPageData_Guess(pageSize,  currentPage);


    }

    /**
     * The last entry whose value equals the text wins. The result is "" when nothing matches or
     * the categories have not loaded yet.
     */
    public String getDictKey(String value) {
        String key = "";
        for (int i = 0; i < mEnums.size(); i++) {
            ServEnum servEnum = mEnums.get(i);
            if (servEnum.dict_value.equals(value)) {
                key = servEnum.dict_key;
            }
        }
        return key;
    }

    /**
     * Loads categories for the language and category code; success replaces mEnums and builds
     * chips, failure shows a toast.
     */
    private void initServEnumData(String local,  String serv_cat) {
        ServData.getServEnumList(local, serv_cat,new ServData.ServEnumCallBack(){
            @Override
            public void onSuccess(String msg, List<ServEnum> data, int total) {
                mEnums = data;
                initChipGroup(mEnums);
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(context,error);
            }

            @Override
            public void onThrowable(String error) {
                AppUtil.showToast(context,error);
            }
        });
    }

    /**
     * The guess chip gets the fixed id 0.
     */
    private void addGuess_ChipGroup(){
        ChipGroup filterChipGroup = chipGroupFilter;

        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout, filterChipGroup, false);
        // Converts 5dp to pixels, truncated by the int cast.
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        chip.setChipStartPadding(0.0f);
        chip.setChipEndPadding(0.0f);
        chip.setCheckable(true);
        chip.setId(0);
        chip.setTextAppearance(R.style.ChipTextAppearance);
        chip.setText(guessText);
        filterChipGroup.addView(chip);
    }
    /**
     * One clickable, checkable chip per entry, labelled with its dict_value; with no try block, an
     * exception here propagates out of the success callback.
     */
    private void initChipGroup(List<ServEnum> list){
        ChipGroup filterChipGroup = chipGroupFilter;
        for (int i = 0; i < list.size(); i++) {
            String dictValue = list.get(i).dict_value;

            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout, filterChipGroup, false);
            int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            chip.setChipStartPadding(0.0f);
            chip.setChipEndPadding(0.0f);
            chip.setClickable(true);
            chip.setCheckable(true);
            chip.setTextAppearance(R.style.ChipTextAppearance);
            chip.setText(dictValue);
            filterChipGroup.addView(chip);
        }
    }

    /**
     * Requests one page for the current category key and value; the pageSize parameter carries the
     * field's value.
     */
    private void initPageData_Sort(int pageSize, int pageNum) {
        final int seq = loadSeq;

        UserData.pageMaker_Sort(pageSize, pageNum,
                type,
                enum_key,enum_value,keyword, "Android",new UserData.UserActorCallBack(){
                    @Override
                    public void onSuccess(String msg, List<UserActor> data, int total) {
                        // Drops answers that belong to an earlier chip selection.
                        if (seq != loadSeq) return;
                        mList = data;
                        totalItem = total;
                        // Rounds up: 21 users at 20 per page gives (21+19)/20 = 2 pages; 0 users
                        // gives 0 pages.
                        totalPage = (totalItem + pageSize - 1) / pageSize;
                        mAdapter.addItems(mList);
                    }

                    @Override
                    public void onFail(String error) {
                        // No sequence check here, so errors from superseded requests still show.
                        AppUtil.showToast(context,error);
                    }

                    @Override
                    public void onThrowable(String error) {
                        AppUtil.showToast(context,error);
                    }
                });
    }

    /**
     * Guess-feed counterpart of the sorted loader, sending only paging, category and platform
     * values.
     */
    private void initPageData_Guess(int pageSize, int pageNum) {
        final int seq = loadSeq;

        UserData.pageMaker_Guess(pageSize, pageNum,
                type, "Android",new UserData.UserActorCallBack(){
                    @Override
                    public void onSuccess(String msg, List<UserActor> data, int total) {
                        if (seq != loadSeq) return;
                        mList = data;
                        totalItem = total;
                        totalPage = (totalItem + pageSize - 1) / pageSize;
                        mAdapter.addItems(mList);
                    }

                    @Override
                    public void onFail(String error) {
                        AppUtil.showToast(context,error);
                    }

                    @Override
                    public void onThrowable(String error) {
                        AppUtil.showToast(context,error);
                    }
                });
    }




    /**
     * Navigates to the user's home screen using the id as text and the nickname; null is ignored.
     */
    @Override
    public void doQuery(UserActor actor) {

        if(actor == null) return;
        UserHomeActivity.actionStart(getActivity(),String.valueOf(actor.id),actor.nickname);

    }

    //关注
    @Override
    public void doLike(UserActor item) {
        // After a successful follow call, iscare flips (1 to 0, anything else to 1) and the row is
        // redrawn.
        UserData.follow(item.id,new UserData.FollowCallBack(){

            @Override
            public void onSuccess(String msg) {
                if(item.iscare == 1){
                    item.iscare = 0;
                }else{
                    item.iscare = 1;
                }
                mAdapter.replace(item);
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(context,error);
            }

            @Override
            public void onThrowable(String error) {
                AppUtil.showToast(context,error);
            }
        });
    }


    /**
     * Rounded dp-to-pixel conversion used for the grid spacing.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
