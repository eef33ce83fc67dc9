/*
 * Wraps room requests made through the RtmClient singleton so that UI code gets plain callbacks
 * instead of reactive streams. Each static method takes the request's arguments plus a callback
 * and runs the client call on the RxJava io scheduler. It then delivers the outcome on the Android
 * main thread. A response whose status is true goes to onSuccess with its payload, a false status
 * goes to onFail with the server message, and an error signalled by the stream goes to onThrowable
 * as the throwable's toString text. The callback interfaces differ only in their success
 * signature, which matches the single-object, paged-list or message-only response each call
 * returns.
 */
package com.obverel.welike.api;

import com.solvonix.third.party.model.UserLineModel;
import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.UserLine;
import com.obverel.welike.model.clubs.DocConversion;
import com.obverel.welike.model.clubs.Room;
import com.obverel.welike.model.clubs.RoomInfo;
import com.obverel.welike.model.clubs.RoomJoin;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class RoomData {

    /**
     * Receives the outcome of both room_private and room_public: the created Room with the server
     * message, the message alone when status is false, or the error text when the stream fails.
     * Every branch is invoked after observeOn(mainThread), so implementations run on the main
     * thread.
     */
    public interface CreateCallBack {
        void onSuccess(Room obj, String message);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Creates a private room tied to subject_id; userId, name, cover and intro are forwarded to
     * RtmClient unchanged, with no local checks. The Disposable returned by subscribe is not kept
     * or returned to the caller.
     */
    public static void room_private(String userId, long subject_id, String name, String cover, String intro, CreateCallBack createCallBack) {
        // observeOn must sit before subscribe so that both consumers run on the main thread;
        // subscribeOn moves the client call itself onto the io pool, off the caller's thread.
        RtmClient.getInstance().room_private(userId, subject_id, name, cover, intro)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonRes<Room>>() {
                    @Override
                    public void accept(CommonRes<Room> res) throws Exception {
                        // getStatus alone picks the branch, and the result is handed on as it is,
                        // so a true status with a null result reaches onSuccess as null instead of
                        // being treated as a failure.
                        if (res.getStatus()) {
                            createCallBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
                            createCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // For a Throwable that does not override toString, the text is the class
                        // name followed by ": " and the message, or just the class name when the
                        // message is null; the stack trace is not passed on.
                        createCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Creates a public room; can_text, can_mic, can_cam, multi and code are sent exactly as given,
     * and the outcome uses the same CreateCallBack contract as room_private.
     */
    public static void room_public(String userId, String name, String cover, String intro, boolean can_text, boolean can_mic, boolean can_cam, boolean multi, String code, CreateCallBack createCallBack) {
        RtmClient.getInstance().room_public(userId, name, cover, intro, can_text, can_mic, can_cam, multi, code)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonRes<Room>>() {
                    @Override
                    public void accept(CommonRes<Room> res) throws Exception {
                        if (res.getStatus()) {
                            createCallBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
                            createCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        createCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * Outcome of room_join; on success it carries a RoomJoin rather than a Room, so joining and
     * creating need separate callback types.
     */
    public interface JoinCallBack {
        void onSuccess(RoomJoin obj, String message);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Joins the room with the given id; only room_id is sent, and the returned RoomJoin and
     * message go to onSuccess when status is true.
     */
    public static void room_join(String room_id, JoinCallBack callBack) {
        RtmClient.getInstance().room_join(room_id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonRes<RoomJoin>>() {
                    @Override
                    public void accept(CommonRes<RoomJoin> res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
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

    /**
     * Shared by both room list calls. onSuccess gets the page rows and the total reported by
     * getTotal instead of a message; the two are passed separately, so callers should not assume
     * total equals rows.size().
     */
    public interface RoomCallBack {
        void onSuccess(List<Room>rows, int total);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Fetches one page of private rooms filtered by keyword. pageNum and pageSize are forwarded
     * without a range check, so whether pages start at 0 or 1 is not decided in this code.
     */
    public static void roomPrivate_list(int pageNum, int pageSize, String keyword, RoomCallBack callBack) {
        RtmClient.getInstance().roomPrivate_list(pageNum,pageSize,keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<Room>>() {
                    @Override
                    public void accept(PageRes<Room> res) throws Exception {
                        // On a false status only the message is reported; any rows or total in
                        // that response are dropped.
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getRows(), res.getTotal());
                        } else {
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

    /**
     * Same flow as roomPrivate_list but against the public room listing; because both use
     * RoomCallBack, one callback implementation can receive either list.
     */
    public static void roomPublic_list(int pageNum, int pageSize, String keyword, RoomCallBack callBack) {
        RtmClient.getInstance().roomPublic_list(pageNum,pageSize,keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<Room>>() {
                    @Override
                    public void accept(PageRes<Room> res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getRows(), res.getTotal());
                        } else {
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

    /**
     * Paged member list made of UserLine entries from this app's own model package, with the
     * server's total alongside.
     */
    public interface UserCallBack {
        void onSuccess(List<UserLine>rows, int total);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Lists users in roomId page by page, optionally narrowed by keyword, and delivers the rows
     * and total unchanged.
     */
    public static void roomUser_list(String roomId, int pageNum, int pageSize, String keyword, UserCallBack callBack) {
        RtmClient.getInstance().roomUser_list(roomId, pageNum, pageSize,keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<UserLine>>() {
                    @Override
                    public void accept(PageRes<UserLine> res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getRows(), res.getTotal());
                        } else {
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

    /**
     * Same shape as UserCallBack but with UserLineModel rows from the imported third-party model
     * package, so the two member-list callbacks are not interchangeable.
     */
    public interface UserModelCallBack {
        void onSuccess(List<UserLineModel>rows, int total);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Takes the same arguments as roomUser_list but calls roomUserModel_list, which yields
     * UserLineModel rows instead of UserLine.
     */
    public static void roomUserModel_list(String roomId, int pageNum, int pageSize, String keyword, UserModelCallBack callBack) {
        RtmClient.getInstance().roomUserModel_list(roomId, pageNum, pageSize,keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<UserLineModel>>() {
                    @Override
                    public void accept(PageRes<UserLineModel> res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getRows(), res.getTotal());
                        } else {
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

    /**
     * Shared by getRoomByOrder and getRoomInfo, so a RoomInfo consumer does not need to know which
     * key was used for the lookup.
     */
    public interface RoomInfoCallBack {
        void onSuccess(RoomInfo obj, String message);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Looks up the room linked to orderId; the service flag is forwarded to the client as it is.
     */
    public static void getRoomByOrder(String orderId, boolean service, RoomInfoCallBack callBack) {
        RtmClient.getInstance().getRoomByOrder(orderId,service)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonRes<RoomInfo>>() {
                    @Override
                    public void accept(CommonRes<RoomInfo> res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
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

    /**
     * Same response handling as getRoomByOrder, but the lookup key is the room id.
     */
    public  static void getRoomInfo(String roomId, boolean service, RoomInfoCallBack callBack) {
        RtmClient.getInstance().getRoomInfo(roomId,service)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonRes<RoomInfo>>() {
                    @Override
                    public void accept(CommonRes<RoomInfo> res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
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

    /**
     * Used by calls whose response carries no payload, only a status and a message; both onSuccess
     * and onFail receive the server message. ServData declares its own BasicCallBack with the same
     * methods, but the two are distinct types, and an implementation of one cannot be passed where
     * the other is expected.
     */
    public interface BasicCallBack {
        void onSuccess(String message);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Buys a ticket for roomId; a false status arrives in onFail with the server's message.
     */
    public static void buyTicket(String roomId, BasicCallBack callBack) {
        RtmClient.getInstance().buyTicket(roomId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        // BasicRes has no result, so success is signalled by the status alone.
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
                        } else {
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
    /**
     * Cancels the room; like the start, pause and stop calls below, it sends only the room id and
     * relies on the status for the outcome.
     */
    public static void roomCancel(String roomId, BasicCallBack callBack) {
        RtmClient.getInstance().roomCancel(roomId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
                        } else {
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

    /**
     * Reports the room as started through roomStarted, with the same message-only handling.
     */
    public static void roomStarted(String roomId, BasicCallBack callBack) {
        RtmClient.getInstance().roomStarted(roomId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
                        } else {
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

    /**
     * Reports the room as paused through roomPaused, with the same message-only handling.
     */
    public static void roomPaused(String roomId, BasicCallBack callBack) {
        RtmClient.getInstance().roomPaused(roomId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
                        } else {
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

    /**
     * Reports the room as stopped; RoomData.BasicCallBack here names the same type as the
     * unqualified BasicCallBack used by the neighbouring methods.
     */
    public static void roomStopped(String roomId, RoomData.BasicCallBack callBack) {
        RtmClient.getInstance().roomStopped(roomId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
                        } else {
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


    /**
     * Outcome of a document conversion request, carrying the DocConversion result and message on
     * success.
     */
    public interface ConversionCallBack {
        void onSuccess(DocConversion obj, String message);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Requests conversion of documentId in roomId and sends ticketKey, ticketId, can_download and
     * fileType with it. None of these are checked here, so blank or null values reach RtmClient
     * unchanged.
     */
    public static void roomDocConversion(String roomId, String ticketKey, String ticketId, boolean can_download, String documentId, String fileType, ConversionCallBack callBack) {
        RtmClient.getInstance().roomDocConversion(roomId, ticketKey, ticketId, can_download,documentId,fileType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonRes<DocConversion>>() {
                    @Override
                    public void accept(CommonRes<DocConversion> res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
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
