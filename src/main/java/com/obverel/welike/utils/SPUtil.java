/*
 * Persists the app's settings and the signed-in user's profile fields and tokens as key/value
 * pairs in one private SharedPreferences file, reached through the single instance that
 * getInstance creates. Each save method opens an editor, puts one value (six in saveUserAuth) and
 * commits before returning, and each getter reads back with a fixed default. getSelectLanguage
 * reads the stored zone, so its result depends on what saveZone or saveUserAuth last wrote. The
 * locale field is kept in memory only and is not written to the file.
 */
package com.obverel.welike.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class SPUtil {

    /**
     * Name of the preferences file; every key below lives in this one file, so renaming it would
     * leave values already stored on devices unread.
     */
    private final String SP_NAME = "welike_setting";
    private final String TAG_FIRST = "welike_first";
    private final String TAG_LANGUAGE = "language_select";
    private final String TAG_SYSTEM_LANGUAGE = "system_language";
    private final String TAG_MY_ZONE = "my_zone";
    private final String TAG_MY_USER_ID = "my_user_id";
    private final String TAG_MY_NICKNAME = "my_nickname";
    private final String TAG_MY_HEADPHOTO = "my_head_photo";
    private final String TAG_MY_RTM_TOKEN = "my_rtm_token";
    private final String TAG_MY_RTC_TOKEN = "my_rtc_token";
    private final String TAG_MY_ACCESS_TOKEN = "my_access_token";
    private final String TAG_MY_UDDI = "my_uddi";
    private final String TAG_SHOW_SHOP = "show_shop";
    private final SharedPreferences mSharedPreferences;
    /**
     * Captured from the default locale when the instance is built and changed only by
     * setSystemCurrentLocal; unlike getSystemLocale, it does not follow later changes to the
     * default.
     */
    private Locale systemCurrentLocal = Locale.getDefault();

    public static Locale getSystemLocale(){
        return Locale.getDefault();
    }

    public static String getSystemLanguage(){
        return Locale.getDefault().getLanguage();
    }

    public void saveFirst(int first) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(TAG_FIRST, first);
        // commit writes synchronously on the calling thread, so the value is stored when the
        // method returns; every save method below follows this pattern.
        editor.commit();
    }

    public int getFirst() {
        // Returns 0 until saveFirst has been called.
        return mSharedPreferences.getInt(TAG_FIRST, 0);
    }

    public void saveLanguage(int language) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(TAG_LANGUAGE, language);
        editor.commit();
    }

    public int getSelectLanguage() {
        // With no zone saved, getZone yields "86", so a fresh install with no saved language gets
        // 1 here, while any other stored zone, say "44", gets 0; once a language is saved, the
        // zone no longer matters.
        if(getZone().equals("86") || getZone().equals("866")|| getZone().equals("852")|| getZone().equals("853")){
            return mSharedPreferences.getInt(TAG_LANGUAGE, 1);
        }else{
            return mSharedPreferences.getInt(TAG_LANGUAGE,0);
        }

    }


    public Locale getSystemCurrentLocal() {
        return systemCurrentLocal;
    }

    public void setSystemCurrentLocal(Locale systemCurrentLocal) {
        this.systemCurrentLocal = systemCurrentLocal;
    }

    /**
     * Writes the six values in one commit so they are stored together; the RTC token, uddi and
     * show-shop value keep whatever was there before.
     */
    public void saveUserAuth(String zone, String userid, String nickname, String head_photo, String token, String rtm_token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_MY_ZONE, zone);
        editor.putString(TAG_MY_USER_ID, userid);
        editor.putString(TAG_MY_NICKNAME, nickname);
        editor.putString(TAG_MY_HEADPHOTO, head_photo);
        editor.putString(TAG_MY_ACCESS_TOKEN, token);
        editor.putString(TAG_MY_RTM_TOKEN, rtm_token);
        editor.commit();
    }

    public void saveZone(String zone){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_MY_ZONE, zone);
        editor.commit();
    }

    public String getZone(){
        // Defaults to "86" when nothing has been saved, which decides the language default in
        // getSelectLanguage.
        return mSharedPreferences.getString(TAG_MY_ZONE, "86");
    }

    public void saveUserId(String id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_MY_USER_ID, id);
        editor.commit();
    }

    public String getUserId() {
        // null when never saved; the other profile and token getters below use the same default.
        return mSharedPreferences.getString(TAG_MY_USER_ID, null);
    }

    public void saveNickname(String nickname) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_MY_NICKNAME, nickname);
        editor.commit();
    }

    public String getNickname() {
        return mSharedPreferences.getString(TAG_MY_NICKNAME, null);
    }

    public void saveHeadphoto(String head_photo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_MY_HEADPHOTO, head_photo);
        editor.commit();
    }

    public String getHeadphoto() {
        return mSharedPreferences.getString(TAG_MY_HEADPHOTO, null);
    }

    public void saveAccessToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_MY_ACCESS_TOKEN, token);
        editor.commit();
    }

    public String getAccessToken() {
        return mSharedPreferences.getString(TAG_MY_ACCESS_TOKEN, null);
    }

    public void saveRtmToken(String rtm_token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_MY_RTM_TOKEN, rtm_token);
        editor.commit();
    }

    public String getRtmToken() {
        return mSharedPreferences.getString(TAG_MY_RTM_TOKEN, null);
    }

    public void saveRtcToken(String rtm_token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_MY_RTC_TOKEN, rtm_token);
        editor.commit();
    }

    public String getRtcToken() {
        return mSharedPreferences.getString(TAG_MY_RTC_TOKEN, null);
    }

    public void saveUddi(String uddi) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_MY_UDDI, uddi);
        editor.commit();
    }

    public String getUddi() {
        return mSharedPreferences.getString(TAG_MY_UDDI, null);
    }

    public void saveShowShop(String showShop) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_SHOW_SHOP, showShop);
        editor.commit();
    }

    public String getShowShop() {
        // Kept as a string rather than a boolean; reads "true" until saveShowShop writes something
        // else.
        return mSharedPreferences.getString(TAG_SHOW_SHOP, "true");
    }



    public SPUtil(Context context) {
        // MODE_PRIVATE limits the file to this app.
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static volatile SPUtil instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock ensures only one is created. Only the context from the first call is
     * used; later ones are ignored.
     */
    public static SPUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SPUtil.class) {
                if (instance == null) {
                    instance = new SPUtil(context);
                }
            }
        }
        return instance;
    }

}
