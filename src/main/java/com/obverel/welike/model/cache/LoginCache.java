/*
 * Keeps one login record in a disk-backed ACache store named logincache, reached through a lazily
 * created shared instance. save builds a LoginInfo from the user name and token and writes it
 * under a key equal to this class's simple name, and get reads that same entry back and casts it
 * to LoginInfo.
 */
package com.obverel.welike.model.cache;

import com.obverel.welike.MyApplication;
import com.obverel.welike.model.LoginInfo;
import com.obverel.welike.utils.ACache;

public class LoginCache {
    // 必须是单例的
    private static volatile LoginCache instance;
    /**
     * Stays null when no application context exists at construction; save then retries creating
     * the store, while get just returns null until that happens.
     */
    private ACache mAcache = null;

    private static final String fileName = "logincache";

    public LoginCache() {
        if (MyApplication.getAppContext() != null) {
            mAcache = ACache.get(MyApplication.getAppContext(), fileName);
        }
    }

    public static LoginCache getInstance() {
        if (instance == null) {
            synchronized (LoginCache.class) {
                if (instance == null) {
                    instance = new LoginCache();
                }
            }
        }
        return instance;
    }

    public void save(String userName, String secretWord, String token) {
        if (mAcache != null) {
            mAcache.put(this.getClass().getSimpleName(), new LoginInfo(userName, null, token));
        } else {
            if (MyApplication.getAppContext() != null) {
                mAcache = ACache.get(MyApplication.getAppContext(), fileName);
                mAcache.put(this.getClass().getSimpleName(), new LoginInfo(userName, null, token));
            }
        }
    }

    public LoginInfo get() {
        if (mAcache == null) {
            return null;
        }
        return ((LoginInfo) mAcache.getAsObject(this.getClass().getSimpleName()));
    }
}
