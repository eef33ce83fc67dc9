/*
 * Declares, as a Retrofit interface, the HTTP calls for sign-up and login, token retrieval,
 * profile viewing and editing, photos and voice, user relations, paid services, payout accounts,
 * invitations and safety reminders. Retrofit generates the implementation. Each method returns an
 * RxJava 3 Observable, and the request is sent each time that Observable is subscribed. Callers
 * build every JSON RequestBody themselves, so the field names live in the calling code, not here.
 * Replies are parsed into the CommonRes, PageRes or BasicRes wrappers or a dedicated response
 * type. Every path begins with a slash, so Retrofit resolves it against the base URL's host and
 * drops any path on the base URL.
 */
package com.obverel.welike.api.service;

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
import com.obverel.welike.model.MarkSet;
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

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * @Description: Service  用户操作相关
 */
public interface AuthService {

    // 注册

    // 注册：通过手机
    @POST("/api/Register/Mobile")
    Observable<CommonRes<UserAuth>> registerByMobile(@Body RequestBody body);

    // 获取Uddi
    @GET("/api/getUddi")
    Observable<CommonRes<String>> getTokenUddi();

    // 获取登录的Token
    @GET("/api/getToken")
    Observable<CommonRes<String>> getLoginToken(@Query("uddi") String uddi);

    // 登录
    // 登录: 使用用户名或手机
    @POST("/Api/Login")
    Observable<CommonRes<UserAuth>> login(@Body RequestBody body);

    // 登录: 使用手机号码和短信验证码
    @POST("/Api/LoginWithMobileCode")
    Observable<CommonRes<UserAuth>> loginWithMobileCode(@Body RequestBody body);

    // 刷新登录令牌
    @POST("/api/RefreshToken")
    Observable<CommonRes<UserAuth>> refreshToken();

    // 设置昵称、用户名、性别
    @POST("/api/SetNickname")
    Observable<BasicRes> setNickname(@Body RequestBody body);

    /**
     * Changes the username through its own endpoint, separate from the nickname call above it.
     * Like the other setters it sends only the caller-built body and gets back a BasicRes. Success
     * or rejection must therefore be read from that wrapper, since no updated profile is returned.
     * Nothing here names the JSON key for the new value, so a change on the server side has to be
     * matched in whatever code builds this body.
     */
    @POST("/api/SetUsername")
    Observable<BasicRes> setUsername(@Body RequestBody body);

    /**
     * Carries nickname and sex in one POST, so both change in a single request instead of two
     * separate setter calls. The body must hold both values under the keys the server expects, and
     * this interface does not fix them. uploadAvatarAndSetNick sends the same pair as multipart
     * parts together with a photo.
     */
    @POST("/api/SetNicknameAndSex")
    Observable<BasicRes> setNicknameAndSex(@Body RequestBody body);

    // 上传头像照片，也可以同时设置昵称
    @Multipart
    @POST("/api/SetHeadPhoto")
    Observable<UploadAvatarRes> uploadAvatar(@Part MultipartBody.Part file);

    /**
     * Posts to the same endpoint as uploadAvatar, but adds nickname and sex as named multipart
     * parts next to the image, so one request sets the avatar and these fields together. The
     * String parts are encoded by the converter registered with Retrofit, so their exact wire form
     * depends on that converter. The file Part has no name in its annotation, so it must already
     * carry its own form-data name and filename.
     */
    @Multipart
    @POST("/api/SetHeadPhoto")
    Observable<UploadAvatarRes> uploadAvatarAndSetNick(@Part("nickname") String nickname, @Part("sex") String sex, @Part MultipartBody.Part file);

    // 忘记密码：短信通道修改密码
    @POST("/api/Sms/UpdatePassword")
    Observable<BasicRes> smsUpdatePassword(@Body RequestBody body);

    // 发送短信验证码
    @POST("/api/SMS/SendCode")
    Observable<BasicRes> sendMobileCode(@Body RequestBody body);

    // 校验短信验证码
    @POST("/api/Sms/IsValidSms")
    Observable<BasicRes> isValidSms(@Body RequestBody body);

    // 忘记密码：修改密码
    @POST("/api/Reset/UpdatePassword")
    Observable<BasicRes> changePassword(@Body RequestBody body);

