package com.obverel.welike.joys;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.obverel.welike.chats.ChatsPageAdapter;

/**
 * Pages of JoyFragment: the provider tabs, added in order with their tab titles.
 */
public class JoyPageAdapter extends ChatsPageAdapter {

    public JoyPageAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }
}
