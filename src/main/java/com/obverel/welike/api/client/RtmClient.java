/*
 * Wraps the calls of RtmService. Most methods fill a map of strings, turn it into a JSON body with
 * getRequestBody, and hand back the service's Observable. Only the group edits and
 * channelGroup_List add io and main-thread schedulers. The token, task-token and
 * document-conversion helpers map the response envelope to its result, and the icon upload sends a
 * multipart file part instead of JSON. pageParams, roomParams and partyParams build the key sets
 * shared by many calls. getInstance keeps one shared instance, whose service is built against
 * ApiURL.AuthAPI.
 */
package com.obverel.welike.api.client;

import com.google.gson.Gson;
import com.solvonix.third.party.model.UserLineModel;
import com.obverel.welike.api.ServiceGenerator;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.GroupMemberRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.UploadIconRes;
import com.obverel.welike.api.service.RtmService;
import com.obverel.welike.chats.model.Channel;
import com.obverel.welike.chats.model.ChatState;
import com.obverel.welike.chats.model.Group;
import com.obverel.welike.config.ApiURL;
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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Client for the RTM service: tokens, groups, calls, push, rooms and parties. Like AuthClient,
 * each method packs its arguments into a JSON body of string values and returns the Observable
 * that RtmService gives. The group calls that their callers chain without schedulers run on io
 * and deliver on the main thread, as WebClient.pagePerson_MyFriends does.
 */
public class RtmClient {
    /**
     * getInstance reads this field without a lock. Being volatile, a fully built instance becomes
     * visible to other threads once it is assigned.
     */
    public static volatile RtmClient mInstance;
    private RtmService rtmService = null;

    /**
     * The content type used for every JSON body built by getRequestBody.
     */
    private final String MEDIATYPE_JSON = "application/json; charset=utf-8";

    public RtmClient() {
        // The service is built once per instance, with the client, converter and call adapter set
        // up by ServiceGenerator.
        rtmService = new ServiceGenerator(ApiURL.AuthAPI).createService(RtmService.class);
    }

