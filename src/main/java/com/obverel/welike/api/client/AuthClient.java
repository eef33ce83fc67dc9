/*
 * Wraps a backend service interface so that callers pass plain values and get back RxJava
 * Observables of the typed responses the service declares. Most methods put their arguments into a
 * string-to-string HashMap, turn it into JSON with a fresh Gson and post it as a JSON request
 * body. File uploads instead wrap each file in a multipart part named "file", and some count bytes
 * through ProgressRequestBody. Methods that take only ids, or nothing, hand straight through to
 * the service. getInstance gives one shared instance whose service is built once for
 * ApiURL.AuthAPI, and no instance method writes a field, so calls need no set order.
 */
package com.obverel.welike.api.client;

import com.google.gson.Gson;
import com.obverel.welike.api.ServiceGenerator;
import com.obverel.welike.api.request.CheckPhoneReq;
import com.obverel.welike.api.request.ProgressRequestBody;
import com.obverel.welike.api.request.ProgressRequestListener;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.InvitedMyRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.ProfileRes;
import com.obverel.welike.api.response.SkillDetailRes;
import com.obverel.welike.api.response.SubscribeCheckRes;
import com.obverel.welike.api.response.UploadAvatarRes;
import com.obverel.welike.api.response.UploadPhotoRes;
import com.obverel.welike.api.response.UploadSingleRes;
import com.obverel.welike.api.response.UserProfileRes;
import com.obverel.welike.api.response.VoiceCheckRes;
import com.obverel.welike.api.service.AuthService;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.model.MarkSet;
import com.obverel.welike.model.Media;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.biz.InvitedAward;
import com.obverel.welike.model.profile.Account;
import com.obverel.welike.model.profile.UserImg;
import com.obverel.welike.model.profile.UserReal;
import com.obverel.welike.model.serv.MinPrice;
import com.obverel.welike.model.serv.SceneService;
import com.obverel.welike.model.serv.ServDetail;
import com.obverel.welike.model.serv.UserService;
import com.obverel.welike.model.serv.UserSkill;
import com.obverel.welike.model.serv.VoiceService;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class AuthClient {
    /**
     * Holds the lazily created shared client. It is volatile so that a thread reading it outside
     * the lock in getInstance sees a fully built client, not one whose authService is still unset.
     */
    public static volatile AuthClient mInstance;
    private String authToken;
    private AuthService authService = null;

    /**
     * Each construction builds a new service through ServiceGenerator for ApiURL.AuthAPI. Code
     * that calls new AuthClient() directly gets its own service object rather than the one behind
     * getInstance.
     */
    public AuthClient() {
        authService = new ServiceGenerator(ApiURL.AuthAPI)
                .createService(AuthService.class);
    }

    /**
     * Double-checked locking. The first null check skips the lock once the instance exists. The
     * second check, inside the lock, stops two threads that both saw null from each building a
     * client. Together with the volatile field, this creates exactly one shared instance.
     */
    public static AuthClient getInstance() {
        if (mInstance == null) {
            synchronized (AuthClient.class) {
                if (mInstance == null) {
                    mInstance = new AuthClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Exposes the underlying service, so callers can reach endpoints that have no wrapper here or
     * that need a body built another way.
     */
    public AuthService getApiClient() {
        return authService;
    }

    /**
     * Media type for most JSON bodies here. A few methods write application/json;charset=UTF-8
     * inline, which names the same type and charset, so OkHttp encodes the text as UTF-8 either
     * way.
     */
    private final String MEDIATYPE_JSON = "application/json; charset=utf-8";

    /**
     * Serializes any object into a JSON request body. Only isExistMobile uses it; the other JSON
     * methods repeat the same two steps inline over a HashMap.
     */
    private RequestBody getRequestBody(Object obj) {
        String tagString = new Gson().toJson(obj);
        return RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
    }

    public Observable<BasicRes> isExistMobile(String zone, String mobile) {
        // The JSON keys come from CheckPhoneReq's fields as Gson names them, not from a map as in
        // the methods below.
        return authService.isExistMobile(getRequestBody(new CheckPhoneReq(zone, mobile)));
    }

    /**
     * Builds {"username":"..."}, the same key that setUsername sends, so a name can be checked
     * here before it is set there.
     */
    public Observable<BasicRes> isExistUserName(String username) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        String tagString = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), tagString);
        return authService.isExistUserName(requestBody);
    }

    /**
     * Sends zone and mobile as two JSON strings. The same two keys, spelled the same way, also
     * appear in isValidSms, registerByMobile, loginWithMobileCode, smsUpdatePassword, setMobile
     * and logoff.
     */
    public Observable<BasicRes> sendMobileCode(String zone, String mobile) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("zone", zone);
        map.put("mobile", mobile);
        String tagString = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), tagString);
        return authService.sendMobileCode(requestBody);
    }

    /**
     * Adds the code to the zone and mobile keys. The JSON field order follows HashMap iteration,
     * not the order of the put calls, and JSON object readers ignore it anyway.
     */
    public Observable<BasicRes> isValidSms(String zone, String mobile, String code) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("mobile", mobile);
        params.put("code", code);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.isValidSms(requestBody);
    }

    /**
     * Returns the same CommonRes of UserAuth type as both login methods. A sign-up by code and a
     * login therefore give the caller the same kind of result.
     */
    public Observable<CommonRes<UserAuth>> registerByMobile(String zone, String mobile, String code, String password, String lang) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        params.put("lang", lang);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.registerByMobile(requestBody);
    }

    /**
     * The arguments come in the order loginName, password, zone, unlike the zone-first order of
     * the other mobile methods. All three are Strings, so swapping them at a call site still
     * compiles.
     */
    public Observable<CommonRes<UserAuth>> login(String loginName, String password, String zone) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("loginName", loginName);
        params.put("password", password);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.login(requestBody);
    }

    /**
     * Sends the same zone, mobile, code and lang keys as registerByMobile, without the password.
     */
    public Observable<CommonRes<UserAuth>> loginWithMobileCode(String zone, String mobile, String code, String lang) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("lang", lang);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.loginWithMobileCode(requestBody);
    }

    /**
     * Here the code goes under verifyCode, whereas isValidSms, setMobile and logoff send it under
     * code. Each spelling goes out exactly as written.
     */
    public Observable<BasicRes> smsUpdatePassword(String zone, String mobile, String verifyCode, String newPassword) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        params.put("newPassword", newPassword);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.smsUpdatePassword(requestBody);
    }

    /**
     * Pass-throughs like this build no body. How uid reaches the server is set by the AuthService
     * declaration.
     */
    public Observable<CommonRes<String>> getLoginToken(String uid) {
        return authService.getLoginToken(uid);
    }

    public Observable<CommonRes<String>> getTokenUddi() {
        return authService.getTokenUddi();
    }

    public Observable<CommonRes<UserAuth>> refreshToken() {
        return authService.refreshToken();
    }

    /**
     * Sends only the old and new password, with no zone or mobile. smsUpdatePassword instead
     * proves identity with zone, mobile and a code rather than the old password.
     */
    public Observable<BasicRes> changePassword(String oldPassword, String newPassword) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.changePassword(requestBody);
    }


    public Observable<BasicRes> setNickname(String name) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", name);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.setNickname(requestBody);
    }

    /**
     * Uses the username key, the same one isExistUserName checks.
     */
    public Observable<BasicRes> setUsername(String userName) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.setUsername(requestBody);
    }

    /**
     * Same zone, mobile and code triple as isValidSms, so the code sent by sendMobileCode is what
     * goes here.
     */
    public Observable<BasicRes> setMobile(String zone, String mobile, String code) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("mobile", mobile);
        params.put("code", code);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.setMobile(requestBody);
    }

    /**
     * The image goes as a multipart part named file, with its own file name and a
     * multipart/form-data content type. nick and sex go to the service as separate arguments, so
     * their encoding is set there. OkHttp reads the file only when the body is written, so a
     * missing file fails at send time, not here.
     */
    public Observable<UploadAvatarRes> uploadAvatarAndSetNick(String nick, String sex, File avatarFile) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), avatarFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", avatarFile.getName(), requestBody);
        return authService.uploadAvatarAndSetNick(nick, sex, body);
    }

    /**
     * Same file part as uploadAvatarAndSetNick, without nick or sex.
     */
    public Observable<UploadAvatarRes> uploadAvatar(File avatarFile) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), avatarFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", avatarFile.getName(), requestBody);
        return authService.uploadAvatar(body);
    }

    /**
     * JSON counterpart of uploadAvatarAndSetNick without the image. The nickname and sex keys
     * match what setNickname sends.
     */
    public Observable<BasicRes> setNicknameAndSex(String nickname, String sex) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("sex", sex);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.setNicknameAndSex(requestBody);
    }

    /**
     * The int is sent as a JSON string: online(1) gives {"online":"1"}, not a JSON number.
     */
    public Observable<BasicRes> online(int online) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("online", String.valueOf(online));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), tagString);
        return authService.online(requestBody);
    }

    /**
     * String.valueOf turns the flag into the text true or false, so the body is {"accept":"true"},
     * a string rather than a JSON boolean.
     */
    public Observable<BasicRes> acceptsound(boolean accept) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("accept", String.valueOf(accept));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), tagString);
        return authService.acceptsound(requestBody);
    }

    /**
     * Same accept key and body shape as acceptsound; only the service method differs.
     */
    public Observable<BasicRes> acceptmsg(boolean accept) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("accept", String.valueOf(accept));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), tagString);
        return authService.acceptmsg(requestBody);
    }

    /**
     * Same body shape again. acceptsound, acceptmsg and acceptshake differ only in which endpoint
     * gets the flag.
     */
    public Observable<BasicRes> acceptshake(boolean accept) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("accept", String.valueOf(accept));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), tagString);
        return authService.acceptshake(requestBody);
    }

    public Observable<CommonRes<Setting>> getSetting() {
        return authService.getSetting();
    }

    public Observable<CommonRes<UserReal>> getUserReal() {
        return authService.getUserReal();
    }

    /**
     * Sends idtype, realname and idcard as three strings. The reply is a BasicRes with no data,
     * while getUserReal returns a UserReal.
     */
    public Observable<BasicRes> saveUserReal(String idtype, String realname, String idcard) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("idtype", idtype);
        params.put("realname", realname);
        params.put("idcard", idcard);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveUserReal(requestBody);
    }

    public Observable<CommonRes<UserProfile>> getMyProfile() {
        return authService.getMyProfile();
    }

    /**
     * Passes the fixed text android as a second argument, which getOnlyUserProfile and
     * getUserHomeProfile do not send.
     */
    public Observable<UserProfileRes> getUserProfile(long userId) {
        return authService.getUserProfile(userId, "android");
    }

    public Observable<ProfileRes> getOnlyUserProfile(long userId) {
        return authService.getOnlyUserProfile(userId);
    }

    /**
     * Combines in one body what saveBorn and saveNeed send separately. Numbers become strings, so
     * age 25 with range 20 to 30 gives "age":"25", "need_minage":"20", "need_maxage":"30". The
     * order of minAge and maxAge is not checked here.
     */
    public Observable<BasicRes> saveProfileSimple(String sex, int age, String needSex, int minAge, int maxAge) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("age", String.valueOf(age));
        params.put("sex", sex);
        params.put("need_sex", needSex);
        params.put("need_minage", String.valueOf(minAge));
        params.put("need_maxage", String.valueOf(maxAge));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveProfileSimple(requestBody);
    }

    /**
     * age is already a String, so String.valueOf only changes null into the text null. The body
     * goes through the service's saveSex method and carries both age and sex.
     */
    public Observable<BasicRes> saveBorn(String sex, String age) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("age", String.valueOf(age));
        params.put("sex", sex);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveSex(requestBody);
    }

    /**
     * Sends only the wanted sex and age range, under the same need_ keys that saveProfileSimple
     * uses.
     */
    public Observable<BasicRes> saveNeed(String sex, int minAge, int maxAge) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("need_sex", sex);
        params.put("need_minage", String.valueOf(minAge));
        params.put("need_maxage", String.valueOf(maxAge));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveNeed(requestBody);
    }

    /**
     * Coordinates become text through String.valueOf, so 116.4 and 39.9 go as "116.4" and "39.9".
     * Values below 0.001 use Java's exponent form, for example 1.0E-4.
     */
    public Observable<BasicRes> saveCity(String city, double lng, double lat) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("city", city);
        params.put("lng", String.valueOf(lng));
        params.put("lat", String.valueOf(lat));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveCity(requestBody);
    }

    /**
     * voiceTime is passed as text next to the file part. saveVoiceV2 sends only names and no audio
     * bytes.
     */
    public Observable<BasicRes> saveVoice(int voiceTime, File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        return authService.saveVoice(String.valueOf(voiceTime), body);
    }

    /**
     * No file travels in this call; only the three strings are sent. String.valueOf on time and
     * zone, which are already Strings, matters only for null, which becomes the text null.
     */
    public Observable<UploadSingleRes> saveVoiceV2(String name, String voiceTime, String zone) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("voice_name", name);
        params.put("voice_time", String.valueOf(voiceTime));
        params.put("voice_zone", String.valueOf(zone));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveVoiceV2(requestBody);
    }

    /**
     * Uploads a single file under the part name file and returns an UploadPhotoRes, while saveImgs
     * returns only a BasicRes.
     */
    public Observable<UploadPhotoRes> saveSingleImg(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        return authService.saveSingleImg(body);
    }

    /**
     * Every file shares the form name file, each with its own file name. An empty list makes
     * MultipartBody.Builder.build throw IllegalStateException before any request is made, because
     * a multipart body needs at least one part.
     */
    public Observable<BasicRes> saveImgs(List<File> files) {
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("file", file.getName(), requestBody);
        }
        // Setting the type after the parts are added still works, because the builder applies it
        // only in build.
        builder.setType(MultipartBody.FORM);
        // Only the list of parts is handed on, not the body, so the content type and boundary
        // built here are not used.
        List<MultipartBody.Part> parts = builder.build().parts();
        return authService.saveImgs(parts);
    }

    /**
     * Removes one image per call, named by its img_id.
     */
    public Observable<BasicRes> deleteImgs(String imgId) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("img_id", imgId);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.deleteImgs(requestBody);
    }

    public Observable<PageRes<UserImg>> getMyImgs() {
        return authService.getMyImgs();
    }

    /**
     * Takes the numeric user id directly, while getMyImgs takes none.
     */
    public Observable<PageRes<UserImg>> getUserImgs(long userId) {
        return authService.getUserImgs(userId);
    }

    /**
     * This method and the other single-field savers down to saveSeektags each send one key named
     * after the field, with the value as given. A null value is put into the map as null and left
     * to Gson.
     */
    public Observable<BasicRes> saveSignature(String signature) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("signature", signature);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveSignature(requestBody);
    }

    /**
     * jobKeys and jobTexts each go as one string, so any list must already be joined by the
     * caller. assortKey goes under assort_key.
     */
    public Observable<BasicRes> saveJobname(String jobname, String assortKey, String jobKeys, String jobTexts) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("jobname", jobname);
        params.put("assort_key", assortKey);
        params.put("job_keys", jobKeys);
        params.put("job_texts", jobTexts);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveJobname(requestBody);
    }

    public Observable<BasicRes> saveRelationship(String relationship) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("relationship", relationship);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveRelationship(requestBody);
    }

    public Observable<BasicRes> saveHeight(String height) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("height", height);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveHeight(requestBody);
    }

    public Observable<BasicRes> saveEducation(String education) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("education", education);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveEducation(requestBody);
    }

    public Observable<BasicRes> saveIncome(String income) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("income", income);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveIncome(requestBody);
    }

    public Observable<BasicRes> saveAboutme(String aboutme) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("aboutme", aboutme);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveAboutme(requestBody);
    }

    public Observable<BasicRes> saveSeektags(String seektags) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("seektags", seektags);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveSeektags(requestBody);
    }

    /**
     * Unlike the other savers, this one returns the saved Account inside a CommonRes.
     */
    public Observable<CommonRes<Account>> saveAccount(String acctType, String acctName, String acctNo) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("acct_type", acctType);
        params.put("acct_name", acctName);
        params.put("acct_no", acctNo);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveAccount(requestBody);
    }

    /**
     * The id goes as text next to the flag. For example, account 7 activated gives
     * {"id":"7","activated":"true"}.
     */
    public Observable<BasicRes> accountSetActivated(long accountId, boolean activated) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(accountId));
        params.put("activated", String.valueOf(activated));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.accountSetActivated(requestBody);
    }

    public Observable<CommonRes<Account>> getMyAccountDefault() {
        return authService.getMyAccountDefault();
    }

    public Observable<CommonRes<Account>> getUserAccount(String userId) {
        return authService.getUserAccount(userId);
    }

    /**
     * Sends a zero-length body with the JSON media type, not the text {}. invitedAward_My does the
     * same.
     */
    public Observable<PageRes<Account>> getMyAccountList() {
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), "");
        return authService.getMyAccountList(body);
    }

    public Observable<BasicRes> setNotrace(boolean notrace) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("notrace", String.valueOf(notrace));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.setNotrace(requestBody);
    }

    /**
     * The key keeps the underscore spelling followed_notification, and the flag goes as "true" or
     * "false".
     */
    public Observable<BasicRes> setFollowed_notification(boolean notification) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("followed_notification", String.valueOf(notification));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.setFollowed_notification(requestBody);
    }

    /**
     * master_uid 42 becomes {"master_uid":"42"}. Every id sent in a JSON body in this class goes
     * as a string like this.
     */
    public Observable<BasicRes> follow(long master_uid) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("master_uid", String.valueOf(master_uid));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.follow(requestBody);
    }

    /**
     * Sends user_id with the notename text. getMarkSet reads marks back, but takes user_id as a
     * String rather than a long.
     */
    public Observable<BasicRes> mark(long user_id, String notename) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(user_id));
        params.put("notename", notename);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.mark(requestBody);
    }

    /**
     * The user to block goes under black_uid.
     */
    public Observable<BasicRes> block(long black_uid) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("black_uid", String.valueOf(black_uid));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.block(requestBody);
    }

    /**
     * remind is an int sent as text, for example 1 gives "remind":"1".
     */
    public Observable<BasicRes> remind(long user_id, int remind) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(user_id));
        params.put("remind", String.valueOf(remind));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.remind(requestBody);
    }

    /**
     * The text parts suspect_uid and body come first, then one part per file, all named file. An
     * empty fileList still gives a valid body, because the two text parts keep it non-empty.
     */
    public Observable<BasicRes> against(long suspect_uid, String body, List<File> fileList, ProgressRequestListener progressRequestListener) {
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("suspect_uid", String.valueOf(suspect_uid));
        builder.addFormDataPart("body", body);
        for (File file : fileList) {
            String key = file.getName();
            final RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The progress key is the file name, so two files with the same name report under the
            // same key.
            ProgressRequestBody countingFileRequestBody = new ProgressRequestBody(requestBody, progressRequestListener, key);
            builder.addFormDataPart("file", file.getName(), countingFileRequestBody);
        }
        // As in saveImgs, only the parts go to the service, not the built body with its boundary.
        List<MultipartBody.Part> parts = builder.build().parts();
        return authService.against(parts);
    }

    public Observable<CommonRes<MarkSet>> getMarkSet(String user_id) {
        return authService.getMarkSet(user_id);
    }

    /**
     * templateParas is already a String, so String.valueOf only turns null into the text null.
     */
    public Observable<BasicRes> smsCallRemind(long user_id, String templateParas) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(user_id));
        params.put("templateParas", String.valueOf(templateParas));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.smsCallRemind(requestBody);
    }

    /**
     * The message goes under the key content, not chatmsg.
     */
    public Observable<BasicRes> chatRemind(long user_id, String chatmsg) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(user_id));
        params.put("content", String.valueOf(chatmsg));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.chatRemind(requestBody);
    }

    /**
     * Builds a one-element attachments array from the single media's fields, with media_time
     * always empty. The array is a string value in the map, so Gson escapes its quotes again. The
     * server therefore gets JSON text inside a string, as "attachments":"[{\"thumb_img\":...}]".
     */
    public Observable<BasicRes> skillJoinApply(String skillId, String apply_name, String introduce, String thumb_img, String media_name, String media_type, String media_zone, String serv_type, String serv_keys, String serv_texts) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        // attachments is sent as a JSON array string with a single entry
        String attachments = "[{\"thumb_img\":\"" + thumb_img + "\",\"media_name\":\"" + media_name + "\",\"media_time\":\"" + "" + "\",\"media_type\":\"" + media_type + "\",\"media_zone\":\"" + media_zone + "\"}]";
        // skill_id is put without String.valueOf, so a null skillId stays null in the map, while
        // the other null values become the text null.
        params.put("skill_id", skillId);
        params.put("apply_name", String.valueOf(apply_name));
        params.put("introduce", String.valueOf(introduce));
        params.put("attachments", String.valueOf(attachments));
        params.put("serv_type", String.valueOf(serv_type));
        params.put("serv_keys", String.valueOf(serv_keys));
        params.put("serv_texts", String.valueOf(serv_texts));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.skillJoinApply(requestBody);
    }

    /**
     * Same keys as the overload above, but with one attachment object per Media, and each carries
     * its own media_time.
     */
    public Observable<BasicRes> skillJoinApply(String skillId, String apply_name, String introduce, String serv_type, String serv_keys, String serv_texts, List<Media> medias) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        // attachments is sent as a JSON array string built from the media entries
        String attachments = "";
        // Each Media adds an object followed by a comma. Null fields become the text null through
        // string concatenation.
        for (Media media : medias) {
            attachments = attachments + "{\"thumb_img\":\"" + media.thumb_img + "\",\"media_name\":\"" + media.media_name
                    + "\",\"media_time\":\"" + media.media_time + "\",\"media_type\":\"" + media.media_type
                    + "\",\"media_zone\":\"" + media.media_zone + "\"},";
        }
        // Drops the trailing comma. For example, two media give {a},{b}, which becomes {a},{b} and
        // then [{a},{b}] below.
        if (attachments.length() > 0) {
            attachments = attachments.substring(0, attachments.length() - 1);
        }
        // With an empty media list, both checks fail and attachments goes out as an empty string,
        // not as [].
        if (attachments.length() > 0) {
            attachments = "[" + attachments + "]";
        }
        params.put("skill_id", skillId);
        params.put("apply_name", String.valueOf(apply_name));
        params.put("introduce", String.valueOf(introduce));
        params.put("attachments", String.valueOf(attachments));
        params.put("serv_type", String.valueOf(serv_type));
        params.put("serv_keys", String.valueOf(serv_keys));
        params.put("serv_texts", String.valueOf(serv_texts));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.skillJoinApply(requestBody);
    }

    /**
     * Sends the apply form with the files themselves to the JoinApply endpoint as a multipart body:
     * skill_id, apply_name and introduce as text parts, each file under "file", its upload progress
     * reported under the file name as in against.
     */
    public Observable<BasicRes> skillJoinMedia(String skillId, String apply_name, String introduce, List<File> files, ProgressRequestListener progressRequestListener) {
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("skill_id", String.valueOf(skillId));
        builder.addFormDataPart("apply_name", String.valueOf(apply_name));
        builder.addFormDataPart("introduce", String.valueOf(introduce));
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("file", file.getName(), new ProgressRequestBody(requestBody, progressRequestListener, file.getName()));
        }
        // The whole MultipartBody is passed, with its own content type and boundary, unlike
        // against and saveImgs, which pass only the parts. The same service method name also takes
        // the JSON bodies of the two overloads above.
        return authService.skillJoinApply(builder.build());
    }

    public Observable<SkillDetailRes> getUserSkillDetail(String skillId) {
        return authService.getUserSkillDetail(skillId);
    }

    /**
     * The Self lists take no id. The Sell variants take a user_id string.
     */
    public Observable<SubscribeCheckRes<UserSkill>> getSubscribe_SelfList() {
        return authService.getSubscribe_SelfList();
    }

    public Observable<PageRes<UserSkill>> getSubscribe_SellList(String user_id) {
        return authService.getSubscribe_SellList(user_id);
    }

    public Observable<VoiceCheckRes<VoiceService>> getVoice_SelfList() {
        return authService.getVoice_SelfList();
    }

    public Observable<PageRes<VoiceService>> getVoice_SellList(String user_id) {
        return authService.getVoice_SellList(user_id);
    }

    /**
     * sell_price goes under the key price, so setMinPrice("s1", 30) sends "price":"30" with
     * "skill_id":"s1".
     */
    public Observable<BasicRes> setMinPrice(String skill_id, int sell_price) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("skill_id", skill_id);
        params.put("price", String.valueOf(sell_price));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.setMinPrice(requestBody);
    }

    public Observable<CommonRes<MinPrice>> getUserVoicePrice(long user_id) {
        return authService.getUserVoicePrice(user_id);
    }

    /**
     * Names the item by skill_id plus item_id and sends the price as text under price.
     */
    public Observable<BasicRes> userService_SetPrice(String skill_id, String item_id, int sell_price) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("skill_id", skill_id);
        params.put("item_id", item_id);
        params.put("price", String.valueOf(sell_price));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.userService_SetPrice(requestBody);
    }

    /**
     * status goes under updown as text, for example 1 gives "updown":"1".
     */
    public Observable<BasicRes> userService_SetUpdown(String skill_id, String item_id, int status) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("skill_id", skill_id);
        params.put("item_id", item_id);
        params.put("updown", String.valueOf(status));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.userService_SetUpdown(requestBody);
    }

    public Observable<PageRes<SceneService>> getCustomServiceList(String userId) {
        return authService.getCustomServiceList(userId);
    }

    public Observable<PageRes<UserService>> getUserService_SellsList(String userId, String skillId) {
        return authService.getUserService_SellsList(userId, skillId);
    }

    public Observable<CommonRes<ServDetail>> getUserServDetail(String userId, String itemId) {
        return authService.getUserServDetail(userId, itemId);
    }

    public Observable<CommonRes<UserSync>> getMySync() {
        return authService.getMySync();
    }

    /**
     * Takes a numeric user id. getMySync takes none.
     */
    public Observable<CommonRes<UserSync>> getUserSync(long userId) {
        return authService.getUserSync(userId);
    }

    /**
     * The flag goes as "true" or "false" under couple.
     */
    public Observable<BasicRes> saveCouple(boolean couple) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("couple", String.valueOf(couple));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.saveCouple(requestBody);
    }

    public Observable<UserProfileRes> getUserHomeProfile(long userId) {
        return authService.getUserHomeProfile(userId);
    }

    /**
     * Needs the same zone, mobile and code triple as setMobile, so a fresh code from
     * sendMobileCode is sent along.
     */
    public Observable<BasicRes> logoff(String zone, String mobile, String code) {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("mobile", mobile);
        params.put("code", code);
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.logoff(requestBody);
    }


    // ================================================我的邀请===================================================================================
    public Observable<PageRes<InvitedAward>> invitedAward_TopList(int top) {
        // top is sent as text, so 10 gives {"top":"10"}. The map is declared as Map rather than
        // HashMap, which changes nothing in the JSON.
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("top", String.valueOf(top));
        String tagString = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
        return authService.invitedAward_TopList(requestBody);
    }

    /**
     * Sends a zero-length JSON-typed body, as getMyAccountList does, and gets an InvitedMyRes
     * back.
     */
    public Observable<InvitedMyRes> invitedAward_My() {
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), "");
        return authService.invitedAward_My(body);
    }


    // ================================================我的二维码===================================================================================

    public Observable<ResponseBody> getQRCode() {
        // The reply comes back as a raw ResponseBody that Gson does not parse. The caller reads
        // the bytes itself and must close the body.
        return authService.getQRCode();
    }

}
