/*
 * Builds a tabbed page of four child pages in a ViewPager linked to a TabLayout, and takes the
 * order of the first two pages from the cached setting's online value. The pager and tab layout
 * are kept in static fields, so other code can reach them without a reference to this fragment,
 * and onDestroyView clears them only while they still point at this fragment's views. The search
 * icon opens user search. The change icon and the floating button both post false to the LiveData
 * the host passes in through setIsChange, and setIsChange must run before either is clicked.
 */
package com.obverel.welike.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.obverel.welike.R;
import com.obverel.welike.joys.CoupleFragment;
import com.obverel.welike.joys.JoyPageAdapter;
import com.obverel.welike.joys.NewestFragment;
import com.obverel.welike.joys.ServEntFragment;
import com.obverel.welike.joys.ServQaFragment;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.cache.SettingCache;
import com.obverel.welike.users.SearchUserActivity;

public class JoyFragment extends Fragment {
    private JoyPageAdapter adapter;

    /**
     * Static, so each new instance's onViewCreated overwrites the value seen by every other class.
     */
    public static ViewPager viewPager;
    /**
     * Shared with the host fragment; in MergeJoySeekFragment, false makes the host show the seek
     * page.
     */
    MutableLiveData<Boolean> isChange;

    public static TabLayout tabLayout;
    private Toolbar toolbar;

    private ImageView ivSearch;
    private ImageView ivChangeUi;
    private FloatingActionButton fbChange;

    private Setting setting;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joy, container, false);

        Log.e("fragment_joy","互动页面onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivSearch = view.findViewById(R.id.ivSearch);
        ivChangeUi = view.findViewById(R.id.ivChangeUi);
        setting = SettingCache.getInstance().getSetting();
        fbChange = view.findViewById(R.id.fbChange);
        viewPager = view.findViewById(R.id.viewPager);
        // With four pages, a limit of 3 keeps every page within reach of any position, so no page
        // is torn down while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = view.findViewById(R.id.tab_layout);
        adapter = new JoyPageAdapter(getChildFragmentManager());
        // Only online == 1 puts the QA page first. A null setting or any other value gives the
        // order ServEnt, ServQa, Newest, Couple; for example online == 2 gives that order.
        if ((setting != null) && (setting.online == 1)) {
            adapter.add(new ServQaFragment(), getString(R.string.joy_nav_servqa));
            adapter.add(new ServEntFragment(), getString(R.string.joy_nav_servent));
        } else {
            adapter.add(new ServEntFragment(), getString(R.string.joy_nav_servent));
            adapter.add(new ServQaFragment(), getString(R.string.joy_nav_servqa));
        }
        adapter.add(new NewestFragment(), getString(R.string.joy_nav_newest));
        adapter.add(new CoupleFragment(), getString(R.string.joy_nav_couple));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tapping a tab moves the pager to the same index, so tab and page positions match one to
        // one in the order added above.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                Log.i("info", "tab.getPosition:" + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchUserActivity.class);
                startActivity(intent);
            }
        });
        ivChangeUi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // postValue delivers the value to observers later on the main thread, not during
                // this click.
                isChange.postValue(false);
            }
        });
        fbChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChange.postValue(false);
            }
        });
    }


    @Override
    public void onDestroyView() {
        View view = getView();
        // Comparing with this view's own pager means an older instance being destroyed leaves
        // alone a newer instance's pager already stored in the static field; the tab layout check
        // below works the same way.
        if (view != null && viewPager == view.findViewById(R.id.viewPager)) {
            viewPager = null;
        }
        if (view != null && tabLayout == view.findViewById(R.id.tab_layout)) {
            tabLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Must be called before the change icon or floating button is clicked, because both post to
     * this reference.
     */
    public void setIsChange(MutableLiveData<Boolean> isChange) {
        this.isChange = isChange;
    }
}
