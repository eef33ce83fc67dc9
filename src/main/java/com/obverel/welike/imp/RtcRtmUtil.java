/*
 * Implements the room client contract on top of the application's RTM client and RTC engine, the
 * local chat database, and the storage, auth and room REST clients. A room screen's event listener
 * is wrapped in an RtmClientImpl and registered with the application; removing it unregisters the
 * wrapper and drops it. Chat sends write to the local database before the RTM send and fire a push
 * notification when the send succeeds. Most Observable-returning methods run on the io scheduler
 * and deliver on the main thread. The emitter-based methods push results, or wrapped errors, into
 * the caller's emitter and subscribe with an EmptyObserver.
 */
package com.obverel.welike.imp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonix.third.party.bo.CloudStorageFile;
import com.solvonix.third.party.bo.FileConvertStep;
import com.solvonix.third.party.impl.RoomRtcIEventListener;
import com.solvonix.third.party.impl.RtcRtmClientImpl;
import com.solvonix.third.party.impl.UserListCallBack;
import com.solvonix.third.party.model.ChangeUserIdModel;
import com.solvonix.third.party.model.UserLineModel;
import com.solvonix.third.party.utils.HttpHelper;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.api.PushData;
import com.obverel.welike.api.RoomData;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.UserProfileRes;
import com.obverel.welike.chats.utils.RtmUtils;
import com.obverel.welike.db.ChatMessageBuild;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.db.dbmodel.ChatUser;
import com.obverel.welike.model.storage.MyStorageFileListModel;
import com.obverel.welike.rooms.UserChangeBO;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.uploader.UpLoaderData;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.FileUtils;
import com.obverel.welike.utils.QiNiuManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class RtcRtmUtil implements RtcRtmClientImpl {
    /**
     * The single wrapper currently registered with the application, or null when none is.
     */
    private RtmClientImpl rtmClient;
    /**
     * Starts empty and is replaced by each emission of roomAllUser with the latest member list.
     */
    public List<UserLineModel> persons = new ArrayList<>();

    @Override
    public RtmClient getRtmClient() {
        return MyApplication.getInstance().rtmClient();
    }

    @Override
    public RtcEngine getRtcEngine() {
        return MyApplication.getInstance().rtcEngine();
    }

    @Override
    public void requestIEventListener(RoomRtcIEventListener eventListener) {
        // The wrapper is created when none is held. A later call before removal re-registers
        // the wrapper, which still holds the first listener.
        if (rtmClient == null) {
            this.rtmClient = new RtmClientImpl(eventListener);
        }
        MyApplication.getInstance().registerEventListener(rtmClient);
    }

    @Override
    public void removeIEventListener(RoomRtcIEventListener eventListener) {
        // Removes the wrapper from requestIEventListener whatever listener is passed. rtmClient
        // is cleared, so a later request wraps its own listener.
        MyApplication.getInstance().getEngineEventListener().removeEventListener(this.rtmClient);
        this.rtmClient = null;
    }

    @Override
    public Observable<String> getAllMessageRecord(String chatUserId) {
        // Loads every stored message for chatUserId and serialises the whole list as one JSON
        // array string on the io scheduler, so the caller gets one string per database emission.
        return DBManager.getInstance()
                .getDBUtil()
                .getUserAllMessage(chatUserId)
                .map(chatMessages -> {
                            return new Gson().toJson(chatMessages);
                        }
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public void saveRoomChat(String chatMessage) {
        // Gson fills ChatMessage by field name: unknown JSON fields are ignored and missing ones
        // keep their default values.
        ChatMessage message = new Gson().fromJson(chatMessage, ChatMessage.class);
        DBManager.getInstance().getDBUtil().save(message);
    }

    @Override
    public Observable<List<CloudStorageFile>> getCloudStorage() {
        // Fetches the upload listing, maps each entry to a CloudStorageFile and collects them back
        // into one list, so each listing emission yields one list and an empty listing yields an
        // empty list. No scheduler is set here, so threading follows myUploadFile.
        return StorageClient
                .getInstance()
                .myUploadFile()
                .flatMap((Function<List<MyStorageFileListModel>, Observable<List<CloudStorageFile>>>) myStorageFileListModels ->
                        Observable
                                .fromIterable(myStorageFileListModels)
                                .map((Function<MyStorageFileListModel, CloudStorageFile>)
                                        myStorageFileListModel -> appFile2ModeFile(myStorageFileListModel)).toList().toObservable());

    }

    private CloudStorageFile appFile2ModeFile(MyStorageFileListModel myStorageFileListModel) {
        CloudStorageFile storageFile = new CloudStorageFile();
        // Files from storage start at no conversion step; the other fields are copied one for one.
        storageFile.setConvertStep(FileConvertStep.None);
        storageFile.setCreateAt(myStorageFileListModel.getFile_time());
        storageFile.setFileName(myStorageFileListModel.getFile_name());
        storageFile.setNote(myStorageFileListModel.getFile_memo());
        storageFile.setFileSize(myStorageFileListModel.getFile_size());
        storageFile.setFileURL(myStorageFileListModel.getFile_url());
        storageFile.setFileUUID(UUID.randomUUID().toString());
        storageFile.setFileUUID(myStorageFileListModel.getFile_uuid());
        return storageFile;
    }

    /**
     * @param message
     * @param chatAccount
     *            接受聊天用户id
     */
    @Override
    public void sendMessage(String message, String chatAccount) {
        // The RTM message carries the raw message string; the database copy below uses the same
        // text.
        RtmMessage rtmMessage = MyApplication.getInstance().rtmClient().createMessage();
        rtmMessage.setText(message);

        long chatTime = System.currentTimeMillis();
        String messageType = "text";
        // chatAccount is both the receiver and the chat partner id. It must parse as a long
        // further down; otherwise Long.valueOf throws after the local save and before the RTM
        // send.
        ChatMessage chatMessage = new ChatMessageBuild()
                .setMessageTyep(messageType)
                .setFromUserId(MyApplication.getInstance().getUserId_2())
                .setAcceptUserId(chatAccount)
                .setChatTime(chatTime)
                .setChatContent(message)
                .setChatUserId(chatAccount)
                .chatMessageBuilder();
        // The local copy is saved before sending. A failed send keeps it, sends no push and shows
        // a toast.
        DBManager.getInstance().getDBUtil().save(chatMessage);

        //更新聊天用户信息
        AuthClient.getInstance()
                .getUserProfile(Long.valueOf(chatAccount))
                .doOnNext(new Consumer<UserProfileRes>() {
                    @Override
                    public void accept(UserProfileRes userProfileRes) throws Throwable {
                        // Chat list row for the partner: the last content is the description
                        // RtmUtils gives for a text message, and the icon and name come from the
                        // fetched profile. Reusing chatTime keeps the row's time equal to the
                        // saved message's time.
                        ChatUser chatUser = new ChatMessageBuild()
                                .setMessageTyep(messageType)
                                .setChatUserId(chatAccount)
                                .setChatTime(chatTime)
                                .setOwnId(MyApplication.getInstance().getUserId_2())
                                .setChatLastContent(RtmUtils.messageType2des(messageType, message))
                                .setChatUserIcon(userProfileRes.getUserProfile().headphoto)
                                .setChatUserName(userProfileRes.getUserProfile().nickname)
                                .chatUserBuilder();
                        DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);
                    }
                })
                .subscribe(new EmptyObserver<>());

        SendMessageOptions options = MyApplication.getInstance().config().getSendMessageOptions();
        // Offline messaging lets the RTM service hold the message for a peer who is not online,
        // instead of failing the send.
        options.enableOfflineMessaging = true;

        MyApplication.getInstance().rtmClient().sendMessageToPeer(chatAccount, rtmMessage, options, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                //发送推送
                String title = MyApplication.getInstance().getString(R.string.push_msg_title);
                // The push body is the resource format filled with the sender's nickname as its
                // only argument.
                String content = String.format(MyApplication.getInstance().getString(R.string.push_msg_content),
                        MyApplication.getInstance().getUserAuth().getNickname());
                PushData.pushMessage(chatAccount, title, content);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                AppUtil.showToast(MyApplication.getInstance(), R.string.send_msg_failed);
            }
        });
    }


    @Override
    public Observable<UserLineModel> getUser(String chatUserId) {
        // The profile is converted through a JSON round trip, so only fields whose names match
        // UserLineModel carry over.
        return AuthClient.getInstance()
                .getUserProfile(Long.valueOf(chatUserId))
                .map((Function<UserProfileRes, String>) userProfileRes -> {
                    return new Gson().toJson(userProfileRes.getUserProfile());
                }).map((Function<String, UserLineModel>) s -> {
                    return new Gson().fromJson(s, UserLineModel.class);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<UserLineModel>> roomAllUser(String roomId) {
        // Requests page 1 with up to 1000 rows, so a room with more members returns only the first
        // 1000.
        Observable observable = com.obverel.welike.api.client.RtmClient.getInstance().roomUserModel_list(roomId, 1, 1000, "");
        System.out.println("getAllUser():" + observable.toString());
        return observable
                .map((Function<PageRes<UserLineModel>, List<UserLineModel>>) userLineModelPageRes -> {
                    return userLineModelPageRes.getRows();
                }).map(new Function<List<UserLineModel>, String>() {
                    @Override
                    public String apply(List<UserLineModel> userLineModels) throws Throwable {
                        return new Gson().toJson(userLineModels);
                    }
                }).map(new Function<String, List<UserLineModel>>() {
                    @Override
                    public List<UserLineModel> apply(String s) throws Throwable {
                        // The TypeToken keeps the element type, so Gson builds UserLineModel
                        // objects and not maps; the parsed list also replaces persons.
                        Type objectType = new TypeToken<List<UserLineModel>>() {
                        }.getType();
                        return persons = new Gson().fromJson(s, objectType);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void getRoomAllUser(String roomId, UserListCallBack userListCallBack) {
        // Callback form of the member list: the same first page of up to 1000 rows, but persons is
        // not updated, and success, fail and throwable each pass straight to userListCallBack.
        RoomData.roomUserModel_list(roomId,
                1,
                1000,
                null, new RoomData.UserModelCallBack() {
                    @Override
                    public void onSuccess(List<UserLineModel> users, int count) {
                        userListCallBack.onSuccess(users, count);
                    }

                    @Override
                    public void onFail(String message) {
                        System.out.println("roomAllUser onFail" + message );
                        userListCallBack.onFail(message);
                    }

                    @Override
                    public void onThrowable(String ex) {
                        System.out.println("roomAllUser ex" + ex );
                        userListCallBack.onThrowable(ex.toString());
                    }
                });

    }

    @Override
    public Observable<ChangeUserIdModel> userId2Uid(String userId, String roomId
            , String appId){
        Gson gson = new Gson();
        // Runs on subscription on the io scheduler. The request body is the JSON of a UserChangeBO
        // built from roomId and userId, and HttpHelper is given the emitter, whose string reaches
        // the map below and is parsed as ChangeUserIdModel.
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            UserChangeBO changeBO = new UserChangeBO();
            changeBO.setAppid("YOUR_AGORA_APP_ID");
            changeBO.setSid(roomId);
            changeBO.setString_uid(userId);
            changeBO.setOpid(10);
            HttpHelper.sendJsonPost(gson.toJson(changeBO), "", emitter);
        })
                .map((Function<String, ChangeUserIdModel>) s -> {
                    ChangeUserIdModel model =  gson.fromJson(s, ChangeUserIdModel.class);
                    return model;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void work2File(String doc, String ext, Emitter<String> fileNameEmitter) {
        // Starts a document conversion: the conversion uuid goes to fileNameEmitter, and any
        // failure becomes a TimeoutException whose message is a fixed prefix plus the cause's
        // message.
        com.obverel.welike.api.client.RtmClient.getInstance()
                .work2Change(doc, ext)
                .doOnNext(docConversion -> fileNameEmitter.onNext(docConversion.uuid))
                .doOnError(throwable -> fileNameEmitter.onError(new TimeoutException("转换文档失败" + throwable.getMessage())))
                .subscribe(new EmptyObserver<>());
    }

    @Override
    public void getWorkToken(String taskId, Emitter<String> emitter) {
        // Same pattern as work2File for a task token: the token string goes to the emitter, and
        // failures are wrapped in a TimeoutException.
        com.obverel.welike.api.client.RtmClient.getInstance()
                .getTaskToken(taskId)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        emitter.onNext(s);
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        emitter.onError(new TimeoutException("获取token" + throwable.getMessage()));
                    }
                })
                .subscribe(new EmptyObserver<>());
    }

    @Override
    public void delectRoom(String roomId) {
        // Fire and forget: the caller gets no result or error back.
        com.obverel.welike.api.client.RtmClient.getInstance()
                .cancelRoom(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<>());
    }
    //发送邀请会议给用户
    @Override
    public void toInvitation(String roomId, List<String> chats) {
        // One message text, with roomId filled in, serves every invitee.
        String finalContent = MyApplication.getAppContext().getString(R.string.text_send_metting, roomId);

        // For each account, a meeting message is saved, then the profile is fetched and a
        // chat-user row is saved on the io scheduler. After that, on the main thread, the RTM text
        // is sent, a push follows on success, and the send broadcast is refreshed. An empty list
        // does nothing. A failed profile fetch or a non-numeric account ends the stream, so later
        // accounts get no invitation. flatMap follows profile replies, so sends may not keep list
        // order.
        Observable.fromIterable(chats)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String account) throws Throwable {
                        // The stored message's content is the bare roomId, while the peer receives
                        // finalContent over RTM.
                        ChatMessage chatMessage = new ChatMessageBuild()
                                .setMessageTyep("meeting")
                                .setFromUserId(MyApplication.getInstance().getUserId_2())
                                .setAcceptUserId(account)
                                .setChatTime(System.currentTimeMillis())
                                .setChatContent(roomId)
                                .setChatUserId(account)
                                .chatMessageBuilder();
                        DBManager.getInstance().getDBUtil().save(chatMessage);
                    }
                })
                .flatMap((Function<String, Observable<ChatUser>>) account -> {//查询用户信息
                    return AuthClient.getInstance().
                            getUserProfile(Long.valueOf(account))
                            .map((Function<UserProfileRes, ChatUser>) userProfileRes -> new ChatMessageBuild()
                                    .setMessageTyep("meeting")
                                    .setChatUserId(account)
                                    .setChatTime(System.currentTimeMillis())
                                    .setOwnId(MyApplication.getInstance().getUserId_2())
                                    .setChatLastContent(RtmUtils.messageType2des("meeting", roomId))
                                    .setChatUserIcon(userProfileRes.getUserProfile().headphoto)
                                    .setChatUserName(userProfileRes.getUserProfile().nickname)
                                    .chatUserBuilder());
                }).doOnNext(new Consumer<ChatUser>() {
                               @Override
                               public void accept(ChatUser chatUser) throws Throwable {
                                   DBManager.getInstance().getChatUserDBUtil().saveUser(chatUser);
                               }
                           }
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ChatUser>() {
                    @Override
                    public void accept(ChatUser chatUser) throws Throwable {
                        RtmMessage rtmMessage = MyApplication.getInstance().rtmClient().createMessage();
                        rtmMessage.setText(finalContent);

                        SendMessageOptions options = MyApplication.getInstance().config().getSendMessageOptions();
                        options.enableOfflineMessaging = true;

                        // Addressed to chatUserId, which holds the account from chats; unlike
                        // sendMessage, a failed send is ignored here.
                        MyApplication.getInstance().rtmClient().sendMessageToPeer(chatUser.chatUserId, rtmMessage, options, new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                //发送推送
                                String title = MyApplication.getInstance().getString(R.string.push_msg_title);
                                String content = String.format(MyApplication.getInstance().getString(R.string.push_msg_content),
                                        MyApplication.getInstance().getUserAuth().getNickname());
                                PushData.pushMessage(chatUser.chatUserId, title, content);
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                            }
                        });
                    }
                }).doOnNext((Consumer<ChatUser>) chatUser -> {
            // Runs once per invitee right after sendMessageToPeer returns, not after its result
            // arrives.
            MyApplication.getInstance().getEngineEventListener().refreshSendBroadcast(true);
        }).subscribe(new EmptyObserver<>());

    }

    /**
     * The outcome is logged and reaches the uploader's caller through the emitter.
     */
    public void saveFileInfo(String url, String name, String type, long size, String keys, Emitter<String> imageEmitter) {
        UpLoaderData.saveFileInfo(url, name, type, size, keys, new UpLoaderData.SaveFileInfoCallBack() {
            @Override
            public void onSuccess(String code) {
                System.out.println("saveFileInfo onSuccess:" + code);
                // On success the emitter gets a fixed string, not the server code; both failure
                // paths wrap their message in a plain Throwable.
                imageEmitter.onNext("sucess");
            }

            @Override
            public void onFail(String onFail) {
                System.out.println("saveFileInfo onFail:" + onFail);
                imageEmitter.onError(new Throwable(onFail));
            }

            @Override
            public void onThrowable(String ex) {
                System.out.println("saveFileInfo onThrowable:" + ex);
                imageEmitter.onError(new Throwable(ex));
            }
        });
    }

    /**
     * 上传文件
     * @param path
     * @param type 1 视频, 2 音频, 3 图片, 其他按扩展名
     * @param imageEmitter
     */
    @Override
    public void uploadFile(String path, int type, Emitter<String> imageEmitter) {
        // Flow: fetch an upload token, upload the file with it, then record the file through
        // saveFileInfo. A failed token request reaches the emitter as is, and nothing is emitted
        // until the record is saved or a step fails.
        File file = new File(path);
        StorageClient
                .getInstance()
                .getUplodaToken()
                .doOnNext(uplodaTokenRes -> QiNiuManager
                        .uploadFile(file, uplodaTokenRes.result, new QiNiuManager.QiNiuUpkloadFile() {
                            @Override
                            public void complete(String url, String keys) {
                                // The size recorded is file.length() at this moment, which is 0 if
                                // the path no longer exists.
                                System.out.println("uploadFile complete:" + url + ",keys:" + keys);
                                // Type 1 becomes "video", 2 "audio", 3 "image". Any other value
                                // uses the file extension.
                                // Success is emitted only once the file record is saved.
                                saveFileInfo(url, file.getName(), type == 1 ? "video" :
                                        type == 2 ? "audio" : type == 3 ? "image" :
                                                FileUtils.getExtensionName(file.getName()), file.length(), keys, imageEmitter);
                            }

                            @Override
                            public void fail(String key) {
                                System.out.println("uploadFile onFail:" + key);
                                // On upload failure the key becomes the error message and no file
                                // record is saved.
                                imageEmitter.onError(new Throwable(key));
                            }

                            @Override
                            public void progress(String key, double percent) {

                            }
                        }))
                .doOnError(throwable -> imageEmitter.onError(throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<>());

    }

    /**
     * 獲取對應頻道號的token
     * @param roomId
     * @param uid
     * @return
     */
    @Override
    public Observable<String> getRtcToken(String roomId, String uid) {
        // Token for the roomId and uid pair, fetched on the io scheduler and delivered on the main
        // thread.
        return com.obverel.welike.api.client.RtmClient.getInstance()
                .getRtcToken(roomId, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
