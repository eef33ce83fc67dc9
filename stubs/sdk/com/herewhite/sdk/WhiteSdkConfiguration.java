/* Stand-in for the whiteboard SDK's com.herewhite.sdk.WhiteSdkConfiguration. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.Region;

public class WhiteSdkConfiguration {
    private final String appIdentifier;
    private final boolean log;
    private Region region;
    private boolean useMultiViews;
    private boolean enableSyncedStore;
    private boolean userCursor;

    public WhiteSdkConfiguration(String appIdentifier, boolean log) {
        this.appIdentifier = appIdentifier;
        this.log = log;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setUseMultiViews(boolean useMultiViews) {
        this.useMultiViews = useMultiViews;
    }

    public void setEnableSyncedStore(boolean enableSyncedStore) {
        this.enableSyncedStore = enableSyncedStore;
    }

    public void setUserCursor(boolean userCursor) {
        this.userCursor = userCursor;
    }
}
