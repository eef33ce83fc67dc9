/*
 * Declares, as a Retrofit interface, the server calls behind real-time features. These cover
 * signaling and RTC tokens under /api/Agora, group channels and their members, voice-call
 * callbacks, push registration, audio rooms, and the /api/parties flow of creating, entering,
 * charging and closing party rooms. Each method returns an RxJava 3 Observable that sends its
 * request per subscription, with JSON bodies the caller builds. Some server paths are mapped by
 * two methods that parse the same reply into different models. userid2Uid alone takes its full
 * address and headers from the caller instead of a fixed path.
 */
package com.obverel.welike.api.service;

import com.solvonix.third.party.model.ChangeUserIdModel;
import com.solvonix.third.party.model.UserLineModel;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.GroupMemberRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.UploadIconRes;
import com.obverel.welike.chats.model.Channel;
import com.obverel.welike.chats.model.ChatState;
import com.obverel.welike.chats.model.Group;
import com.obverel.welike.model.UserLine;
import com.obverel.welike.model.clubs.DocConversion;
import com.obverel.welike.model.clubs.Room;
import com.obverel.welike.model.clubs.RoomInfo;
import com.obverel.welike.model.clubs.RoomJoin;
import com.obverel.welike.model.parties.CloudPlayer;
import com.obverel.welike.model.parties.Party;
import com.obverel.welike.model.parties.Ticket;
import com.obverel.welike.model.room.CreatePrivateModel;
import com.obverel.welike.model.room.JoinRoomResultModel;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Holds no fields or default methods, so every behavior comes from the proxy Retrofit generates.
 * Each fixed path begins with a slash and so resolves against the host of the Retrofit base URL.
 */
public interface RtmService {

    // 1.1	Agora获取登录信令的Token
    @GET("/api/Agora/GetCurrentRtmToken")
    Observable<CommonRes<String>> getCurrentRtmToken();

    // 1.2	Agora获取个人的最新会话状态
    @GET("/api/Agora/GetChatState/{peer_id}")
    Observable<CommonRes<ChatState>> getChatState(@Path("peer_id") String peer_id);

    // 1.3	Agora获取我加入的群组，无须传参数
    @GET("/api/Agora/Channel/MyGroups")
    Observable<PageRes<Group>> MyChannelGroups();

    // 1.4	Agora创建群组
    @POST("/api/Agora/Channel/Create")
    Observable<CommonRes<Channel>> channelCreate(@Body RequestBody body);

    // Agora添加群组
    @POST("/api/Agora/Channel/AddGroup")
    Observable<CommonRes<Channel>> addGroup(@Body RequestBody body);

    // 1.4.1	Agora设置群组头像
    @Multipart
    @POST("/api/Agora/Channel/SetIcon")
    Observable<UploadIconRes> channelSetIcon(@Part("channel_id") String channel_id, @Part MultipartBody.Part file);

    // 1.4.2	Agora设置群组昵称
    @POST("/api/Agora/Channel/SetNick")
    Observable<BasicRes> channelSetNick(@Body RequestBody body);

    // 1.5	Agora退群
    @POST("/api/Agora/Channel/GroupExit")
    Observable<BasicRes> groupExit(@Body RequestBody body);

    // 1.5.1	Agora群群主解散群的调用接口
    @POST("/api/Agora/Channel/GroupDismiss")
    Observable<BasicRes> groupDismiss(@Body RequestBody body);

    // 1.6	Agora群聊邀请新成员加入群
    @POST("/api/Agora/Channel/AddMembers")
    Observable<BasicRes> addMembers(@Body RequestBody body);

    // 1.7	Agora群主从已加入的群成员中移除某个成员
    @POST("/api/Agora/Channel/GroupRemove")
    Observable<BasicRes> groupRemove(@Body RequestBody body);


    // 1.8	Agora查看群成员
    @POST("/api/Agora/Channel/Group/List")
    Observable<GroupMemberRes> channelGroup_List(@Body RequestBody body);

    // 1.10	AgoraRTC获取RTC的身份验证Token
    @GET("/api/Agora/GetRtcToken/{channel_id}/{userId}")
    Observable<CommonRes<String>> getRtcoken(@Path("channel_id") String channel_id, @Path("userId") String userId);

    // 1.11	获取当前频道的RTC Token
    @GET("/api/Agora/GetCurrentRtcToken/{channel_id}")
    Observable<CommonRes<String>> getCurrentRtcToken(@Path("channel_id") String channel_id);


    // 1.12	通话回调
    @POST("/api/sp/Voice/Callback")
    Observable<CommonRes<String>> voiceCallApi(@Body RequestBody body);

