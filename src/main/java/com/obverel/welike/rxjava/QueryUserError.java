/*
 * Checked exception with a message, catchable as a TimeoutException.
 */
package com.obverel.welike.rxjava;

import java.util.concurrent.TimeoutException;

public class QueryUserError extends TimeoutException {

    public QueryUserError(String s) {
        super(s);

    }
}
