/*
 * Pairs two parallel lists, so the fragment at position i is shown under the title at i. titles
 * must be in the same order and at least as long as fragmentList.
 */
package com.solvonix.third.party;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the room's side panel (messages, members), each with its tab title.
 */
public class FmPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;
    private final List<String> titles;

    public FmPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragmentList, List<String> titles) {
        // With this behaviour only the visible page reaches RESUMED; the other pages stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone.
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
