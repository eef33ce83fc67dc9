package com.obverel.welike.api.response;

import com.obverel.welike.model.AppSetting;

/**
 * The newest Android version and the client switches (config) the server hands out with it.
 * updateStatus 2 means a forced update.
 */
public class UpgradeRes extends BasicRes {

    private int versionCode;
    private String versionName;
    private String modifyContent;
    private String downloadUrl;
    private int updateStatus;
    private AppSetting config;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getModifyContent() {
        return modifyContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public AppSetting getConfig() {
        return config;
    }
}
