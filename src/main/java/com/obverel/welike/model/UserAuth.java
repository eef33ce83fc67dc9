package com.obverel.welike.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user as the login calls return it: id, names, photo, the tokens and roles.
 * Kept by UserAuthCache; an empty access token means nobody is signed in.
 */
public class UserAuth implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("headphoto")
    private String headphoto;
    @SerializedName("zone")
    private String zone;
    @SerializedName("roles")
    private String roles;
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("token_type")
    private String token_type;
    @SerializedName("chat_token")
    private String chat_token;

    public UserAuth() {
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public String getZone() {
        return zone;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getChat_token() {
        return chat_token;
    }

    /**
     * Same rule as UserLine: the whole roles value equals "Actor", ignoring case.
     */
    public boolean isActor() {
        return "Actor".equalsIgnoreCase(this.roles);
    }

    public boolean isMaster() {
        return "Master".equalsIgnoreCase(this.roles);
    }

    /**
     * Signed in means a non-empty access token.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(access_token);
    }
}
