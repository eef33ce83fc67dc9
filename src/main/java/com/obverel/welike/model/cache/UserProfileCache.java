/*
 * Holds a UserProfile in memory and mirrors it to an ACache store named user_profile_model under
 * the entry userProfile. get treats a profile with null or empty updated as not loaded and reads
 * the store, save replaces both copies, and clear puts an empty placeholder in both before
 * clearing the store.
 */
package com.obverel.welike.model.cache;

import com.obverel.welike.MyApplication;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.utils.ACache;

public class UserProfileCache {
    // 必须是单例的
    private static volatile UserProfileCache instance;
    private ACache mAcache = null;

    private UserProfile userProfile;
    private Long timestamp = System.currentTimeMillis();

    private static final String key = "user_profile_model";

    public UserProfileCache() {
        mAcache = ACache.get(MyApplication.getAppContext(), key);
        userProfile = new UserProfile();
        userProfile.updated = "";
    }

    public static UserProfileCache getInstance() {
        if (instance == null) {
            synchronized (UserProfileCache.class) {
                if (instance == null) {
                    instance = new UserProfileCache();
                }
            }
        }
        return instance;
    }

    public void save(UserProfile up) {
        // When no store was obtained, save does nothing, so the in-memory profile also stays
        // unchanged.
        if (mAcache != null) {
            this.userProfile = up;
            mAcache.put("userProfile", up);
        }
    }

    public void clear() {
        UserProfile userProfile = new UserProfile();
        userProfile.updated = "";
        this.userProfile = userProfile;
        mAcache.put("userProfile", userProfile);
        mAcache.clear();
    }

    public UserProfile get() {
        // The constructor's placeholder has empty updated, so a fresh instance consults the store
        // on each get until a profile with a filled updated is held.
        if (userProfile == null || userProfile.updated == null || userProfile.updated.equals("")) {
            UserProfile userProfile_temp = (UserProfile) mAcache.getAsObject("userProfile");
            if (userProfile_temp != null) {
                this.userProfile = userProfile_temp;
            }
        }
        return userProfile;
    }
}
