/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.SDKError. */
package com.herewhite.sdk.domain;

/**
 * Exception carrying a message and a script stack, empty unless given.
 */
public class SDKError extends Exception {
    private final String jsStack;

    public SDKError(String message) {
        this(message, "");
    }

    public SDKError(String message, String jsStack) {
        super(message);
        this.jsStack = jsStack;
    }

    public String getJsStack() {
        return jsStack;
    }
}
