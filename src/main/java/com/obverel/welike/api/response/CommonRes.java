package com.obverel.welike.api.response;

/**
 * A reply with one result object.
 */
public class CommonRes<T> extends BasicRes {

    private T result;//查询结果

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
