/*
 * Holds the user's Setting in memory and mirrors it to an ACache store named user_setting_model
 * under the entry userSetting. A Setting whose updated field is null or empty counts as not
 * loaded: getSetting then reloads from the store, setSetting ignores null and replaces both
 * copies, clear resets both to such an empty placeholder, and isSetted reports whether a non-empty
 * updated value is present.
 */
package com.obverel.welike.model.cache;

import android.text.TextUtils;

import com.obverel.welike.MyApplication;
import com.obverel.welike.model.Setting;
import com.obverel.welike.utils.ACache;

public class SettingCache {
    private static final String key = "user_setting_model";
    // 必须是单例的
    private static volatile SettingCache instance;
    private Setting setting;
    /**
     * Epoch milliseconds at creation until setTimestamp replaces it; no method here reads it.
     */
    private Long timestamp = System.currentTimeMillis();

    private ACache aCache = ACache.get(MyApplication.getAppContext(), key);

    public SettingCache() {
        setting = new Setting();
        setting.updated = "";
    }

    public static SettingCache getInstance() {
        if (instance == null) {
            synchronized (SettingCache.class) {
                if (instance == null) {
                    instance = new SettingCache();
                }
            }
        }
        return instance;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Setting getSetting() {
        // Until a record with a non-empty updated is held, each call reads the store again; a
        // stored record with empty updated is taken but re-read on the next call.
        if (setting == null || setting.updated == null || setting.updated.equals("")) {
            Object setting_temp = aCache.getAsObject("userSetting");
            if (setting_temp != null) {
                setting = (Setting) setting_temp;
            }
        }
        return setting;
    }

    public void setSetting(Setting setting) {
        if (setting != null) {
            this.setting = setting;
            aCache.put("userSetting", setting);
        }
    }

    public void clear() {
        Setting setting = new Setting();
        setting.updated = "";
        this.setting = setting;
        aCache.put("userSetting", setting);
        aCache.clear();
    }

    public boolean isSetted() {
        return !(getSetting() == null || TextUtils.isEmpty(getSetting().updated));
    }
}
