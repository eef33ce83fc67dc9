/*
 * Receives upload progress for one path: bytes written, total length and a done flag.
 */
package com.obverel.welike.api.request;

public interface ProgressRequestListener {
    void onRequestProgress(String filePath, long bytesWritten, long contentLength, boolean done);
}
