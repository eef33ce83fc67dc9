/*
 * Implements ChatUserDAO against chatUser_table. It binds ChatUser fields into prepared INSERT and
 * UPDATE statements and copies query rows back into ChatUser objects. The constructor builds one
 * insertion adapter and one update adapter on the shared RoomDatabase. insertUser and updateUser
 * run those adapters inside a transaction. Both read methods take a pooled query, run it, and map
 * each row into a new ChatUser. Parameter positions in each bind method must follow the column
 * order of the matching SQL string.
 */
package com.obverel.welike.db.dbmodel;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatUserDAO_Impl implements ChatUserDAO {
	// The database passed in by ChatMessageDataBase_Impl. All statements and transactions go
	// through it.
	private final RoomDatabase __db;

	private final EntityInsertionAdapter<ChatUser> __insertionAdapterOfChatUser;

	private final EntityDeletionOrUpdateAdapter<ChatUser> __updateAdapterOfChatUser;

	public ChatUserDAO_Impl(RoomDatabase __db) {
		this.__db = __db;
		// The statement is compiled from createQuery and then rebound for each entity inserted.
		this.__insertionAdapterOfChatUser = new EntityInsertionAdapter<ChatUser>(__db) {
			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
				// AUTOINCREMENT id. For example, id 0 inserts a new row, while id 7 keeps 7 and,
				// with OR REPLACE, overwrites any existing row 7.
				return "INSERT OR REPLACE INTO `chatUser_table` (`id`,`messageType`,`chatUserID`,`chatUserIcon`,`chatUserName`,`chatTime`,`chatLastContent`,`isGroup`,`ownId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, ChatUser value) {
				// Parameter 1 is id. Parameters 2 through 9 follow the column list in createQuery.
				stmt.bindLong(1, value.id);
				// A null String is bound as NULL, because bindString does not accept null.
				if (value.messageType == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.messageType);
				}
				if (value.chatUserId == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.chatUserId);
				}
				if (value.chatUserIcon == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.chatUserIcon);
				}
				if (value.chatUserName == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.chatUserName);
				}
				if (value.chatTime == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.chatTime);
				}
				if (value.chatLastContent == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.chatLastContent);
				}
				final int _tmp;
				// SQLite has no boolean type, so isGroup is stored as 1 for true and 0 for false.
				_tmp = value.isGroup ? 1 : 0;
				stmt.bindLong(8, _tmp);
				if (value.ownId == null) {
					stmt.bindNull(9);
				} else {
					stmt.bindString(9, value.ownId);
				}
			}
		};
		this.__updateAdapterOfChatUser = new EntityDeletionOrUpdateAdapter<ChatUser>(__db) {
			@Override
			public String createQuery() {
				// The row is matched by id, so a ChatUser whose id is not in the table updates
				// nothing, and no error is raised.
				return "UPDATE OR ABORT `chatUser_table` SET `id` = ?,`messageType` = ?,`chatUserID` = ?,`chatUserIcon` = ?,`chatUserName` = ?,`chatTime` = ?,`chatLastContent` = ?,`isGroup` = ?,`ownId` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, ChatUser value) {
				stmt.bindLong(1, value.id);
				if (value.messageType == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.messageType);
				}
				if (value.chatUserId == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.chatUserId);
				}
				if (value.chatUserIcon == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.chatUserIcon);
				}
				if (value.chatUserName == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.chatUserName);
				}
				if (value.chatTime == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.chatTime);
				}
				if (value.chatLastContent == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.chatLastContent);
				}
				final int _tmp;
				_tmp = value.isGroup ? 1 : 0;
				stmt.bindLong(8, _tmp);
				if (value.ownId == null) {
					stmt.bindNull(9);
				} else {
					stmt.bindString(9, value.ownId);
				}
				// Parameter 10 is the WHERE id, bound to the same value as parameter 1, so the row
				// keeps its key.
				stmt.bindLong(10, value.id);
			}
		};
	}

	@Override
	public void insertUser(ChatUser... user) {
		// Checks that no suspending transaction is active before this blocking method opens its
		// own.
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// Every entity in the varargs goes into one transaction. If any insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
			// An empty array commits an empty transaction.
			__insertionAdapterOfChatUser.insert(user);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void updateUser(ChatUser... user) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// handleMultiple runs the UPDATE once per entity. If one fails, the updates already
			// made in this call are rolled back too.
			__updateAdapterOfChatUser.handleMultiple(user);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public List<ChatUser> getAllMessage() {
		// chatTime is TEXT here, so DESC compares strings: '9' comes before '10'.
		final String _sql = "SELECT * FROM chatUser_table  order by chatTime desc";
		// Takes a pooled statement with 0 argument slots. release in the finally block returns it
		// to the pool.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			// Each column index is looked up once by name, which throws if a column is missing, so
			// the loop can read by index.
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
			final int _cursorIndexOfChatUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUserID");
			final int _cursorIndexOfChatUserIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUserIcon");
			final int _cursorIndexOfChatUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUserName");
			final int _cursorIndexOfChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "chatTime");
			final int _cursorIndexOfChatLastContent = CursorUtil.getColumnIndexOrThrow(_cursor, "chatLastContent");
			final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
			final int _cursorIndexOfOwnId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownId");
			// Sized to the row count. An empty table yields an empty list, never null.
			final List<ChatUser> _result = new ArrayList<ChatUser>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final ChatUser _item;
				_item = new ChatUser();
				_item.id = _cursor.getInt(_cursorIndexOfId);
				// getString returns null for NULL cells, so absent fields come back as null.
				_item.messageType = _cursor.getString(_cursorIndexOfMessageType);
				_item.chatUserId = _cursor.getString(_cursorIndexOfChatUserId);
				_item.chatUserIcon = _cursor.getString(_cursorIndexOfChatUserIcon);
				_item.chatUserName = _cursor.getString(_cursorIndexOfChatUserName);
				_item.chatTime = _cursor.getString(_cursorIndexOfChatTime);
				_item.chatLastContent = _cursor.getString(_cursorIndexOfChatLastContent);
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsGroup);
				// Any non-zero stored value reads back as true.
				_item.isGroup = _tmp != 0;
				_item.ownId = _cursor.getString(_cursorIndexOfOwnId);
				_result.add(_item);
			}
			return _result;
		} finally {
			// The cursor and the statement are released even if mapping throws.
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<ChatUser> getUserMessage(String id) {
		// The IN list holds one bound value, so it behaves like chatUserID = id.
		final String _sql = "SELECT * FROM chatUser_table WHERE chatUserID IN (?) order by chatTime desc";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		// A null id binds NULL. chatUserID IN (NULL) matches no row, so the result is an empty
		// list.
		if (id == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, id);
		}
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			// Column lookup and row mapping are the same as in getAllMessage.
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
			final int _cursorIndexOfChatUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUserID");
			final int _cursorIndexOfChatUserIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUserIcon");
			final int _cursorIndexOfChatUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUserName");
			final int _cursorIndexOfChatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "chatTime");
			final int _cursorIndexOfChatLastContent = CursorUtil.getColumnIndexOrThrow(_cursor, "chatLastContent");
			final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
			final int _cursorIndexOfOwnId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownId");
			final List<ChatUser> _result = new ArrayList<ChatUser>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final ChatUser _item;
				_item = new ChatUser();
				_item.id = _cursor.getInt(_cursorIndexOfId);
				_item.messageType = _cursor.getString(_cursorIndexOfMessageType);
				_item.chatUserId = _cursor.getString(_cursorIndexOfChatUserId);
				_item.chatUserIcon = _cursor.getString(_cursorIndexOfChatUserIcon);
				_item.chatUserName = _cursor.getString(_cursorIndexOfChatUserName);
				_item.chatTime = _cursor.getString(_cursorIndexOfChatTime);
				_item.chatLastContent = _cursor.getString(_cursorIndexOfChatLastContent);
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsGroup);
				_item.isGroup = _tmp != 0;
				_item.ownId = _cursor.getString(_cursorIndexOfOwnId);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
