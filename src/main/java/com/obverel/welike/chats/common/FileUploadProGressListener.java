package com.obverel.welike.chats.common;

public interface FileUploadProGressListener {
    void progress(long transactionId, long currentSize, long totalSize);
}
