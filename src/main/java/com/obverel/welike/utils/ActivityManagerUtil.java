/*
 * Keeps the activity registered as current and, for an incoming call invitation, starts
 * CallUserActivity from it with the caller's name, id and avatar. The single instance comes from a
 * holder class. Caller details come from the local user cache when it has a row; otherwise they
 * are fetched through ApiUtils.cacheUserContact and the call screen opens in its success callback.
 * setCurrentActivity has to be called first, since both paths build the intent from the stored
 * activity.
 */
package com.obverel.welike.utils;

import android.app.Activity;
import android.content.Intent;

import com.obverel.welike.chats.model.Contact;
import com.obverel.welike.chats.utils.ApiUtils;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.UserModel;
import com.obverel.welike.users.CallUserActivity;

import io.agora.rtm.RemoteInvitation;

import java.util.List;

public class ActivityManagerUtil {

    /**
     * Written by setCurrentActivity and read each time a call screen is started.
     */
    private Activity mCurrentActivty;
    public void setCurrentActivity(Activity activity){
        mCurrentActivty = activity;
    }

    public Activity getmCurrentActivty(){
        return mCurrentActivty;
    }

    /*单例模式*/
    private static class ClassHolder{
        /**
         * Created when getInstance first loads the holder class, which JVM class initialization
         * makes happen once.
         */
        private static final ActivityManagerUtil instance = new ActivityManagerUtil();
    }
    public static ActivityManagerUtil getInstance(){
        return ClassHolder.instance;
    }

    public void toCallActviity(RemoteInvitation remoteInvitation){
        // blockingFirst waits on the calling thread for the cache query's first result.
        List<UserModel> userModels = DBManager.getInstance().getUserChache().getUser(remoteInvitation.getCallerId()).blockingFirst();
        remoteInvitation.getContent();
        if (userModels != null && userModels.size() != 0 && !userModels.isEmpty()) {
            UserModel userModel = userModels.get(0);
            Intent intent = new Intent(getmCurrentActivty(), CallUserActivity.class);
            intent.putExtra("isLaunch",false);
            intent.putExtra("requestCallUserName",userModel.nickname);
            intent.putExtra("requestCallUserId",remoteInvitation.getCallerId());
            intent.putExtra("requestCallUserIcon",userModel.headphoto);
            // The invitation is handed over through a static setter rather than an extra, before
            // startActivity.
            CallUserActivity.setRemoteInvitation(remoteInvitation);
            getInstance().getmCurrentActivty().startActivity(intent);
        } else {
            // The caller id string is parsed with Long.valueOf; if the fetch fails or throws, no
            // call screen is opened.
            ApiUtils.cacheUserContact(mCurrentActivty, Long.valueOf(remoteInvitation.getCallerId()), new ApiUtils.ContactCallBack() {
                @Override
                public void onSuccess(Contact contact) {
                    Intent intent = new Intent(ActivityManagerUtil.this.getmCurrentActivty(), CallUserActivity.class);
                    intent.putExtra("isLaunch",false);
                    intent.putExtra("requestCallUserName",contact.nickname);
                    intent.putExtra("requestCallUserId",remoteInvitation.getCallerId());
                    intent.putExtra("requestCallUserIcon",contact.headphoto);
                    CallUserActivity.setRemoteInvitation(remoteInvitation);
                    ActivityManagerUtil.getInstance().getmCurrentActivty().startActivity(intent);
                }

                @Override
                public void onFail(String result) {

                }

                @Override
                public void onThrowable(String msg) {

                }
            });
        }
    }
}
