/*
 * Defines the SQLite schema for three tables (chat_message_name, chatUser_table, user_table) and
 * opens it through a RoomOpenHelper whose delegate creates, drops, validates and announces those
 * tables at schema version 6. createOpenHelper hands that delegate to the SupportSQLiteOpenHelper
 * factory in the configuration. createInvalidationTracker names the same three tables, so
 * observers are told when they change. Each DAO getter creates its implementation once and passes
 * this database into it. clearAllTables empties all three tables in one transaction and then
 * compacts the file.
 */
package com.obverel.welike.db.dbmodel;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Overrides the hooks RoomDatabase calls while it sets itself up (createOpenHelper,
 * createInvalidationTracker) and the abstract DAO getters declared by ChatMessageDataBase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatMessageDataBase_Impl extends ChatMessageDataBase {
  // Cached DAO instances. They are volatile so that the unlocked null check in each getter sees an
  // object fully published by another thread.
  private volatile ChatMessageDAO _chatMessageDAO;

  private volatile ChatUserDAO _chatUserDAO;

  private volatile UserDAO _userDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 6 is the schema version recorded in the file. The first hash string passed after
    // this delegate must equal the one that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // CREATE TABLE IF NOT EXISTS does not fail on a file that already has the table. Column
        // types and NOT NULL flags here must match the TableInfo entries in onValidateSchema
        // exactly, or validation rejects the file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_message_name` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `messageType` TEXT, `mediaId` TEXT, `cachePath` TEXT, `chatContent` TEXT, `fromUserId` TEXT, `fromUserIcon` TEXT, `acceptUserId` TEXT, `acceptUserIcon` TEXT, `chatTime` INTEGER, `mediaSize` INTEGER, `mediaDuration` INTEGER NOT NULL, `chatUserId` TEXT, `requestId` INTEGER NOT NULL, `currentSize` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `isUpload` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chatUser_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `messageType` TEXT, `chatUserID` TEXT, `chatUserIcon` TEXT, `chatUserName` TEXT, `chatTime` TEXT, `chatLastContent` TEXT, `isGroup` INTEGER NOT NULL, `ownId` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `username` TEXT, `nickname` TEXT, `headphoto` TEXT, `roles` TEXT, `lang` TEXT, `age` INTEGER, `sex` TEXT, `jobname` TEXT, `chatLimit` INTEGER, `relation` TEXT, `nearDate` TEXT)");
        // room_master_table keeps one row, id 42, holding the identity hash. INSERT OR REPLACE
        // overwrites that row rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '614c73159a560945c71ba070cac59051')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables. room_master_table stays, and its row is rewritten
        // when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `chat_message_name`");
        _db.execSQL("DROP TABLE IF EXISTS `chatUser_table`");
        _db.execSQL("DROP TABLE IF EXISTS `user_table`");
        // Tells every registered callback, in registration order, that the stored data was
        // destroyed. mCallbacks may be unset, hence the null check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the database file is brand new, after the tables exist. It only forwards
        // the event to the callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up before any callback runs.
        // A callback that queries through this database therefore finds it ready and tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers before migrations change the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Initial capacity 17 equals the column count of chat_message_name. The same holds for 9
        // and 13 in the tables below.
        final HashMap<String, TableInfo.Column> _columnsChatMessageName = new HashMap<String, TableInfo.Column>(17);
        // Arguments are: name, SQL type, notNull, primary-key position (1 for id, 0 otherwise),
        // default value and origin. Nullable Java types give notNull false. Primitive fields such
        // as mediaDuration or isUpload give true, matching the NOT NULL in the CREATE statement.
        _columnsChatMessageName.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("messageType", new TableInfo.Column("messageType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("mediaId", new TableInfo.Column("mediaId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("cachePath", new TableInfo.Column("cachePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("chatContent", new TableInfo.Column("chatContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("fromUserId", new TableInfo.Column("fromUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("fromUserIcon", new TableInfo.Column("fromUserIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("acceptUserId", new TableInfo.Column("acceptUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("acceptUserIcon", new TableInfo.Column("acceptUserIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("chatTime", new TableInfo.Column("chatTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("mediaSize", new TableInfo.Column("mediaSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("mediaDuration", new TableInfo.Column("mediaDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("chatUserId", new TableInfo.Column("chatUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("requestId", new TableInfo.Column("requestId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("currentSize", new TableInfo.Column("currentSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMessageName.put("isUpload", new TableInfo.Column("isUpload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected on this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessageName = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessageName = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMessageName = new TableInfo("chat_message_name", _columnsChatMessageName, _foreignKeysChatMessageName, _indicesChatMessageName);
        // TableInfo.read inspects the table as it really is in the file. A missing table, an extra
        // column or a different column type makes equals false, and the Expected/Found text below
        // names the first table that differs.
        final TableInfo _existingChatMessageName = TableInfo.read(_db, "chat_message_name");
        if (! _infoChatMessageName.equals(_existingChatMessageName)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_message_name(com.obverel.welike.db.dbmodel.ChatMessage).\n"
                  + " Expected:\n" + _infoChatMessageName + "\n"
                  + " Found:\n" + _existingChatMessageName);
        }
        final HashMap<String, TableInfo.Column> _columnsChatUserTable = new HashMap<String, TableInfo.Column>(9);
        _columnsChatUserTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUserTable.put("messageType", new TableInfo.Column("messageType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The column is chatUserID, with a capital D, because the entity's @ColumnInfo name is
        // used, not its Java field name chatUserId.
        _columnsChatUserTable.put("chatUserID", new TableInfo.Column("chatUserID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUserTable.put("chatUserIcon", new TableInfo.Column("chatUserIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUserTable.put("chatUserName", new TableInfo.Column("chatUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // chatTime is TEXT in this table but INTEGER in chat_message_name. Each table must match
        // its own entity.
        _columnsChatUserTable.put("chatTime", new TableInfo.Column("chatTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUserTable.put("chatLastContent", new TableInfo.Column("chatLastContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUserTable.put("isGroup", new TableInfo.Column("isGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUserTable.put("ownId", new TableInfo.Column("ownId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatUserTable = new TableInfo("chatUser_table", _columnsChatUserTable, _foreignKeysChatUserTable, _indicesChatUserTable);
        final TableInfo _existingChatUserTable = TableInfo.read(_db, "chatUser_table");
        if (! _infoChatUserTable.equals(_existingChatUserTable)) {
          return new RoomOpenHelper.ValidationResult(false, "chatUser_table(com.obverel.welike.db.dbmodel.ChatUser).\n"
                  + " Expected:\n" + _infoChatUserTable + "\n"
                  + " Found:\n" + _existingChatUserTable);
        }
        final HashMap<String, TableInfo.Column> _columnsUserTable = new HashMap<String, TableInfo.Column>(13);
        _columnsUserTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("headphoto", new TableInfo.Column("headphoto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("roles", new TableInfo.Column("roles", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("lang", new TableInfo.Column("lang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("age", new TableInfo.Column("age", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("jobname", new TableInfo.Column("jobname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("chatLimit", new TableInfo.Column("chatLimit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("relation", new TableInfo.Column("relation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("nearDate", new TableInfo.Column("nearDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserTable = new TableInfo("user_table", _columnsUserTable, _foreignKeysUserTable, _indicesUserTable);
        final TableInfo _existingUserTable = TableInfo.read(_db, "user_table");
        if (! _infoUserTable.equals(_existingUserTable)) {
          return new RoomOpenHelper.ValidationResult(false, "user_table(com.obverel.welike.db.dbmodel.UserModel).\n"
                  + " Expected:\n" + _infoUserTable + "\n"
                  + " Found:\n" + _existingUserTable);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "614c73159a560945c71ba070cac59051", "1ddb3025c9e02c9a2cb64d42d95ca70a");
    // Passes the database name and the callback built above to the factory held by the
    // configuration. The resulting helper calls the delegate when the file is first opened,
    // created or upgraded.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so both maps are empty. The varargs list
    // the tables whose writes are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chat_message_name","chatUser_table","user_table");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three DELETEs commit together, or none take effect.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `chat_message_name`");
      _db.execSQL("DELETE FROM `chatUser_table`");
      _db.execSQL("DELETE FROM `user_table`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs even when a DELETE throws, so the checkpoint and the VACUUM are
      // still attempted.
      super.endTransaction();
      // A FULL WAL checkpoint copies pending log pages into the main file before VACUUM rebuilds
      // it. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If an outer transaction is still open, for example
      // when clearAllTables was called inside one, it is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChatMessageDAO getChatMessageDAO() {
    // Double-checked locking. The fast path reads the volatile field without a lock, and the
    // synchronized block checks again so that two racing threads still create only one
    // ChatMessageDAO_Impl.
    if (_chatMessageDAO != null) {
      return _chatMessageDAO;
    } else {
      synchronized(this) {
        if(_chatMessageDAO == null) {
          _chatMessageDAO = new ChatMessageDAO_Impl(this);
        }
        return _chatMessageDAO;
      }
    }
  }

  @Override
  public ChatUserDAO getChatUserDAO() {
    // Same double-checked creation as getChatMessageDAO, here for ChatUserDAO_Impl.
    if (_chatUserDAO != null) {
      return _chatUserDAO;
    } else {
      synchronized(this) {
        if(_chatUserDAO == null) {
          _chatUserDAO = new ChatUserDAO_Impl(this);
        }
        return _chatUserDAO;
      }
    }
  }

  @Override
  public UserDAO getUserDAO() {
    // Same double-checked creation as getChatMessageDAO, here for UserDAO_Impl.
    if (_userDAO != null) {
      return _userDAO;
    } else {
      synchronized(this) {
        if(_userDAO == null) {
          _userDAO = new UserDAO_Impl(this);
        }
        return _userDAO;
      }
    }
  }
}
