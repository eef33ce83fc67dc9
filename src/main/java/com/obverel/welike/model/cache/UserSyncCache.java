/*
 * Holds the UserSync record in memory and mirrors it to an ACache store named user_sync_model
 * under the entry userSync. A record whose updated is null or empty is treated as not yet synced:
 * getUserSync then reloads from the store, setUserSync ignores null and writes both copies, clear
 * resets both to an empty placeholder, and isSync is true only for a non-empty updated value.
 */
package com.obverel.welike.model.cache;

import android.text.TextUtils;

import com.obverel.welike.MyApplication;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.utils.ACache;

public class UserSyncCache {
    private static final String key = "user_sync_model";
    // 必须是单例的
    private static volatile UserSyncCache instance;
    private UserSync userSync;
    /**
     * Epoch milliseconds at creation; only getTimestamp and setTimestamp touch it.
     */
    private Long timestamp = System.currentTimeMillis();

    private ACache aCache = ACache.get(MyApplication.getAppContext(), key);

    public UserSyncCache() {
        userSync = new UserSync();
        userSync.updated = "";
    }

    public static UserSyncCache getInstance() {
        if (instance == null) {
            synchronized (UserSyncCache.class) {
                if (instance == null) {
                    instance = new UserSyncCache();
                }
            }
        }
        return instance;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public UserSync getUserSync() {
        if (userSync == null || userSync.updated == null || userSync.updated.equals("")) {
            Object userSync_temp = aCache.getAsObject("userSync");
            if (userSync_temp != null) {
                userSync = (UserSync) userSync_temp;
            }
        }
        return userSync;
    }

    public void setUserSync(UserSync userSync) {
        if (userSync != null) {
            this.userSync = userSync;
            aCache.put("userSync", userSync);
        }
    }

    public void clear() {
        UserSync userSync = new UserSync();
        userSync.updated = "";
        this.userSync = userSync;
        // The placeholder goes into memory first, so isSync reads false right after clear unless
        // the store still yields a record with a filled updated.
        aCache.put("userSync", userSync);
        aCache.clear();
    }

    public boolean isSync() {
        return !(getUserSync() == null || TextUtils.isEmpty(getUserSync().updated));
    }
}
