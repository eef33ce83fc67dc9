/*
 * Lists game services in a vertical list filtered by chips that the server supplies. onViewCreated
 * requests the enum list for the selected language and type "GAME", and the first page of
 * services. When the enum list arrives, it is stored in mEnums and one chip is added per entry.
 * Checking a chip clears the adapter, resolves the chip text to its dict_key through getDictKey,
 * and reloads from page 1 with that key and value. Scrolling requests further pages only up to
 * totalPage, which each response recomputes. A tapped item opens ServShowActivity with its ids.
 */
package com.obverel.welike.joys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.obverel.welike.adapter.ServItemAdapter;
import com.obverel.welike.api.ServData;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.dict.ServEnum;
import com.obverel.welike.model.serv.ServItem;
import com.obverel.welike.users.ServShowActivity;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends Fragment implements ServItemAdapter.QueryInterface {

    private Context context;
    private ChipGroup chipGroupFilter;
    private RecyclerView recyclerView;
    private ServItemAdapter mAdapter;
    /**
     * Reassigned to each successful page's rows before they are handed to the adapter.
     */
    private List<ServItem> mList = new ArrayList<>();
    /**
     * Filled by the enum request; getDictKey and the chip labels both read from it.
     */
    private List<ServEnum> mEnums = new ArrayList<>();

    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Upper bound for scroll paging; it is 1 before the first response.
     */
    private int totalPage = 1;
    private int totalItem = 0;
    /**
     * Service category sent with both the enum request and every page request.
     */
    private String type = "GAME";
    private String keyword;
    /**
     * enum_key and enum_value are sent with each page request and stay null until a chip is
     * checked.
     */
    private String enum_key;
    private String enum_value;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_joys_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        String language = LocalManageUtil.getSelectLanguage(context);

        chipGroupFilter = view.findViewById(R.id.chipGroupFilter);
        // With single selection, checking one chip unchecks the rest, so at most one filter
        // applies.
        chipGroupFilter.setSingleSelection(true);
        chipGroupFilter.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // On deselection the id is View.NO_ID and findViewById returns null, so the
                // current list and filter are kept.
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    // A new filter value restarts paging from page 1 in an empty list.
                    currentPage = 1;
                    mAdapter.clear();
                    // Concatenation turns the chip's CharSequence text into a String for
                    // comparison with dict_value.
                    enum_value = "" +chip.getChipText();
                    // Chips are labelled from mEnums' dict_value entries, so a checked chip's text
                    // finds its key there.
                    enum_key = getDictKey(enum_value);
                    initPageData(pageSize, currentPage);
                }
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter owns its own list; pages reach it only through addItems.
        mAdapter = new ServItemAdapter(context, new ArrayList<>());
        mAdapter.setQueryInterface(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Draws a divider between rows along the list's vertical orientation.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A page is requested only while it does not exceed totalPage. totalPage stays 1 until a
                // response arrives, so scrolling before then requests no page past the first.
                if(page <= totalPage) {
                    currentPage = page;
                    initPageData(pageSize,currentPage);
                }
            }
        });

        // The two requests run independently; the first page loads unfiltered while the chips are
        // still being built.
        initServEnumData(language, type);
        initPageData(pageSize, currentPage);
    }

    /**
     * Returns the dict_key of the last enum whose dict_value equals the given text. Returns ""
     * when nothing matches or the enum list has not arrived.
     */
    public String getDictKey(String dict_value) {
        String result = "";
        for(int index = 0; index< mEnums.size(); index ++) {
            ServEnum se = mEnums.get(index);
            if(se.dict_value.equals(dict_value)) {
                result = se.dict_key;
            }
        }
        return result;
    }

    /**
     * On success the list replaces mEnums and becomes chips; failures only show a toast, which
     * leaves the filter row without chips.
     */
    private void initServEnumData(String language, String type) {
        ServData.getServEnumList(language, type, new ServData.ServEnumCallBack() {
            @Override public void onSuccess(String message, List<ServEnum> list, int total) {
                mEnums = list;
                initChipGroup(mEnums);
            }

            @Override public void onFail(String message) {
                AppUtil.showToast(context, message);
            }

            @Override public void onThrowable(String message) {
                AppUtil.showToast(context, message);
            }
        });
    }

    private void initChipGroup(List<ServEnum> enums) {
        ChipGroup chipGroup = chipGroupFilter;
        for (int i = 0; i < enums.size(); i++) {
            String ruleText = enums.get(i).dict_value;
            // Inflated with the group as parent so its layout params fit a ChipGroup, but attached
            // only by addView below.
            Chip chip = (Chip) this.getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroup, false);
            // The three paddings are each 10dp truncated to whole pixels, e.g. 26.25 becomes 26,
            // and are used for all four sides.
            final int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            final int paddingHDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            final int paddingVDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            chip.setPadding(paddingHDp, paddingDp, paddingVDp, paddingDp);
            // With start and end chip padding at zero, the view padding set above alone spaces the
            // text.
            chip.setChipStartPadding(0f);
            chip.setChipEndPadding(0f);
            chip.setClickable(true);
            // Checkable chips are required for ChipGroup's checked-change listener to fire.
            chip.setCheckable(true);
            chip.setTextAppearance(R.style.ChipTextAppearance);
            chip.setText(ruleText);
            chipGroup.addView(chip);
        }
    }

    /**
     * Sends page size, page number, type, keyword and the current filter; the callback updates the
     * list and the paging limit.
     */
    private void initPageData(int pageSize, int pageNumber) {
        ServData.pageServ_List(pageSize, pageNumber, type, keyword, enum_key, enum_value, new ServData.PageServCallBack() {
            @Override public void onSuccess(String message, List<ServItem> list, int total) {
                mList = list;
                totalItem = total;
                // Ceiling division: a total of 45 at 20 per page gives (45 + 19) / 20 = 3, so
                // requests for page 4 are ignored. A total of 0 gives 0, so no later page is
                // requested.
                totalPage = (totalItem + pageSize - 1) / pageSize;
                mAdapter.addItems(mList);
            }

            @Override public void onFail(String message) {
                AppUtil.showToast(context, message);
            }

            @Override public void onThrowable(String message) {
                AppUtil.showToast(context, message);
            }
        });
    }

    @Override
    public void doQuery(ServItem item) {
        // ServShowActivity receives both ids as strings under these extra keys.
        Intent intent = new Intent(context, ServShowActivity.class);
        intent.putExtra("SERVICE_ITEM_ID", "" + item.item_id);
        intent.putExtra("USER_ID", "" +item.user_id);
        startActivity(intent);
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel; 10dp at density 2.75 gives 27.5, which
     * rounds to 28.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
