/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.ConversionInfo: the state of a conversion task. */
package com.herewhite.sdk.domain;

public class ConversionInfo {
    private final String uuid;
    private final String status;

    public ConversionInfo(String uuid, String status) {
        this.uuid = uuid;
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public String getStatus() {
        return status;
    }
}