    // 终止通话接口
    @POST("/api/sp/Voice/Stop")
    Observable<BasicRes> voiceCallStop(@Body RequestBody body);

    // 1.13	获取任务的Token
    @GET("/api/Agora/GetTaskToken/{task_uuid}")
    Observable<CommonRes<String>> getTaskToken(@Path("task_uuid") String task_uuid);

    // 1.15	Push绑定推送的Token
    @GET("/api/Push/bind/{registrationId}/{plat}")
    Observable<BasicRes> pushBind(@Path("registrationId") String registrationId, @Path("plat") String plat, @Query("brand") String brand);

    /**
     * Unlike pushBind, which carries its arguments in the path and a brand query, this push call
     * sends a caller-built JSON body. The reply is only a BasicRes, so whether the push was
     * accepted must be read from that wrapper.
     */
    @POST("/api/Push/SingleSend")
    Observable<BasicRes> pushSingleSend(@Body RequestBody body);

    /**
     * Targets several users in one POST, with the id list inside the caller-built body. A single
     * BasicRes answers for the whole batch, and this method exposes no per-user result type.
     */
    @POST("/api/Push/pushByUserIds")
    Observable<BasicRes> pushByUserIds(@Body RequestBody body);


    // 微爱房间 API
    // 1.16 创建公开房间
    @POST("/api/Agora/room/create/public")
    Observable<CommonRes<Room>> room_public(@Body RequestBody body);

    // 1.17 获取公聊房间列表
    @POST("/api/Agora/room/public/list")
    Observable<PageRes<Room>> roomPublic_list(@Body RequestBody body);

    // 1.18 创建私密房间
    @POST("/api/Agora/room/create/private")
    Observable<CommonRes<CreatePrivateModel>> createPrivate(@Body RequestBody body);

    /**
     * Posts to the same path as createPrivate but binds the reply to Room instead of
     * CreatePrivateModel, so callers choose the method by the model they want. These are separate
     * Retrofit calls, and subscribing to each sends its own POST. Using both for one room would
     * therefore send the create request twice.
     */
    @POST("/api/Agora/room/create/private")
    Observable<CommonRes<Room>> room_private(@Body RequestBody body);

    // 1.19 获取私聊房间列表
    @POST("/api/Agora/room/self/list")
    Observable<PageRes<Room>> roomPrivate_list(@Body RequestBody body);

    // 1.20 获取房间信息【普通房间，个人扣费，复式房间】
    @POST("/api/Agora/room/info/ordinary")
    Observable<CommonRes<RoomInfo>> getRoomInfo(@Body RequestBody body);

    // 1.21 获取房间信息【共生房间，费用比例分摊】
    @POST("/api/Agora/room/info/orderFind")
    Observable<CommonRes<RoomInfo>> getRoomByOrder(@Body RequestBody body);

    // 1.22 加入房间
    @POST("/api/Agora/room/join")
    Observable<CommonRes<JoinRoomResultModel>> joinRoom(@Body RequestBody body);

    /**
     * Uses the same path and request as joinRoom, but the reply is parsed as RoomJoin rather than
     * JoinRoomResultModel. Each subscription sends its own join request, so the two methods should
     * not both be used for a single join.
     */
    @POST("/api/Agora/room/join")
    Observable<CommonRes<RoomJoin>> room_join(@Body RequestBody body);

    // 1.23 取消或退出房间
    @POST("/api/Agora/room/cancel")
    Observable<CommonRes<JoinRoomResultModel>> cancelRoom(@Body RequestBody body);

    // 1.24 购买门票
    @POST("/api/Agora/room/buyTicket")
    Observable<BasicRes> buyTicket(@Body RequestBody body);

    // 文档转换
    @POST("/api/Agora/room/DocConversion")
    Observable<CommonRes<DocConversion>> roomDocConversion(@Body RequestBody body);

    // 1.25 查看房间用户列表
    @POST("/api/Agora/room/info/users")
    Observable<PageRes<UserLine>> roomUser_list(@Body RequestBody body);

    /**
     * Mirrors roomUser_list on the same path, but pages UserLineModel from the third-party model
     * package instead of UserLine. The request is identical; only the element type inside the
     * PageRes differs.
     */
    @POST("/api/Agora/room/info/users")
    Observable<PageRes<UserLineModel>> roomUserModel_list(@Body RequestBody body);

    // 1.26 取消房间
    @POST("/api/Agora/room/cancel")
    Observable<BasicRes> roomCancel(@Body RequestBody body);

