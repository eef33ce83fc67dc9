/*
 * Logs each call as it passes through the OkHttp chain: the method and address before proceeding,
 * then the status code, the address of the request that produced the response, and the elapsed
 * time.
 */
package com.obverel.welike.api.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs the request line and the response status with the time the call took.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "HttpLog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        // Nanoseconds divided by 1,000,000 give whole milliseconds, truncated; e.g. 2,750,000 ns
        // logs as 2ms.
        long tookMs = (System.nanoTime() - start) / 1000000;
        Log.d(TAG, "<-- " + response.code() + " " + response.request().url() + " (" + tookMs + "ms)");
        return response;
    }
}
