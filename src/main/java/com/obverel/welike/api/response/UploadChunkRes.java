package com.obverel.welike.api.response;

/**
 * Reply of one chunk upload; only its status and message are read.
 */
public class UploadChunkRes extends BasicRes {
}