    // 验证用户是否存在
    @POST("/api/IsExistMobile")
    Observable<BasicRes> isExistMobile(@Body RequestBody body);

    /**
     * Works like isExistMobile but checks user names. It is a POST with a caller-built body, and
     * the answer comes back only as a BasicRes. The caller must read whether the name exists from
     * that wrapper, because there is no typed boolean payload.
     */
    @POST("/api/IsExistUserName")
    Observable<BasicRes> isExistUserName(@Body RequestBody body);

    // 绑定用户手机号
    @POST("/api/SetMobile")
    Observable<BasicRes> setMobile(@Body RequestBody body);


    // 一、我的主页
    // 1、获取我的资料
    @GET("/api/Profile/User/Self")
    Observable<CommonRes<UserProfile>> getMyProfile();

    // 2、获取用户资料
    @GET("/api/Profile/UserProfile/{user_id}/{plat}")
    Observable<UserProfileRes> getUserProfile(@Path("user_id") long user_id, @Path("plat") String plat);

    // 3、获取其他用户在他自己home页面的资料
    @GET("/api/Profile/UserProfile/{user_id}")
    Observable<UserProfileRes> getUserHomeProfile(@Path("user_id") long user_id);

    // 4、获取其他用户资料
    @GET("/api/Profile/User/{user_id}")
    Observable<ProfileRes> getOnlyUserProfile(@Path("user_id") long user_id);

    // 二、编辑资料
    // 1、保存“基础资料”
    @POST("/api/Profile/SaveSimple")
    Observable<BasicRes> saveProfileSimple(@Body RequestBody body);

    // 1.1、保存“基础资料”--性别
    @POST("/api/Profile/SaveSex")
    Observable<BasicRes> saveSex(@Body RequestBody body);

    // 1.2、保存“基础资料”--更新签名
    @POST("/api/Profile/SaveSignature")
    Observable<BasicRes> saveSignature(@Body RequestBody body);

    // 1.3、保存“社交状态”
    @POST("/api/Profile/SaveCouple")
    Observable<BasicRes> saveCouple(@Body RequestBody body);

    // 1.4、修改“我的身高”信息
    @POST("/api/Profile/SaveHeight")
    Observable<BasicRes> saveHeight(@Body RequestBody body);

    // 1.5、修改“我在的城市”信息
    @POST("/api/Profile/SaveCity")
    Observable<BasicRes> saveCity(@Body RequestBody body);

    // 1.6、修改“我的学历”信息
    @POST("/api/Profile/SaveEducation")
    Observable<BasicRes> saveEducation(@Body RequestBody body);

    /**
     * Saves the job name as a single-field update, following the one-field-per-endpoint pattern of
     * SaveEducation and SaveIncome. Editing several profile fields therefore takes one call per
     * field. Each of those calls returns its own BasicRes to check, and a screen that saves many
     * fields has to combine or chain these Observables itself.
     */
    @POST("/api/Profile/SaveJobname")
    Observable<BasicRes> saveJobname(@Body RequestBody body);

    // 1.7、修改“我的月收入”信息
    @POST("/api/Profile/SaveIncome")
    Observable<BasicRes> saveIncome(@Body RequestBody body);

    // 1.8、修改“我的资产”信息
    @POST("/api/Profile/SaveCapital")
    Observable<BasicRes> saveCapital(@Body RequestBody body);

    /**
     * Saves the relationship field through its own endpoint, like saveCouple. Only a BasicRes
     * comes back and the stored value is not echoed, so a caller that needs to show what was kept
     * must read the profile again.
     */
    @POST("/api/Profile/SaveRelationship")
    Observable<BasicRes> saveRelationship(@Body RequestBody body);

    // 1.9、保存“关于我”信息
    @POST("/api/Profile/SaveAboutme")
    Observable<BasicRes> saveAboutme(@Body RequestBody body);

    // 1.10、保存“我的需要”信息
    @POST("/api/Profile/SaveNeed")
    Observable<BasicRes> saveNeed(@Body RequestBody body);

    /**
     * Posts the Seektag selection as one caller-built body. Any set of tags is therefore saved in
     * a single request, and a single BasicRes reports the outcome for all of them.
     */
    @POST("/api/Profile/SaveSeektag")
    Observable<BasicRes> saveSeektags(@Body RequestBody body);

