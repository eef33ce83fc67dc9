package com.obverel.welike.api.response;

/**
 * The envelope every reply carries: status tells success, message the server's text.
 */
public class BasicRes {

    private boolean status;//是否成功
    private String message;//返回信息

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
