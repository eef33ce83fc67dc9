package com.obverel.welike.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obverel.welike.api.request.ProgressRequestBody;
import com.obverel.welike.config.ApiURL;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file to the storage server with the upload token the app server hands out: a
 * multipart POST to StorageAPI + "upload" with the parts token, key and file. The server answers
 * {"key": ..., "hash": ...} and serves the file at cdnURL + "/" + key. Every callback comes on the
 * main thread.
 */
public class QiNiuManager {
    private static final String TAG = "QiNiuManager";

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface QiNiuUpkloadFile {
        /**
         * key is the name asked for; the second argument is the key the server saved it under.
         */
        void complete(String key, String url);

        /**
         * percent is a fraction, 0.5 for half sent.
         */
        default void progress(String key, double percent) {
        }

        default void fail(String key) {
        }
    }

    /**
     * Saves under a new unique name that keeps the file's extension.
     */
    public static void uploadFile(File file, String token, QiNiuUpkloadFile callback) {
        uploadFile(file, newName(file.getName()), token, callback);
    }

    public static void uploadFile(File file, String key, String token, QiNiuUpkloadFile callback) {
        upload(RequestBody.create(MediaType.parse("application/octet-stream"), file), key, token, callback);
    }

    public static void uploadByteFile(byte[] data, String key, String token, QiNiuUpkloadFile callback) {
        upload(RequestBody.create(MediaType.parse("application/octet-stream"), data), key, token, callback);
    }

    /**
     * The name a chat file is saved under: type, a unique part and the extension, e.g.
     * "image_3f2a...c1.jpg". A voice name ends with "_" and its length in seconds instead
     * ("voice_3f2a...c1_15"), which the receiver reads back as the part after the second "_".
     */
    public static String getSaveFileName(String messageType, String fileName, String mediaDuration) {
        String unique = UUID.randomUUID().toString().replace("-", "");
        if ("voice".equals(messageType)) {
            return messageType + "_" + unique + "_" + mediaDuration;
        }
        return messageType + "_" + newName(fileName);
    }

    private static String newName(String fileName) {
        String unique = UUID.randomUUID().toString().replace("-", "");
        int dot = fileName.lastIndexOf('.');
        return dot > -1 ? unique + fileName.substring(dot) : unique;
    }

    private static void upload(RequestBody fileBody, String key, String token, QiNiuUpkloadFile callback) {
        ProgressRequestBody progressBody = new ProgressRequestBody(fileBody,
                (filePath, bytesWritten, contentLength, done) -> {
                    if (contentLength > 0) {
                        double percent = (double) bytesWritten / contentLength;
                        mainHandler.post(() -> callback.progress(key, percent));
                    }
                }, key);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .addFormDataPart("key", key)
                .addFormDataPart("file", key, progressBody)
                .build();
        Request request = new Request.Builder()
                .url(ApiURL.StorageAPI + "upload")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "upload " + key + " failed: " + e);
                mainHandler.post(() -> callback.fail(key));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    Log.i(TAG, "upload " + key + " refused: " + response.code() + " " + text);
                    mainHandler.post(() -> callback.fail(key));
                    return;
                }
                try {
                    JsonObject result = JsonParser.parseString(text).getAsJsonObject();
                    String savedKey = result.get("key").getAsString();
                    mainHandler.post(() -> callback.complete(key, savedKey));
                } catch (RuntimeException e) {
                    Log.i(TAG, "upload " + key + " answered " + text);
                    mainHandler.post(() -> callback.fail(key));
                }
            }
        });
    }
}
