/*
 * Holds the user's UserAuth in memory and mirrors it to an ACache store named user_auth_model
 * under the entry userAuth. An empty or null access token marks the in-memory copy as not loaded,
 * so getUserAuth falls back to the store; setUserAuth ignores null and writes both copies,
 * clearSign resets both to a token-less placeholder, and isLogin is true only when a non-empty
 * token is found.
 */
package com.obverel.welike.model.cache;

import android.text.TextUtils;

import com.obverel.welike.MyApplication;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.utils.ACache;

public class UserAuthCache {
    private static final String key = "user_auth_model";
    // 必须是单例的
    private static volatile UserAuthCache instance;
    private UserAuth userAuth;
    private Long timestamp = System.currentTimeMillis();

    private ACache aCache = ACache.get(MyApplication.getAppContext(), key);

    /**
     * Starting with an empty token rather than a null object gives getUserAuth a non-null value to
     * return even when the store holds nothing.
     */
    public UserAuthCache() {
        userAuth = new UserAuth();
        userAuth.setAccess_token("");
    }

    public static UserAuthCache getInstance() {
        if (instance == null) {
            synchronized (UserAuthCache.class) {
                if (instance == null) {
                    instance = new UserAuthCache();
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

    public UserAuth getUserAuth() {
        // A token-less record from the store is accepted, but it leads to another store read on
        // the next call.
        if (userAuth == null || userAuth.getAccess_token() == null || userAuth.getAccess_token().equals("")) {
            UserAuth userAuth_temp = (UserAuth) aCache.getAsObject("userAuth");
            if (userAuth_temp != null) {
                userAuth = userAuth_temp;
            }
        }
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        if (userAuth != null) {
            this.userAuth = userAuth;
            aCache.put("userAuth", userAuth);
        }
    }

    public void clearSign() {
        UserAuth auth = new UserAuth();
        auth.setAccess_token("");
        this.userAuth = auth;
        aCache.put("userAuth", auth);
        aCache.clear();
    }

    public boolean isLogin() {
        return !(getUserAuth() == null || TextUtils.isEmpty(getUserAuth().getAccess_token()));
    }
}
