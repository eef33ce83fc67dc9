package com.obverel.welike.api.response;

/**
 * Upload token reply holding status, message and a string result.
 */
public class UploadFileTokenRes {

    public boolean status;
    public String message;
    public String result;
}
