/*
 * Pager adapter that keeps fragments and tab titles in two parallel lists filled by add. getItem,
 * getCount and getPageTitle all read the same index, so page N always shows title N.
 */
package com.obverel.welike.chats;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the chats tab. ChatsFragment adds each page with its tab title, in order.
 */
public class ChatsPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public ChatsPageAdapter(@NonNull FragmentManager fm) {
        // Only the page in view moves to RESUMED; the other created pages stay at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void add(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
        // Both lists grow together, which keeps titles aligned with pages. The pager is then told
        // that the count changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