    // 2、获取“我的照片”列表
    @GET("/api/Profile/UserImgs/List")
    Observable<PageRes<UserImg>> getMyImgs();

    // 获取用户的照片列表
    @GET("/api/Profile/User/Imgs/List/{user_id}")
    Observable<PageRes<UserImg>> getUserImgs(@Path("user_id") long user_id);

    // 3、保存“照片”
    @Multipart
    @POST("/api/Profile/SaveImgs")
    Observable<BasicRes> saveImgs(@Part List<MultipartBody.Part> files);

    // 4、保存单张照片
    @Multipart
    @POST("/api/Profile/SaveSingleImg")
    Observable<UploadPhotoRes> saveSingleImg(@Part MultipartBody.Part file);

    // 5、删除“照片”
    @POST("/api/Profile/DeleteImgs")
    Observable<BasicRes> deleteImgs(@Body RequestBody body);

    // 6、保存“语音”
    @Multipart
    @POST("/api/Profile/SaveVoice")
    Observable<BasicRes> saveVoice(@Part("voice_time") String voice_time, @Part MultipartBody.Part file);


    // 6.1、保存“语音”v2

    @POST("/api/Profile/V2/SaveVoice")
    Observable<UploadSingleRes> saveVoiceV2(@Body RequestBody body);

    // 7、关注
    @POST("/api/Profile/relation/Follow")
    Observable<BasicRes> follow(@Body RequestBody body);

    // 8、屏蔽
    @POST("/api/Profile/relation/Block")
    Observable<BasicRes> block(@Body RequestBody body);

    // 9、举报
    @Multipart
    @POST("/api/Profile/relation/Against")
    Observable<BasicRes> against(@Part List<MultipartBody.Part> files);

    // 10、标记用户
    @POST("/api/Profile/relation/Mark")
    Observable<BasicRes> mark(@Body RequestBody body);

    // 11、获取用户的标记字段
    @GET("/api/Profile/relation/getMarkSet/{peer_uid}")
    Observable<CommonRes<MarkSet>> getMarkSet(@Path("peer_uid") String peer_uid);

    // 12、提醒用户
    @POST("/api/Profile/relation/Remind")
    Observable<BasicRes> remind(@Body RequestBody body);

    // 获取qr
    @GET("/api/Invite/qrCode")
    @Streaming
    Observable<ResponseBody> getQRCode();

    // 获取用户设置
    @GET("/api/Profile/getSetting")
    Observable<CommonRes<Setting>> getSetting();

    // 14、用户离开
    @POST("/api/Profile/logoff")
    Observable<BasicRes> logoff(@Body RequestBody body);

    // 15、用户上线
    @POST("/api/Profile/Online")
    Observable<BasicRes> online(@Body RequestBody body);

    // 16、阅后即焚设置
    @POST("/api/Profile/vip/Setnotrace")
    Observable<BasicRes> setNotrace(@Body RequestBody body);

    // 17、关注的用户发布文章时是否提醒
    @POST("/api/Profile/vip/SetFollowed_notification")
    Observable<BasicRes> setFollowed_notification(@Body RequestBody body);

    // 获取用户真人认证实名制信息
    @GET("/api/Profile/getUserReal")
    Observable<CommonRes<UserReal>> getUserReal();

    //  保存用户真人认证实名制信息
    @POST("/api/Profile/UserReal/Save")
    Observable<BasicRes> saveUserReal(@Body RequestBody body);

    // 获取我的同步设置
    @GET("/api/Profile/getUserSync")
    Observable<CommonRes<UserSync>> getMySync();

    // 获取用户同步设置
    @GET("/api/Profile/User/Sync/{user_id}")
    Observable<CommonRes<UserSync>> getUserSync(@Path("user_id") long user_id);

    // 保存用户同步设置
    @POST("/api/Profile/Acceptmsg")
    Observable<BasicRes> acceptmsg(@Body RequestBody body);

    // 保存用户同步设置
    @POST("/api/Profile/Acceptsound")
    Observable<BasicRes> acceptsound(@Body RequestBody body);

    // 保存用户同步设置
    @POST("/api/Profile/Acceptshake")
    Observable<BasicRes> acceptshake(@Body RequestBody body);

