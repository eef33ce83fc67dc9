/*
 * Service-provider contract that bundles the RTC engine, the RTM messaging client and backend room
 * operations such as users, chat, invitations, tokens, cloud files and uploads. RtcApiImpl gets an
 * implementation through ServiceLoader, takes its engine, and attaches or detaches a
 * RoomRtcIEventListener with the request and remove methods. Results come back in three styles: a
 * returned Observable, a UserListCallBack, or a caller-supplied Emitter.
 */
package com.solvonix.third.party.impl;

import com.solvonix.third.party.bo.CloudStorageFile;
import com.solvonix.third.party.model.ChangeUserIdModel;
import com.solvonix.third.party.model.UserLineModel;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmClient;
import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public interface RtcRtmClientImpl {

    RtmClient getRtmClient();

    RtcEngine getRtcEngine();

    void sendMessage(String peerId, String msg);

    Observable<UserLineModel> getUser(String userId);

    void saveRoomChat(String roomUuid);

    void getRoomAllUser(String uuid, UserListCallBack userList);

    void toInvitation(String roomUuid, List<String> userList);

    void requestIEventListener(RoomRtcIEventListener roomIEventListener);

    void removeIEventListener(RoomRtcIEventListener roomIEventListener);

    Observable<String> getRtcToken(String channelName, String uid);

    Observable<List<UserLineModel>> roomAllUser(String roomUuid);

    Observable<String> getAllMessageRecord(String roomId);

    Observable<ChangeUserIdModel> userId2Uid(String userId, String userIds, String uids);

    void delectRoom(String roomUuid);

    Observable<List<CloudStorageFile>> getCloudStorage();

    /**
     * The Emitter-based calls return nothing; their outcome is pushed into the emitter passed in.
     */
    void getWorkToken(String workUuid, Emitter<String> emitter);

    void uploadFile(String file, int cardType, Emitter<String> emitter);

    void work2File(String token, String text, Emitter<String> emitter);
}
