package com.obverel.welike.model;

import java.io.Serializable;

/**
 * The last login kept by LoginCache: the login name, the password and the country zone.
 */
public class LoginInfo implements Serializable {
    private String loginName;
    private String password;
    private String zone;

    public LoginInfo(String loginName, String password, String zone) {
        this.loginName = loginName;
        this.password = password;
        this.zone = zone;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getZone() {
        return zone;
    }
}
