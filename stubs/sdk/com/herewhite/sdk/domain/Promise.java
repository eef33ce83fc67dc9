/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.Promise: an asynchronous answer. */
package com.herewhite.sdk.domain;

public interface Promise<T> {
    void then(T t);

    void catchEx(SDKError t);
}
