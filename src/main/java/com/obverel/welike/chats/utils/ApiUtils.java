/*
 * Wraps four backend calls in RxJava chains that send the request on the io scheduler and deliver
 * the result to a caller's callback on the Android main thread. A response with a true status goes
 * to onSuccess. A false status goes to onFail with the server message. Any error signal goes to
 * onThrowable as the throwable's toString text. Before reporting success, cacheUserContact also
 * writes a UserModel copy of the fetched profile into the local user cache.
 */
package com.obverel.welike.chats.utils;

import android.content.Context;

import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.ProfileRes;
import com.obverel.welike.api.response.UploadIconRes;
import com.obverel.welike.chats.model.Contact;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.UserModel;
import com.obverel.welike.model.UserProfile;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApiUtils {
    /**
     * onThrowable receives throwable.toString(), meaning the class name plus the message, not the
     * exception object.
     */
    public interface ContactCallBack{
        void onSuccess(Contact successResult);
        void onFail(String error);
        void onThrowable(String throwable);
    }

    /**
     * Looks up the profile for peer_id, caches it as a UserModel and returns it as a Contact.
     */
    public static void cacheUserContact(Context context, long peer_id, ContactCallBack contactCallback) {

        AuthClient.getInstance()
                .getOnlyUserProfile(peer_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProfileRes>() {
                    @Override
                    public void accept(ProfileRes res) throws Exception {
                        if (res.getStatus()) {

                            UserProfile profile = res.getResult();

                            // The chat limit comes from the response wrapper, not from the
                            // profile, and is copied into both the Contact and the UserModel.
                            int chatLimit = res.getChatLimit();
                            // Uses the eleven-argument constructor, so near_date is now. The id
                            // becomes the decimal string of profile.id, and relation is
                            // String.valueOf(iscare), so an int 1 becomes "1".
                            Contact contact = new Contact(
                                    String.valueOf(profile.id),
                                    profile.username,
                                    profile.nickname,
                                    profile.headphoto,
                                    profile.roles,
                                    profile.lang,
                                    profile.age,
                                    profile.sex,
                                    profile.jobname,
                                    chatLimit,
                                    String.valueOf(profile.iscare)
                            );
                            // Filled field by field with the same values as the Contact, plus its
                            // own near_date formatted separately.
                            UserModel userModel = new UserModel();
                            userModel.user_id = String.valueOf(profile.id);
                            userModel.username = profile.username;
                            userModel.age = profile.age;
                            userModel.headphoto = profile.headphoto;
                            userModel.jobname = profile.jobname;
                            userModel.lang = profile.lang;
                            Date date = new Date(System.currentTimeMillis());
                            userModel.near_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .format(date);
                            userModel.nickname = profile.nickname;
                            userModel.relation = String.valueOf(profile.iscare);
                            userModel.roles = profile.roles;
                            userModel.sex = profile.sex;
                            userModel.chatLimit = chatLimit;
                            // The cache write runs on the main thread before onSuccess, so a
                            // callback that reads the user cache finds the new entry.
                            DBManager.getInstance().getUserChache().saveUser(userModel);

                            contactCallback.onSuccess(contact);

                        } else {

                            // On a false status nothing is cached.
                            contactCallback.onFail(res.getMessage());

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // RxJava also routes here any exception thrown inside the success
                        // consumer, such as one from the cache write or from onSuccess itself.
                        contactCallback.onThrowable(throwable.toString());
                    }
                });

    }

    //voiceCall  api
    public interface VoiceApiCallBack{
        void onSuccess(String success);
        void onFail(String error);
        void onThrowable(String throwable);
    }
    /**
     * Sends the peer id as its decimal string and passes the response's string result to
     * onSuccess.
     */
    public static void voiceApiCallback(Context context, long peer_id,VoiceApiCallBack voiceApiCallback){
        RtmClient.getInstance()
                .voiceCallApi(String.valueOf(peer_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<String>>() {
                    @Override
                    public void accept(CommonRes<String> res) throws Exception {
                        if (res.getStatus()) {
                            String result = res.getResult();
                            voiceApiCallback.onSuccess(result);
                        } else {
                            voiceApiCallback.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        voiceApiCallback.onThrowable(throwable.toString());
                    }
                });

    }

    //voicecallStop  api
    public interface VoiceStopCallBack{
        void onSuccess(String success);
        void onFail(String error);
        void onThrowable(String throwable);
    }
    /**
     * BasicRes carries no result, so success reports the server message text.
     */
    public static void voiceCallStop(Context context,String callId,VoiceStopCallBack voiceStopCallBack){
        RtmClient.getInstance()
                .voiceCallStop(callId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Throwable {
                        if (res.getStatus()){
                            voiceStopCallBack.onSuccess(res.getMessage());
                        }else {
                            voiceStopCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        voiceStopCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    //设置群logo
    public interface SetGroupIconCallBack{
        void onSuccess(String success, String icon);
        void onFail(String error);
        void onThrowable(String throwable);
    }
    /**
     * Sends the channel id and the local file path. On success, the callback gets both the server
     * message and the icon string from UploadIconRes.
     */
    public static void setGroupIcon(String channelId, String file_path, SetGroupIconCallBack callBack){
        RtmClient.getInstance()
                .channelSetIcon(channelId,file_path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadIconRes>() {
                    @Override
                    public void accept(UploadIconRes res) throws Throwable {
                        if (res.getStatus()){
                            callBack.onSuccess(res.getMessage(),res.getIcon());
                        }else {
                            callBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        callBack.onThrowable(throwable.toString());
                    }
                });
    }

}
