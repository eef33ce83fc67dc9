package com.obverel.welike.api.response;

import com.obverel.welike.model.profile.UserImg;

/**
 * Photo upload response: BasicRes plus a UserImg result, which stays null when the reply carries
 * no result.
 */
public class UploadPhotoRes extends BasicRes {

    private UserImg result;

    public UserImg getResult() {
        return result;
    }

    public void setResult(UserImg result) {
        this.result = result;
    }

}
