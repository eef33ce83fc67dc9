// Stand-in for MixPush's message (com.mixpush.core, not served): the payload of a clicked notification.
package com.mixpush.core;

public class MixPushMessage {
    private final String payload;

    public MixPushMessage(String payload) {
        this.payload = payload;
    }

}
