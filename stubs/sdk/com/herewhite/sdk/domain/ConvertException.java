/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.ConvertException: a failed document conversion. */
package com.herewhite.sdk.domain;

public class ConvertException extends Exception {
    public ConvertException(String message) {
        super(message);
    }
}
