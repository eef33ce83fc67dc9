/*
 * Resolves a user id to a UserModel, first from the local user cache and, on a miss, from the
 * profile endpoint, caching what the server returns. Both steps use blockingFirst, so the caller's
 * thread waits for the cache query and any network call.
 */
package com.obverel.welike.utils;

import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.ProfileRes;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.UserModel;
import com.obverel.welike.model.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserUtils {
    public static UserModel getUserModel(String userId) {
        // Takes only the first emission of the cache query; a non-empty list is a hit, and its
        // first entry is returned without contacting the server.
        List<UserModel> users = DBManager.getInstance().getUserChache().getUser(userId).blockingFirst();
        if(users != null && users.size() > 0) {
            return users.get(0);
        } else {
            // The id must parse as a long; a non-numeric id throws NumberFormatException before
            // any request is made.
            UserModel user = AuthClient.getInstance().getOnlyUserProfile(Long.parseLong(userId))
                    .map((ProfileRes profileRes) -> {
                            UserModel userModel = new UserModel();
                            // When the status is false, an empty UserModel is returned but not
                            // saved to the cache.
                            if (profileRes.getStatus()) {
                                UserProfile userProfile = profileRes.getResult();
                                int chatLimit = profileRes.getChatLimit();

                                userModel.user_id = String.valueOf(userProfile.id);
                                userModel.username = userProfile.username;
                                userModel.age = userProfile.age;
                                userModel.headphoto = userProfile.headphoto;
                                userModel.jobname = userProfile.jobname;
                                userModel.lang = userProfile.lang;
                                Date date = new Date(System.currentTimeMillis());
                                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // near_date records when this profile was fetched, as local time
                                // text in yyyy-MM-dd HH:mm:ss form.
                                userModel.near_date = sdf.format(date);
                                userModel.nickname = userProfile.nickname;
                                // The care flag is kept as its string form in relation.
                                userModel.relation = String.valueOf(userProfile.iscare);
                                userModel.roles = userProfile.roles;
                                userModel.sex = userProfile.sex;
                                userModel.chatLimit = chatLimit;
                            }

                            return userModel;
                    })
                    .doOnNext(userModel -> {
                        // user_id is assigned only inside the status branch above, so a non-null
                        // id marks a model that was filled from the response.
                        if (userModel.user_id != null) {
                            DBManager.getInstance().getUserChache().saveUser(userModel);
                        }
                    })
                    .blockingFirst();
            return user;
        }
    }
}
