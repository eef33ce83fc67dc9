package com.obverel.welike.api.interceptor;

import com.obverel.welike.token.TokenManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the saved login token as the Authorization header ("Bearer <token>") while one is held.
 */
public class TokenHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        TokenManager tokenManager = TokenManager.getInstance();
        if (tokenManager.isLogin()) {
            request = request.newBuilder()
                    .header("Authorization", tokenManager.getAuthToken().getAuthorization())
                    .build();
        }
        return chain.proceed(request);
    }
}
