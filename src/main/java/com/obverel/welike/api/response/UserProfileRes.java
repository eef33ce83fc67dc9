package com.obverel.welike.api.response;

import com.obverel.welike.model.UserProfile;

/**
 * A user's home profile with the voice price (minqty), the number of services on sale and the
 * online mode beside it.
 */
public class UserProfileRes extends BasicRes {

    private UserProfile userProfile;//用户资料
    private int minqty;//语音最低价格
    private int serviceNum;//服务数量
    private int onlineMode;//在线模式

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public int getMinqty() {
        return minqty;
    }

    public int getServiceNum() {
        return serviceNum;
    }

    public int getOnlineMode() {
        return onlineMode;
    }
}
