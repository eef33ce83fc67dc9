/*
 * Keeps the signed-in user's AuthToken in memory and mirrors it in an ACache store under the entry
 * "userToken". The in-memory token starts with an empty access token, so the first read falls back
 * to the cache. isLogin builds on that same read. clearSign resets both the memory copy and the
 * store.
 */
package com.obverel.welike.token;

import android.text.TextUtils;

import com.obverel.welike.MyApplication;
import com.obverel.welike.model.AuthToken;
import com.obverel.welike.utils.ACache;

public class TokenManager {

    private final static String key = "user_token_model";

    private ACache aCache;

    /**
     * Declared volatile so the double-checked locking in getInstance never exposes a partly built
     * instance to another thread.
     */
    private static volatile TokenManager instance;

    private AuthToken authToken;

    /**
     * Holds the creation time in milliseconds until it is replaced through setTimestamp.
     */
    private Long timestamp;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public static TokenManager getInstance(){
        if (null == instance){
            synchronized (TokenManager.class){
                if (null == instance){
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so callers can also build separate instances that share the same cache name but not
     * the same in-memory token.
     */
    public TokenManager(){
        timestamp = System.currentTimeMillis();
        aCache = ACache.get(MyApplication.getAppContext(), key);
        authToken = new AuthToken();
        authToken.setAccessToken("");
    }

    public AuthToken getAuthToken(){
        // A null token, null access token or empty access token triggers a cache lookup; a token
        // with any non-empty access token is returned as it is.
        if (authToken == null || authToken.getAccessToken() == null || authToken.getAccessToken().equals("")) {
            Object cached = aCache.getAsObject("userToken");
            // On a cache miss the current value is kept, which may be the empty placeholder token.
            if (cached != null) {
                authToken = (AuthToken)cached;
            }
        }
        return authToken;
    }

    public void setAuthToken(AuthToken authToken){
        // A null argument is ignored, so neither memory nor cache changes.
        if (authToken != null) {
            this.authToken = authToken;
            aCache.put("userToken", authToken);
        }
    }

    public void clearSign(){
        AuthToken token = new AuthToken();
        token.setAccessToken("");
        // An empty access token makes the next getAuthToken call consult the cache again.
        authToken = token;
        aCache.put("userToken", token);
        aCache.clear();
    }

    public boolean isLogin(){
        // True only when a token exists and its access token is neither null nor empty; each
        // getAuthToken call may reload from the cache.
        return getAuthToken() != null && !TextUtils.isEmpty(getAuthToken().getAccessToken());
    }
}