    // 1.27 房间更改状态
    @POST("/api/Agora/room/update-status/started")
    Observable<BasicRes> roomStarted(@Body RequestBody body);

    // 1.28 房间更改状态
    @POST("/api/Agora/room/update-status/stopped")
    Observable<BasicRes> roomStopped(@Body RequestBody body);

    // 1.29 房间更改状态
    @POST("/api/Agora/room/update-status/paused")
    Observable<BasicRes> roomPaused(@Body RequestBody body);


    @POST
    Observable<ChangeUserIdModel> userid2Uid(@Url String url,
                                             @Header("x-packet-uri") String k_pUri,
                                             @Header("x-packet-service-type") String k_serviceType,
                                             @Header("Content-Type") String k_contentType,
                                             @Header("Connection") String k_connection,
                                             @Header("Content-Length") int k_length,
                                             @Body okhttp3.RequestBody userID2UidBody);


    // 声动视频
    //1.云端托管接口
    @POST("/api/parties/CloudPlayer/play")
    Observable<CommonRes<CloudPlayer>> cloudPlayer_Create(@Body RequestBody body);

    //1.删除用户云端托管接口
    @POST("/api/parties/CloudPlayer/delete")
    Observable<BasicRes> cloudPlayer_Delete(@Body RequestBody body);


    //1.创建派对房间信息
    @POST("/api/parties/create")
    Observable<CommonRes<Party>> createParty(@Body RequestBody body);


    //2.获取派对房间信息
    @POST("/api/parties/info")
    Observable<CommonRes<Party>> getPartyInfo(@Body RequestBody body);

    //2.2	获取公共房间列表
    @POST("/api/parties/public/list")
    Observable<PageRes<Party>> partiesPublic_list(@Body RequestBody body);

    // 2.3	获取派对门票
    @POST("/api/parties/Ticket/get")
    Observable<CommonRes<Ticket>> getPartyTicket(@Body RequestBody body);

    // 2.4	获取自己创建的房间列表
    @POST("/api/parties/self/list")
    Observable<PageRes<Party>> partiesSelf_list(@Body RequestBody body);

    // 3.用户进入房间
    @POST("/api/parties/Enter")
    Observable<BasicRes> parties_Enter(@Body RequestBody body);

    //3.2	接口用户退出房间
    @POST("/api/parties/Exit")
    Observable<BasicRes> parties_Exit(@Body RequestBody body);

    //3.3	关闭房间接口
    @POST("/api/parties/Close")
    Observable<BasicRes> parties_Close(@Body RequestBody body);

    //3.4	开始支付
    @POST("/api/parties/Min/PayStart")
    Observable<BasicRes> parties_MinPayStart(@Body RequestBody body);

    //3.5	结束支付
    @POST("/api/parties/Min/PayEnd")
    Observable<BasicRes> parties_MinPayEnd(@Body RequestBody body);

    // 3.7	开始计费
    @POST("/api/parties/ChargeStart")
    Observable<BasicRes> parties_ChargeStart(@Body RequestBody body);

    //3.8	停止计费
    @POST("/api/parties/ChargeStop")
    Observable<BasicRes> parties_ChargeStop(@Body RequestBody body);

    // 3.9	暂停
    @POST("/api/parties/Paused")
    Observable<BasicRes> parties_Paused(@Body RequestBody body);

    // 3.10	重新开始
    @POST("/api/parties/Restart")
    Observable<BasicRes> parties_Restart(@Body RequestBody body);

    //3.11	更新派对信息
    @POST("/api/parties/Update")
    Observable<BasicRes> parties_Update(@Body RequestBody body);

    // 3.12	开始
    @POST("/api/parties/Start")
    Observable<BasicRes> parties_Start(@Body RequestBody body);

    //3.13	获取派对用户列表
    @POST("/api/parties/users/list")
    Observable<PageRes<UserLine>> partiesUsers_list(@Body RequestBody body);

    // 3.14	付费进入场景
    @POST("/api/parties/Scene/PayEnter")
    Observable<BasicRes> parties_ScenePayEnter(@Body RequestBody body);

    // 3.15	退出场景
    @POST("/api/parties/Scene/Exit")
    Observable<BasicRes> parties_SceneExit(@Body RequestBody body);

    // 3.16	预购
    @POST("/api/parties/Prebuy")
    Observable<BasicRes> parties_Prebuy(@Body RequestBody body);

    // 3.17	预添加用户
    @POST("/api/parties/users/preadd")
    Observable<BasicRes> parties_preadd(@Body RequestBody body);

}
