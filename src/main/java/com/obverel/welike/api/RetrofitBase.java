/*
 * Builds one OkHttp client with a logging interceptor and a token-header interceptor when
 * constructed, and getClient returns that same instance on every call.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.interceptor.LoggingInterceptor;
import com.obverel.welike.api.interceptor.TokenHeaderInterceptor;
import com.obverel.welike.utils.ACache;

import okhttp3.OkHttpClient;

public class RetrofitBase {
    private final OkHttpClient mClient;
    private ACache mAcache = null;

    public RetrofitBase() {
        // The application interceptor runs once per call, while the network interceptor runs on
        // every network request, including redirects.
        mClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .addNetworkInterceptor(new TokenHeaderInterceptor())
                .build();
    }

    public OkHttpClient getClient() {
        return this.mClient;
    }
}