    // 小额服务(语音、回答、照片)
    // 获取用户的定制服务列表
    @GET("/api/Profile/UserService/Custom/{user_id}")
    Observable<PageRes<SceneService>> getCustomServiceList(@Path("user_id") String user_id);

    // 技能/耍宝
    // 获取我的技能
    @GET("/api/Profile/Subscribe/Self")
    Observable<SubscribeCheckRes<UserSkill>> getSubscribe_SelfList();

    // 获取用户个人技能
    @GET("/api/Profile/Subscribe/Sells/{user_id}")
    Observable<PageRes<UserSkill>> getSubscribe_SellList(@Path("user_id") String user_id);

    // 声动/约聊
    // 获取我的约聊列表
    @GET("/api/Profile/Voice/self")
    Observable<VoiceCheckRes<VoiceService>> getVoice_SelfList();

    // 获取用户约聊列表
    @GET("/api/Profile/Voice/Sells/{user_id}")
    Observable<PageRes<VoiceService>> getVoice_SellList(@Path("user_id") String user_id);

    // 保存我的约聊底价
    @POST("/api/Profile/Voice/SetMinPrice")
    Observable<BasicRes> setMinPrice(@Body RequestBody body);

    // 获取用户约聊底价
    @GET("/api/Profile/Voice/MinPrice/{user_id}")
    Observable<CommonRes<MinPrice>> getUserVoicePrice(@Path("user_id") long user_id);

    // 获取用户服务详情
    @GET("/api/Profile/UserService/Detail/{user_id}/{item_id}")
    Observable<CommonRes<ServDetail>> getUserServDetail(@Path("user_id") String user_id, @Path("item_id") String item_id);

    // 获取用户技能详情
    @GET("/api/Profile/Skill/detail/{us_id}")
    Observable<SkillDetailRes> getUserSkillDetail(@Path("us_id") String us_id);

    // 用户技能/耍宝/服务报名
    @POST("/api/Profile/Skill/JoinApply")
    Observable<BasicRes> skillJoinApply(@Body RequestBody body);

    // 市场标签
    // 市场标签：用户提供的服务，上架、下架项目列表
    @GET("/api/Profile/UserService/Sells/{user_id}")
    Observable<PageRes<UserService>> getUserService_SellsList(@Path("user_id") String user_id, @Query("updown") String updown);

    // 设置用户的具体服务上下架
    @POST("/api/Profile/UserService/SetUpdown")
    Observable<BasicRes> userService_SetUpdown(@Body RequestBody body);

    // 设置用户的具体服务价格
    @POST("/api/Profile/UserService/SetPrice")
    Observable<BasicRes> userService_SetPrice(@Body RequestBody body);

    // 我的账户信息
    // 获取我的帐户默认(使用)
    @GET("/api/Profile/Account/Default")
    Observable<CommonRes<Account>> getMyAccountDefault();

    // 我的账户
    @POST("/api/Profile/Account/List")
    Observable<PageRes<Account>> getMyAccountList(@Body RequestBody body);

    // 保存我的账户
    @POST("/api/Profile/Account/Save")
    Observable<CommonRes<Account>> saveAccount(@Body RequestBody body);

    // 根据ID获取账户
    @GET("/api/Profile/Account/ID/{id}")
    Observable<CommonRes<Account>> getUserAccount(@Path("id") String id);

    // 设置Account为预设行
    @POST("/api/Profile/Account/SetActivated")
    Observable<BasicRes> accountSetActivated(@Body RequestBody body);

    // 邀请，分享
    // 获取我的邀请奖励
    @POST("/api/Invite/MyAward")
    Observable<InvitedMyRes> invitedAward_My(@Body RequestBody body);

    // 获取邀请奖排行榜
    @POST("/api/Invite/Award/TopList")
    Observable<PageRes<InvitedAward>> invitedAward_TopList(@Body RequestBody body);

    // 消息提醒

    // 聊天安全提醒设置
    @POST("/api/Safe/ChatRemind")
    Observable<BasicRes> chatRemind(@Body RequestBody body);

    // 短信通话提醒
    @POST("/api/Safe/Sms/CallRemind")
    Observable<BasicRes> smsCallRemind(@Body RequestBody body);
}
