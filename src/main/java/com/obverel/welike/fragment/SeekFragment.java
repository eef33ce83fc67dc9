/*
 * Hosts a pager of four child pages (SortFragment, MyFriendsFragment, MyCareFragment and
 * MyFansFragment), a search button that opens SearchUserActivity, and two buttons that signal a
 * display change. onViewCreated builds the pager and wires the tabs and buttons. onDestroyView
 * clears the pager and tab bar, which live in static fields shared by every instance. The change
 * signal is a LiveData handed in through setIsChange, so the owner observes it and decides what a
 * change does.
 */
package com.obverel.welike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.obverel.welike.R;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.seeks.MyCareFragment;
import com.obverel.welike.seeks.MyFansFragment;
import com.obverel.welike.seeks.MyFriendsFragment;
import com.obverel.welike.seeks.SeekPageAdapter;
import com.obverel.welike.seeks.SortFragment;
import com.obverel.welike.users.SearchUserActivity;

public class SeekFragment extends Fragment {
    private ImageView ivSearch,changeShow;
    private FloatingActionButton fbChange;
    private SeekPageAdapter adapter;
    /**
     * Assigned only through setIsChange; both change buttons post to it, so it has to be set
     * before either button is clicked.
     */
    MutableLiveData<Boolean> isChange;

    /**
     * Static, so shared across all instances and reachable from other classes; onDestroyView
     * clears both only while they still point at this fragment's views.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;

    private boolean visitor_isMaker = false;
    private UserAuth userAuth = null;

    public SeekFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seek, container, false);

        Log.e("fragment_seek", "seek页面");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivSearch = view.findViewById(R.id.ivSearch);
        changeShow = view.findViewById(R.id.ivChange);
        fbChange = view.findViewById(R.id.fbChange);

        // Actors and masters set visitor_isMaker to true; a missing cached auth counts as neither.
        userAuth = UserAuthCache.getInstance().getUserAuth();
        //判断用户是否是管理员或者演员
        if (userAuth != null && (userAuth.isActor() || userAuth.isMaster())){
            visitor_isMaker = true;
        }else {
            visitor_isMaker = false;
        }

        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tab_layout);
        // The child fragment manager makes the pages children of this fragment; the order of add
        // calls is the tab order, index 0 to 3.
        adapter = new SeekPageAdapter(getChildFragmentManager());
        adapter.add(new SortFragment(), getString(R.string.seek_nav_sort));
        adapter.add(new MyFriendsFragment(), getString(R.string.seek_nav_myfriends));
        adapter.add(new MyCareFragment(), getString(R.string.seek_nav_mycare));
        adapter.add(new MyFansFragment(), getString(R.string.seek_nav_myfans));
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page and links tab selection to the pager.
        tabLayout.setupWithViewPager(viewPager);

        // Moves the tab indicator when the user swipes the pager; the tab listener below covers
        // the other direction by moving the pager to a tapped tab's position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                Log.i("info", "tab.getPosition:"+tab.getPosition());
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
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchUserActivity.class);
                startActivity(intent);
            }
        });

        // postValue delivers on the main thread, and several posts made before delivery reach
        // observers as a single true.
        changeShow.setOnClickListener(view1 -> isChange.postValue(true));
        fbChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isChange.postValue(true);
            }
        });


    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Identity check, because another SeekFragment may since have overwritten the static
        // fields, and its views must not be cleared from here.
        if (view != null && viewPager == view.findViewById(R.id.viewPager)) {
            viewPager = null;
            tabLayout = null;
        }
        super.onDestroyView();
    }

    public void setIsChange(MutableLiveData<Boolean> isChange) {
        this.isChange = isChange;
    }


}
