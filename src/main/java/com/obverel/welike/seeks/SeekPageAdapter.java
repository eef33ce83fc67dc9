package com.obverel.welike.seeks;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.obverel.welike.chats.ChatsPageAdapter;

/**
 * Pages of SeekFragment: the people tabs, added in order with their tab titles.
 */
public class SeekPageAdapter extends ChatsPageAdapter {

    public SeekPageAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }
}
