/*
 * Stand-in for the whiteboard SDK's com.herewhite.sdk.converter.ConverterV5 (document conversion, a service not
 * rebuilt): startConvertTask answers on the main looper, onProgress(100) then onFinish with one scene whose page
 * is the given resource, or onFailure when the resource, task uuid or task token is missing.
 */
package com.herewhite.sdk.converter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.herewhite.sdk.ConverterCallbacks;
import com.herewhite.sdk.domain.ConversionInfo;
import com.herewhite.sdk.domain.ConvertException;
import com.herewhite.sdk.domain.ConvertedFiles;
import com.herewhite.sdk.domain.PptPage;
import com.herewhite.sdk.domain.Scene;

public class ConverterV5 {
    public static class Builder {
        private String resource;
        private ConvertType type = ConvertType.Static;
        private String taskUuid;
        private String taskToken;
        private ConverterCallbacks callback;

        public Builder setResource(String resource) {
            this.resource = resource;
            return this;
        }

        public Builder setType(ConvertType type) {
            this.type = type;
            return this;
        }

        public Builder setTaskUuid(String taskUuid) {
            this.taskUuid = taskUuid;
            return this;
        }

        public Builder setTaskToken(String taskToken) {
            this.taskToken = taskToken;
            return this;
        }

        public Builder setCallback(ConverterCallbacks callback) {
            this.callback = callback;
            return this;
        }

        public ConverterV5 build() {
            return new ConverterV5(this);
        }
    }

    private final Builder b;

    private ConverterV5(Builder builder) {
        b = builder;
    }

    public void startConvertTask() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(b.resource) || TextUtils.isEmpty(b.taskUuid) || TextUtils.isEmpty(b.taskToken)) {
                b.callback.onFailure(new ConvertException("resource, task uuid and task token are required"));
                return;
            }
            ConversionInfo info = new ConversionInfo(b.taskUuid, "Finished");
            b.callback.onProgress(100.0, info);
            // The page size is fixed at 1024 by 768 in this stub, whatever the document and
            // whether the type is Static or Dynamic, while the conversion service reports each
            // converted page's own size.
            Scene[] scenes = {new Scene("1", new PptPage(b.resource, 1024, 768))};
            b.callback.onFinish(new ConvertedFiles(b.taskUuid, b.type, scenes), info);
        });
    }
}
