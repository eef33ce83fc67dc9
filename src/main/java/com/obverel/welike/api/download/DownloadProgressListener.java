/*
 * Receives download progress as bytes read so far, the total length and a done flag.
 */
package com.obverel.welike.api.download;

public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
