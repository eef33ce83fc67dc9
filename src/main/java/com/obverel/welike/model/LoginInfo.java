package com.obverel.welike.model;

import java.io.Serializable;

/**
 * The last login kept by LoginCache: the login name and the country zone. LoginCache keeps no
 * password, so password stays null there.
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
