/*
 * Carries the tokens from a login response, filled by Gson through the SerializedName keys, and
 * builds an Authorization header value from the token type and the access token.
 */
package com.obverel.welike.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthToken implements Serializable {
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("token_type")
    private String token_type;
    @SerializedName("rtm_token")
    private String rtm_token;
    @SerializedName("rtc_token")
    private String rtc_token;

    public AuthToken() {
    }

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public String getTokenType() {
        // A null or empty type is replaced by "Bearer" and stored in the field, so later calls and
        // getAuthorization see it too.
        if (this.token_type == null || TextUtils.isEmpty(this.token_type)) {
            token_type = "Bearer";
        }
        return token_type;
    }

    public void setTokenType(String token_type) {
        this.token_type = token_type;
    }

    public String getRtmToken() {
        return rtm_token;
    }

    public void setRtmToken(String rtm_token) {
        this.rtm_token = rtm_token;
    }

    public String getRtcToken() {
        return rtc_token;
    }

    public void setRtcToken(String rtc_token) {
        this.rtc_token = rtc_token;
    }

    public String getAuthorization() {
        // Joins type and token with one space, so type null and token abc give "Bearer abc", and a
        // null token gives the text "null" after the type.
        return getTokenType() + " " + getAccessToken();
    }
}
