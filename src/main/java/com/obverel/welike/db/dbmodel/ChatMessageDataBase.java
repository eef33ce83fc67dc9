package com.obverel.welike.db.dbmodel;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Version 6 with no exported schema, as ChatMessageDataBase_Impl creates it. Changing any entity's
 * columns requires a version bump and a migration.
 */
@Database(entities = {ChatUser.class,ChatMessage.class,UserModel.class},version = 6,exportSchema = false)
public abstract class ChatMessageDataBase extends RoomDatabase {

    public abstract ChatUserDAO getChatUserDAO();

    public abstract UserDAO getUserDAO();

    public abstract ChatMessageDAO getChatMessageDAO();
}
