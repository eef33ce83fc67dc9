package com.obverel.welike.db;

import android.text.TextUtils;

import androidx.room.Room;

import com.obverel.welike.MyApplication;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.db.dbmodel.ChatMessageDAO;
import com.obverel.welike.db.dbmodel.ChatMessageDataBase;
import com.obverel.welike.db.dbmodel.ChatUser;
import com.obverel.welike.db.dbmodel.ChatUserDAO;
import com.obverel.welike.db.dbmodel.DBDataInterface;
import com.obverel.welike.db.dbmodel.UserDAO;
import com.obverel.welike.db.dbmodel.UserModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * Single shared access to the local chat database: the messages, the chat list (one row per
 * peer or group) and the cache of peers' profiles. Writes run on the calling thread, which may
 * be the main thread; reads come back as Observables that callers subscribe on io.
 */
public class DBManager {

    private static final String DB_NAME = "chat_message.db";

    private static volatile DBManager instance;

    private final ChatMessageDataBase mDataBase;
    private final MessageDBUtil mDBUtil;
    private final ChatUserDBUtil mChatUserDBUtil;
    private final UserCache mUserCache;

    private DBManager() {
        mDataBase = Room.databaseBuilder(MyApplication.getAppContext(), ChatMessageDataBase.class, DB_NAME)
                .allowMainThreadQueries()
                .build();
        mDBUtil = new MessageDBUtil(mDataBase.getChatMessageDAO());
        mChatUserDBUtil = new ChatUserDBUtil(mDataBase.getChatUserDAO());
        mUserCache = new UserCache(mDataBase.getUserDAO());
    }

    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    public DBDataInterface getDBUtil() {
        return mDBUtil;
    }

    public ChatUserDBUtil getChatUserDBUtil() {
        return mChatUserDBUtil;
    }

    public UserCache getUserChache() {
        return mUserCache;
    }

    /**
     * Chat messages, read per chat (peer id or group id).
     */
    public static class MessageDBUtil implements DBDataInterface {
        private final ChatMessageDAO dao;

        MessageDBUtil(ChatMessageDAO dao) {
            this.dao = dao;
        }

        @Override
        public Observable<List<ChatMessage>> getAllMessage() {
            return Observable.fromCallable(() -> dao.getAllMessage());
        }

        @Override
        public Observable<List<ChatMessage>> getUserAllMessage(String id) {
            return Observable.fromCallable(() -> dao.getUserMessage(id));
        }

        /**
         * The messages of one chat whose media id is messageKey.
         */
        @Override
        public Observable<ChatMessage> getUserMessage(String userId, String messageKey) {
            return getUserAllMessage(userId)
                    .flatMapIterable(list -> list)
                    .filter(message -> TextUtils.equals(message.mediaId, messageKey));
        }

        @Override
        public void save(ChatMessage chatModel) {
            dao.insertMessage(chatModel);
        }
    }

    /**
     * The chat list: one row per peer or group, replaced by the latest message's row.
     */
    public static class ChatUserDBUtil {
        private final ChatUserDAO dao;

        ChatUserDBUtil(ChatUserDAO dao) {
            this.dao = dao;
        }

        /**
         * Every chat-list row, the latest first.
         */
        public Observable<List<ChatUser>> getAllUser() {
            return Observable.fromCallable(() -> dao.getAllMessage());
        }

        public void saveUser(ChatUser chatUser) {
            List<ChatUser> olds = dao.getUserMessage(chatUser.chatUserId);
            if (olds.isEmpty()) {
                dao.insertUser(chatUser);
            } else {
                chatUser.id = olds.get(0).id;
                dao.updateUser(chatUser);
            }
        }
    }

    /**
     * Peers' profiles, one row per user id.
     */
    public static class UserCache {
        private final UserDAO dao;

        UserCache(UserDAO dao) {
            this.dao = dao;
        }

        public Observable<List<UserModel>> getUser(String userId) {
            return Observable.fromCallable(() -> dao.getUserModel(userId));
        }

        public void saveUser(UserModel userModel) {
            List<UserModel> olds = dao.getUserModel(userModel.user_id);
            if (!olds.isEmpty()) {
                userModel.id = olds.get(0).id;
            }
            dao.insertUserModel(userModel);
        }

        public void delectCache(String userId) {
            for (UserModel userModel : dao.getUserModel(userId)) {
                dao.delectUser(userModel);
            }
        }
    }
}