    public static RtmClient getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists. The
        // inner check stops two threads that both saw null from each building one.
        if (mInstance == null) {
            synchronized (RtmClient.class) {
                if (mInstance == null) {
                    mInstance = new RtmClient();
                }
            }
        }
        return mInstance;
    }

    public RtmService getApiClient() {
        // Exposes the underlying service so callers can use it without the wrapping below.
        return rtmService;
    }

    private RequestBody getRequestBody(Object obj) {
        // Every map holds strings, so numbers and booleans reach the server as text, for example
        // true as "true".
        String tagString = new Gson().toJson(obj);
        return RequestBody.create(MediaType.parse(MEDIATYPE_JSON), tagString);
    }

    // ================================================Token===================================================================================
    public Observable<CommonRes<String>> getCurrentRtmToken() {
        // Returns the whole envelope, and the caller reads the token from it.
        return rtmService.getCurrentRtmToken();
    }

    public Observable<CommonRes<String>> getCurrentRtcToken(String channel_id) {
        return rtmService.getCurrentRtcToken(channel_id);
    }

    /**
     * Emits the token itself rather than the envelope.
     */
    public Observable<String> getRtcToken(String channel_id, String uid) {
        // If getResult returns null, RxJava's map fails the stream with a NullPointerException
        // instead of emitting.
        return rtmService.getRtcoken(channel_id, uid).map(CommonRes::getResult);
    }

    public Observable<String> getTaskToken(String task_uuid) {
        // Unwraps the envelope in the same way as getRtcToken, so a null result fails the stream
        // here too.
        return rtmService.getTaskToken(task_uuid).map(CommonRes::getResult);
    }

    public Observable<CommonRes<ChatState>> getChatState(String peer_id) {
        return rtmService.getChatState(peer_id);
    }

    // ================================================群组===================================================================================
    public Observable<PageRes<Group>> MyChannelGroups() {
        // Sends no body and sets no schedulers, so the caller chooses the threads.
        return rtmService.MyChannelGroups();
    }

    public Observable<CommonRes<Channel>> channelCreate(String channel_id, String channel_nick, String channel_type) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", channel_id);
        params.put("channel_nick", channel_nick);
        params.put("channel_type", channel_type);
        // Unlike addGroup, this is not scheduled here, so with Retrofit's synchronous RxJava
        // adapter the request runs on the subscribing thread.
        return rtmService.channelCreate(getRequestBody(params));
    }

    /**
     * user_ids holds the member ids joined by commas.
     */
    public Observable<CommonRes<Channel>> addGroup(String channel_id, String channel_nick, String user_ids) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", channel_id);
        params.put("channel_nick", channel_nick);
        params.put("user_ids", user_ids);
        // subscribeOn(io) runs the HTTP call off the main thread, and observeOn(mainThread) lets
        // subscribers touch views directly.
        return rtmService.addGroup(getRequestBody(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The icon file goes in the form field "file"; OkHttp reads it when the body is written.
     */
    public Observable<UploadIconRes> channelSetIcon(String channel_id, String file_path) {
        File file = new File(file_path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part's file name is the last segment of the path, so "/sdcard/a/icon.png" gives
        // "icon.png".
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        // channel_id goes as its own service argument, not in a JSON body, and no schedulers are
        // set here, unlike the other group edits.
        return rtmService.channelSetIcon(channel_id, body);
    }

    public Observable<BasicRes> channelSetNick(String channel_id, String channel_nick) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", channel_id);
        params.put("channel_nick", channel_nick);
        return rtmService.channelSetNick(getRequestBody(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BasicRes> groupExit(String channel_id) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", channel_id);
        return rtmService.groupExit(getRequestBody(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BasicRes> groupDismiss(String channel_id) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", channel_id);
        return rtmService.groupDismiss(getRequestBody(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BasicRes> addMembers(String channel_id, String user_ids) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", channel_id);
        params.put("user_ids", user_ids);
        return rtmService.addMembers(getRequestBody(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BasicRes> groupRemove(String channel_id, String user_id) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", channel_id);
        params.put("user_id", user_id);
        // Removes one member per call, and user_id is a single id, unlike the comma-joined
        // user_ids of addMembers.
        return rtmService.groupRemove(getRequestBody(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<GroupMemberRes> channelGroup_List(String channel_id, int page, int rows) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", channel_id);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        // Builds its own page keys instead of using pageParams, and sends no keyword.
        return rtmService.channelGroup_List(getRequestBody(params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // ================================================通话===================================================================================
    public Observable<CommonRes<String>> voiceCallApi(String peer_id) {
        Map<String, String> params = new HashMap<>();
        params.put("peer_id", peer_id);
        // Returns the envelope as is, so the caller reads the result string from it.
        return rtmService.voiceCallApi(getRequestBody(params));
    }

    public Observable<BasicRes> voiceCallStop(String call_id) {
        Map<String, String> params = new HashMap<>();
        params.put("call_id", call_id);
        return rtmService.voiceCallStop(getRequestBody(params));
    }

    // ================================================推送===================================================================================
    public Observable<BasicRes> pushBind(String registrationId, String plat, String brand) {
        // The three values go to the service as separate arguments, not in a JSON body.
        return rtmService.pushBind(registrationId, plat, brand);
    }

    /**
     * address is the receiving user's id.
     */
    public Observable<BasicRes> pushSingleSend(String address, String title, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("title", title);
        params.put("msg", msg);
        return rtmService.pushSingleSend(getRequestBody(params));
    }

    /**
     * address holds the receiving user ids joined by commas.
     */
    public Observable<BasicRes> pushByUserIds(String address, String title, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("title", title);
        params.put("msg", msg);
        return rtmService.pushByUserIds(getRequestBody(params));
    }

    // ================================================房间===================================================================================
    public Observable<CommonRes<Room>> room_public(String room_name, String room_type, String begin_time, String end_time, boolean open_all, boolean open_fans, boolean open_subscriber, boolean open_buyer, String ticket_price) {
        Map<String, String> params = new HashMap<>();
        params.put("room_name", room_name);
        params.put("room_type", room_type);
        params.put("begin_time", begin_time);
        params.put("end_time", end_time);
        // Each open flag is sent as "true" or "false", and ticket_price goes as given.
        params.put("open_all", String.valueOf(open_all));
        params.put("open_fans", String.valueOf(open_fans));
        params.put("open_subscriber", String.valueOf(open_subscriber));
        params.put("open_buyer", String.valueOf(open_buyer));
        params.put("ticket_price", ticket_price);
        return rtmService.room_public(getRequestBody(params));
    }

    public Observable<CommonRes<Room>> room_private(String room_name, long peer_id, String owner_id, String order_id, String order_count) {
        Map<String, String> params = new HashMap<>();
        params.put("room_name", room_name);
        // peer_id is a number here and goes out as its decimal text, so 1024 becomes "1024".
        params.put("peer_id", String.valueOf(peer_id));
        params.put("owner_id", owner_id);
        params.put("order_id", order_id);
        params.put("order_count", order_count);
        return rtmService.room_private(getRequestBody(params));
    }

    public Observable<CommonRes<CreatePrivateModel>> createPrivate(String room_type) {
        Map<String, String> params = new HashMap<>();
        params.put("room_type", room_type);
        return rtmService.createPrivate(getRequestBody(params));
    }

    public Observable<PageRes<Room>> roomPublic_list(int page, int rows, String keyword) {
        // The public and private lists send the same keys and differ only in the service call they
        // use.
        return rtmService.roomPublic_list(getRequestBody(pageParams(page, rows, keyword)));
    }

    public Observable<PageRes<Room>> roomPrivate_list(int page, int rows, String keyword) {
        return rtmService.roomPrivate_list(getRequestBody(pageParams(page, rows, keyword)));
    }

    public Observable<CommonRes<RoomInfo>> getRoomInfo(String room_id, boolean service) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", room_id);
        // service is sent as the text "true" or "false".
        params.put("service", String.valueOf(service));
        return rtmService.getRoomInfo(getRequestBody(params));
    }

    public Observable<CommonRes<RoomInfo>> getRoomByOrder(String order_id, boolean service) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("service", String.valueOf(service));
        return rtmService.getRoomByOrder(getRequestBody(params));
    }

    public Observable<CommonRes<JoinRoomResultModel>> joinRoom(String room_id) {
        // joinRoom and room_join send the same one-key body to different service calls with
        // different result types.
        return rtmService.joinRoom(getRequestBody(roomParams(room_id)));
    }

    public Observable<CommonRes<RoomJoin>> room_join(String room_id) {
        return rtmService.room_join(getRequestBody(roomParams(room_id)));
    }

    public Observable<CommonRes<JoinRoomResultModel>> cancelRoom(String room_id) {
        // cancelRoom and roomCancel both send only room_id, but they use different service calls
        // and result types.
        return rtmService.cancelRoom(getRequestBody(roomParams(room_id)));
    }

    public Observable<BasicRes> buyTicket(String room_id) {
        return rtmService.buyTicket(getRequestBody(roomParams(room_id)));
    }

    public Observable<CommonRes<DocConversion>> roomDocConversion(String room_id, String ticket_key, String ticket_id, boolean can_download, String document_id, String file_type) {
        // Starts from a fresh roomParams map and adds the document keys to it.
        Map<String, String> params = roomParams(room_id);
        params.put("ticket_key", ticket_key);
        params.put("ticket_id", ticket_id);
        params.put("can_download", String.valueOf(can_download));
        params.put("document_id", document_id);
        params.put("file_type", file_type);
        return rtmService.roomDocConversion(getRequestBody(params));
    }

    /**
     * Asks the server to convert the document at file_url for the room, and emits the conversion.
     */
    public Observable<DocConversion> work2Change(String room_id, String file_url) {
        Map<String, String> params = roomParams(room_id);
        params.put("file_url", file_url);
        // Uses the same service call as roomDocConversion but sends only room_id and file_url. A
        // null result fails the stream, as in getRtcToken.
        return rtmService.roomDocConversion(getRequestBody(params)).map(CommonRes::getResult);
    }

    public Observable<PageRes<UserLine>> roomUser_list(String room_id, int page, int rows, String keyword) {
        // pageParams returns a new map on each call, so adding room_id here affects no other
        // request.
        Map<String, String> params = pageParams(page, rows, keyword);
        params.put("room_id", room_id);
        return rtmService.roomUser_list(getRequestBody(params));
    }

    public Observable<PageRes<UserLineModel>> roomUserModel_list(String room_id, int page, int rows, String keyword) {
        Map<String, String> params = pageParams(page, rows, keyword);
        params.put("room_id", room_id);
        // Sends the same keys as roomUser_list, but its rows come back as UserLineModel.
        return rtmService.roomUserModel_list(getRequestBody(params));
    }

    public Observable<BasicRes> roomCancel(String room_id) {
        return rtmService.roomCancel(getRequestBody(roomParams(room_id)));
    }

    public Observable<BasicRes> roomStarted(String room_id) {
        return rtmService.roomStarted(getRequestBody(roomParams(room_id)));
    }

    public Observable<BasicRes> roomPaused(String room_id) {
        return rtmService.roomPaused(getRequestBody(roomParams(room_id)));
    }

    public Observable<BasicRes> roomStopped(String room_id) {
        return rtmService.roomStopped(getRequestBody(roomParams(room_id)));
    }

    // ================================================派对===================================================================================
    public Observable<CommonRes<CloudPlayer>> cloudPlayer_Create(String name, String address, String video) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("address", address);
        params.put("video", video);
        return rtmService.cloudPlayer_Create(getRequestBody(params));
    }

    public Observable<BasicRes> cloudPlayer_Delete(String cloud_id) {
        Map<String, String> params = new HashMap<>();
        params.put("cloud_id", cloud_id);
        return rtmService.cloudPlayer_Delete(getRequestBody(params));
    }

    public Observable<CommonRes<Party>> createParty(String room, String info, String poster, String start, String end, String para, int tid) {
        Map<String, String> params = new HashMap<>();
        params.put("room", room);
        params.put("info", info);
        params.put("poster", poster);
        params.put("start", start);
        params.put("end", end);
        params.put("para", para);
        // tid is sent as its decimal text.
        params.put("tid", String.valueOf(tid));
        return rtmService.createParty(getRequestBody(params));
    }

    public Observable<CommonRes<Party>> getPartyInfo(String hash, String oper) {
        Map<String, String> params = new HashMap<>();
        params.put("hash", hash);
        params.put("oper", oper);
        return rtmService.getPartyInfo(getRequestBody(params));
    }

    public Observable<CommonRes<Ticket>> getPartyTicket(String hash, String user, long bid) {
        Map<String, String> params = new HashMap<>();
        params.put("hash", hash);
        params.put("user", user);
        // bid is a long and goes out as text, for example 7 as "7".
        params.put("bid", String.valueOf(bid));
        return rtmService.getPartyTicket(getRequestBody(params));
    }

    public Observable<PageRes<Party>> partiesPublic_list(int page, int rows, String keyword) {
        return rtmService.partiesPublic_list(getRequestBody(pageParams(page, rows, keyword)));
    }

    public Observable<PageRes<Party>> partiesSelf_list(int page, int rows, String keyword) {
        return rtmService.partiesSelf_list(getRequestBody(pageParams(page, rows, keyword)));
    }

    public Observable<PageRes<UserLine>> partiesUsers_list(int page, int rows, String party_id, String keyword) {
        Map<String, String> params = pageParams(page, rows, keyword);
        params.put("party_id", party_id);
        return rtmService.partiesUsers_list(getRequestBody(params));
    }

    public Observable<BasicRes> parties_PreAdded(String hash, long bid) {
        Map<String, String> params = new HashMap<>();
        params.put("hash", hash);
        params.put("bid", String.valueOf(bid));
        // The body holds hash and bid only.
        return rtmService.parties_preadd(getRequestBody(params));
    }

    /**
     * startTime is sent as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public Observable<BasicRes> parties_Restart(String hash, long bid, Date startTime, String remark, int dayCount) {
        Map<String, String> params = new HashMap<>();
        params.put("hash", hash);
        params.put("bid", String.valueOf(bid));
        // A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
        // HH is the 24-hour clock, so half past three in the afternoon becomes 15:30:00.
        params.put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startTime));
        params.put("remark", remark);
        params.put("day_count", String.valueOf(dayCount));
        // day_count is sent as text, for example 3 as "3".
        return rtmService.parties_Restart(getRequestBody(params));
    }

    public Observable<BasicRes> parties_Update(String hash, String room, String remark, String poster) {
        Map<String, String> params = new HashMap<>();
        params.put("hash", hash);
        params.put("room", room);
        params.put("remark", remark);
        params.put("poster", poster);
        return rtmService.parties_Update(getRequestBody(params));
    }

    public Observable<BasicRes> parties_Enter(String party, String user) {
        // partyParams sends the arguments under the keys party_id and user_id, and the enter,
        // exit, scene and pay calls below all share that body.
        return rtmService.parties_Enter(getRequestBody(partyParams(party, user)));
    }

    public Observable<BasicRes> parties_Exit(String party, String user) {
        return rtmService.parties_Exit(getRequestBody(partyParams(party, user)));
    }

    public Observable<BasicRes> parties_ScenePayEnter(String party, String user) {
        return rtmService.parties_ScenePayEnter(getRequestBody(partyParams(party, user)));
    }

    public Observable<BasicRes> parties_SceneExit(String party, String user) {
        return rtmService.parties_SceneExit(getRequestBody(partyParams(party, user)));
    }

    public Observable<BasicRes> parties_MinPayStart(String party, String user) {
        return rtmService.parties_MinPayStart(getRequestBody(partyParams(party, user)));
    }

    public Observable<BasicRes> parties_MinPayEnd(String party, String user) {
        return rtmService.parties_MinPayEnd(getRequestBody(partyParams(party, user)));
    }

    // page and rows go out as text, like the paged calls of WebClient; a null keyword is left out
    private Map<String, String> pageParams(int page, int rows, String keyword) {
        // Returns a new map each time, so callers can add their own keys without affecting other
        // requests.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        params.put("keyword", keyword);
        return params;
    }

    private Map<String, String> roomParams(String room_id) {
        // A fresh single-key map that callers such as roomDocConversion extend with their own
        // keys.
        Map<String, String> params = new HashMap<>();
        params.put("room_id", room_id);
        return params;
    }

    private Map<String, String> partyParams(String party, String user) {
        // The key names differ from the argument names: party becomes party_id and user becomes
        // user_id.
        Map<String, String> params = new HashMap<>();
        params.put("party_id", party);
        params.put("user_id", user);
        return params;
    }
}
