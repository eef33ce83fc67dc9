/*
 * Wraps another request body so that each chunk written to the network sink is counted. The
 * running count, the total length and a done flag go to the listener under the file path key.
 * Content type and length pass straight through to the wrapped body.
 */
package com.obverel.welike.api.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written to the listener under the given file key.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressRequestListener progressListener;
    private final String filePath;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener progressListener, String filePath) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
        this.filePath = filePath;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once before writing. Every progress call compares the running count
        // against this value.
        final long contentLength = contentLength();
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The count is cumulative. For a 1,000-byte body written as 600 then 400 bytes,
                // the listener gets (600, 1000, false) and then (1000, 1000, true).
                bytesWritten += byteCount;
                if (progressListener != null) {
                    progressListener.onRequestProgress(filePath, bytesWritten, contentLength, bytesWritten == contentLength);
                }
            }
        });
        requestBody.writeTo(bufferedSink);
        // The flush pushes any bytes still held in the wrapper's buffer through the counting sink.
        // This makes the last progress call happen before writeTo returns.
        bufferedSink.flush();
    }
}
