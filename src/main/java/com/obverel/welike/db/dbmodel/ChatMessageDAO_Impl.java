/*
 * Implements the chat-message DAO on a Room database, turning ChatMessage objects into SQL
 * parameters and cursor rows back into ChatMessage objects. Inserts go through one INSERT OR
 * REPLACE adapter, built once in the constructor, and run inside a transaction. Both read methods
 * take a pooled query, run it, resolve every column index once, then copy each row field by field
 * into a new ChatMessage. The adapter's column list, its bind indexes and the read mappings must
 * list the same fields, so adding a field touches all three.
 */
package com.obverel.welike.db.dbmodel;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ChatMessageDAO_Impl implements ChatMessageDAO {
    private final RoomDatabase __db;

    /**
     * Built once per DAO so every insertMessage call reuses the same SQL text and bind logic.
     */
    private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

    public ChatMessageDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter pairs the SQL from createQuery with bind, which fills the placeholders for
        // each entity passed to insert.
        this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns id 0 into NULL, so SQLite assigns a fresh key. A new message
                // with id 0 gets the next id, while one with id 5 replaces the stored row 5
                // through OR REPLACE. The 17 columns follow the same order as the bind indexes.
                return "INSERT OR REPLACE INTO `chat_message_name` (`id`,`messageType`,`mediaId`,`cachePath`,`chatContent`,`fromUserId`,`fromUserIcon`,`acceptUserId`,`acceptUserIcon`,`chatTime`,`mediaSize`,`mediaDuration`,`chatUserId`,`requestId`,`currentSize`,`totalSize`,`isUpload`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
                // Indexes are 1-based and follow the column list above; the nullif in the SQL, not
                // this code, handles id 0.
                stmt.bindLong(1, value.id);
                // Each String field is checked first because bindString cannot take null; a null
                // field is stored as SQL NULL.
                if (value.messageType == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.messageType);
                }
                if (value.mediaId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.mediaId);
                }
                if (value.cachePath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.cachePath);
                }
                if (value.chatContent == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.chatContent);
                }
                if (value.fromUserId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.fromUserId);
                }
                if (value.fromUserIcon == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.fromUserIcon);
                }
                if (value.acceptUserId == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.acceptUserId);
                }
                if (value.acceptUserIcon == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.acceptUserIcon);
                }
                // chatTime and mediaSize are boxed Longs, so they can be null; unboxing happens
                // only on the non-null branch.
                if (value.chatTime == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.chatTime);
                }
                if (value.mediaSize == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.mediaSize);
                }
                // Primitive fields cannot be null and are bound as they are; an unset
                // mediaDuration is stored as 0.
                stmt.bindLong(12, value.mediaDuration);
                if (value.chatUserId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.chatUserId);
                }
                stmt.bindLong(14, value.requestId);
                // currentSize and totalSize start at 0 in ChatMessage, so a message never given
                // sizes stores 0 for both.
                stmt.bindLong(15, value.currentSize);
                stmt.bindLong(16, value.totalSize);
                final int _tmp;
                // SQLite has no boolean type, so isUpload is stored as 1 or 0; the readers turn
                // any non-zero value back into true.
                _tmp = value.isUpload ? 1 : 0;
                stmt.bindLong(17, _tmp);
            }
        };
    }

    @Override
    public void insertMessage(ChatMessage... users) {
        // Fails fast when called from inside a suspending transaction, where this blocking call is
        // not allowed.
        __db.assertNotSuspendingTransaction();
        // One transaction around the whole batch makes it all-or-nothing: if the third of five
        // inserts throws, the success mark is never set and none of the five are kept.
        __db.beginTransaction();
        try {
            // Each entity is bound and run in turn on the same statement; this method returns
            // nothing, so callers do not get the generated ids.
            __insertionAdapterOfChatMessage.insert(users);
            __db.setTransactionSuccessful();
        } finally {
            // Runs on every path; the transaction commits only if it was marked successful.
            __db.endTransaction();
        }
    }

    @Override
    public List<ChatMessage> getAllMessage() {
        final String _sql = "SELECT * FROM chat_message_name";
        // acquire takes the SQL and its argument count, 0 here, and hands out a pooled statement
        // that release must return.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false asks for no in-memory copy of the cursor, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are resolved by name once, before the loop, so table column order does not
            // matter; a missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
            final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
            final int _cursorIndexOfCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "cachePath");
            final int _cursorIndexOfChatContent = CursorUtil.getColumnIndexOrThrow(_cursor, "chatContent");
            final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUserId");
            final int _cursorIndexOfFromUserIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUserIcon");
            final int _cursorIndexOfAcceptUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptUserId");
            final int _cursorIndexOfAcceptUserIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptUserIcon");
            final int _cursorIndexOfChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "chatTime");
            final int _cursorIndexOfMediaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaSize");
            final int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaDuration");
            final int _cursorIndexOfChatUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUserId");
            final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "requestId");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfIsUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isUpload");
            // Sized to the row count; an empty table yields an empty list, never null.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            // The cursor starts before the first row, so the loop visits each row once and stops
            // when moveToNext returns false.
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.messageType = _cursor.getString(_cursorIndexOfMessageType);
                _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
                _item.cachePath = _cursor.getString(_cursorIndexOfCachePath);
                _item.chatContent = _cursor.getString(_cursorIndexOfChatContent);
                _item.fromUserId = _cursor.getString(_cursorIndexOfFromUserId);
                _item.fromUserIcon = _cursor.getString(_cursorIndexOfFromUserIcon);
                _item.acceptUserId = _cursor.getString(_cursorIndexOfAcceptUserId);
                _item.acceptUserIcon = _cursor.getString(_cursorIndexOfAcceptUserIcon);
                // Boxed fields are tested for NULL first, so a stored NULL chatTime reads back as
                // null rather than a number.
                if (_cursor.isNull(_cursorIndexOfChatTime)) {
                    _item.chatTime = null;
                } else {
                    _item.chatTime = _cursor.getLong(_cursorIndexOfChatTime);
                }
                if (_cursor.isNull(_cursorIndexOfMediaSize)) {
                    _item.mediaSize = null;
                } else {
                    _item.mediaSize = _cursor.getLong(_cursorIndexOfMediaSize);
                }
                _item.mediaDuration = _cursor.getInt(_cursorIndexOfMediaDuration);
                _item.chatUserId = _cursor.getString(_cursorIndexOfChatUserId);
                _item.requestId = _cursor.getLong(_cursorIndexOfRequestId);
                _item.currentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsUpload);
                // Any non-zero value counts as true, mirroring the 1 or 0 the insert adapter
                // writes.
                _item.isUpload = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and pooled statement are freed even when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ChatMessage> getUserMessage(String chatUserId) {
        // With one placeholder, IN (?) behaves like =, so only rows whose chatUserId equals the
        // argument are returned.
        final String _sql = "SELECT * FROM chat_message_name WHERE chatUserID IN (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL; a comparison with NULL is never true in SQL, so the result is then
        // an empty list.
        if (chatUserId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, chatUserId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
            final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
            final int _cursorIndexOfCachePath = CursorUtil.getColumnIndexOrThrow(_cursor, "cachePath");
            final int _cursorIndexOfChatContent = CursorUtil.getColumnIndexOrThrow(_cursor, "chatContent");
            final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUserId");
            final int _cursorIndexOfFromUserIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUserIcon");
            final int _cursorIndexOfAcceptUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptUserId");
            final int _cursorIndexOfAcceptUserIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptUserIcon");
            final int _cursorIndexOfChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "chatTime");
            final int _cursorIndexOfMediaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaSize");
            final int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaDuration");
            final int _cursorIndexOfChatUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUserId");
            final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "requestId");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfIsUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isUpload");
            // Rows map exactly as in getAllMessage, so a change to one mapping needs the same
            // change here.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.messageType = _cursor.getString(_cursorIndexOfMessageType);
                _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
                _item.cachePath = _cursor.getString(_cursorIndexOfCachePath);
                _item.chatContent = _cursor.getString(_cursorIndexOfChatContent);
                _item.fromUserId = _cursor.getString(_cursorIndexOfFromUserId);
                _item.fromUserIcon = _cursor.getString(_cursorIndexOfFromUserIcon);
                _item.acceptUserId = _cursor.getString(_cursorIndexOfAcceptUserId);
                _item.acceptUserIcon = _cursor.getString(_cursorIndexOfAcceptUserIcon);
                if (_cursor.isNull(_cursorIndexOfChatTime)) {
                    _item.chatTime = null;
                } else {
                    _item.chatTime = _cursor.getLong(_cursorIndexOfChatTime);
                }
                if (_cursor.isNull(_cursorIndexOfMediaSize)) {
                    _item.mediaSize = null;
                } else {
                    _item.mediaSize = _cursor.getLong(_cursorIndexOfMediaSize);
                }
                _item.mediaDuration = _cursor.getInt(_cursorIndexOfMediaDuration);
                _item.chatUserId = _cursor.getString(_cursorIndexOfChatUserId);
                _item.requestId = _cursor.getLong(_cursorIndexOfRequestId);
                _item.currentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsUpload);
                _item.isUpload = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Released in finally so the pooled statement and its bound argument go back to the
            // pool on every path.
            _cursor.close();
            _statement.release();
        }
    }
}
