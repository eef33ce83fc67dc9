package com.obverel.welike.users;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.obverel.welike.chats.ChatsPageAdapter;

/**
 * Pages of UserHomeActivity: the profile and post tabs, added in order with their tab titles.
 */
public class UserPageAdapter extends ChatsPageAdapter {

    public UserPageAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }
}
