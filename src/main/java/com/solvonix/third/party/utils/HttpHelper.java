/*
 * Sends a JSON body by HTTP POST to a fixed endpoint and hands the first line of a 200 response to
 * an RxJava emitter. It also returns that line, or an empty string when the status is not 200 or
 * the request throws.
 */
package com.solvonix.third.party.utils;

import android.text.TextUtils;

import io.reactivex.rxjava3.core.Emitter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
    private static String apiUrl = "https://sua-ap-web-1.agora.io/api/v1?action=stringuid";

    /**
     * Runs the connection synchronously on the calling thread, so it must be called off the main
     * thread. The emitter receives at most one onNext and never onComplete or onError from this
     * method.
     */
    public static String sendJsonPost(String jsonToSend, String action, Emitter<String> emitter) {
        String result = "";
        HttpURLConnection connection;
        OutputStream outputStream = null;
        BufferedReader reader = null;

        try {
            // The action is concatenated straight onto apiUrl, which already ends in a query
            // string, so it extends that query instead of adding a path.
            String urlString = apiUrl + action;
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("accept", "application/json");

            // The body is written only when there is text to send, with Content-Length taken from
            // the same default-charset byte conversion as the written bytes.
            if (jsonToSend != null && !TextUtils.isEmpty(jsonToSend)) {
                connection.setRequestProperty("Content-Length", String.valueOf(jsonToSend.getBytes().length));
                outputStream = connection.getOutputStream();
                outputStream.write(jsonToSend.getBytes());
                outputStream.flush();
                outputStream.close();
            }

            // Any other status leaves result empty and emits nothing.
            if (connection.getResponseCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first line of the response is read; a multi-line body is cut off after
                // it.
                result = reader.readLine();
                emitter.onNext(result);
            }

        } catch (Exception e) {
            // Failures are printed and swallowed, so callers see an empty string and no emission
            // rather than an exception.
            e.printStackTrace();
        } finally {
            // The output stream may already be closed by the write branch; closing it again here
            // covers the case where writing threw first.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
