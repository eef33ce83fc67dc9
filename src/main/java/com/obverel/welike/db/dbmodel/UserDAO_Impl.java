/*
 * Maps UserModel onto the 13 columns of user_table. The field user_id is stored as userId and
 * near_date as nearDate, age and chatLimit as nullable integers, and the rest as nullable text
 * apart from the integer id. The constructor builds three statement adapters once, and every later
 * call reuses them. The two queries read the cursor row by row into new UserModel objects, newest
 * id first. Each method first asserts it is not called inside a suspending transaction.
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

/**
 * Room implementation of UserDAO over user_table. Every write runs in its own transaction on the
 * shared database; rows are matched by id for delete and update.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDAO_Impl implements UserDAO {
	// The database every statement and transaction in this class runs on, supplied by the caller.
	private final RoomDatabase __db;

	private final EntityInsertionAdapter<UserModel> __insertionAdapterOfUserModel;

	private final EntityDeletionOrUpdateAdapter<UserModel> __deletionAdapterOfUserModel;

	private final EntityDeletionOrUpdateAdapter<UserModel> __updateAdapterOfUserModel;

	public UserDAO_Impl(RoomDatabase __db) {
		this.__db = __db;
		// Used by insertUserModel; each model passed in is bound and executed in turn with the
		// statement below.
		this.__insertionAdapterOfUserModel = new EntityInsertionAdapter<UserModel>(__db) {
			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new autoincrement
				// id. A nonzero id replaces the row that has that id.
				return "INSERT OR REPLACE INTO `user_table` (`id`,`userId`,`username`,`nickname`,`headphoto`,`roles`,`lang`,`age`,`sex`,`jobname`,`chatLimit`,`relation`,`nearDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, UserModel value) {
				// id is bound without a null check, so it must be a primitive; the other twelve
				// fields are reference types and each is checked for null so that SQL NULL is
				// stored.
				stmt.bindLong(1, value.id);
				if (value.user_id == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.user_id);
				}
				if (value.username == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.username);
				}
				if (value.nickname == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.nickname);
				}
				if (value.headphoto == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.headphoto);
				}
				if (value.roles == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.roles);
				}
				if (value.lang == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.lang);
				}
				// age is a boxed Integer: null gives NULL rather than 0, and a set value is
				// unboxed and bound as a long.
				if (value.age == null) {
					stmt.bindNull(8);
				} else {
					stmt.bindLong(8, value.age);
				}
				if (value.sex == null) {
					stmt.bindNull(9);
				} else {
					stmt.bindString(9, value.sex);
				}
				if (value.jobname == null) {
					stmt.bindNull(10);
				} else {
					stmt.bindString(10, value.jobname);
				}
				if (value.chatLimit == null) {
					stmt.bindNull(11);
				} else {
					stmt.bindLong(11, value.chatLimit);
				}
				if (value.relation == null) {
					stmt.bindNull(12);
				} else {
					stmt.bindString(12, value.relation);
				}
				if (value.near_date == null) {
					stmt.bindNull(13);
				} else {
					stmt.bindString(13, value.near_date);
				}
			}
		};
		// Only id is bound, so the other fields of the model passed in are ignored; a model with
		// id 0 deletes nothing, since the insert never stores 0 as an id.
		this.__deletionAdapterOfUserModel = new EntityDeletionOrUpdateAdapter<UserModel>(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM `user_table` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, UserModel value) {
				stmt.bindLong(1, value.id);
			}
		};
		// SET id takes the same value as the WHERE id, so the row keeps its id; OR REPLACE removes
		// any other row whose values would clash with a uniqueness constraint.
		this.__updateAdapterOfUserModel = new EntityDeletionOrUpdateAdapter<UserModel>(__db) {
			@Override
			public String createQuery() {
				return "UPDATE OR REPLACE `user_table` SET `id` = ?,`userId` = ?,`username` = ?,`nickname` = ?,`headphoto` = ?,`roles` = ?,`lang` = ?,`age` = ?,`sex` = ?,`jobname` = ?,`chatLimit` = ?,`relation` = ?,`nearDate` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, UserModel value) {
				stmt.bindLong(1, value.id);
				if (value.user_id == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.user_id);
				}
				if (value.username == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.username);
				}
				if (value.nickname == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.nickname);
				}
				if (value.headphoto == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.headphoto);
				}
				if (value.roles == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.roles);
				}
				if (value.lang == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.lang);
				}
				if (value.age == null) {
					stmt.bindNull(8);
				} else {
					stmt.bindLong(8, value.age);
				}
				if (value.sex == null) {
					stmt.bindNull(9);
				} else {
					stmt.bindString(9, value.sex);
				}
				if (value.jobname == null) {
					stmt.bindNull(10);
				} else {
					stmt.bindString(10, value.jobname);
				}
				if (value.chatLimit == null) {
					stmt.bindNull(11);
				} else {
					stmt.bindLong(11, value.chatLimit);
				}
				if (value.relation == null) {
					stmt.bindNull(12);
				} else {
					stmt.bindString(12, value.relation);
				}
				if (value.near_date == null) {
					stmt.bindNull(13);
				} else {
					stmt.bindString(13, value.near_date);
				}
				// Parameter 14 repeats id for the WHERE clause.
				stmt.bindLong(14, value.id);
			}
		};
	}

	// All models passed in share one transaction: if any insert throws, setTransactionSuccessful
	// is skipped and endTransaction rolls back the earlier ones too.
	@Override
	public void insertUserModel(UserModel... userModels) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfUserModel.insert(userModels);
			// Must follow the last write and come before endTransaction, or the writes are rolled
			// back.
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void delectUser(UserModel userModels) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// The count of deleted rows returned by handle is discarded.
			__deletionAdapterOfUserModel.handle(userModels);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void updateUserMode(UserModel... userModels) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// Updates every model passed in, each matched by its own id; the count of changed rows
			// is discarded.
			__updateAdapterOfUserModel.handleMultiple(userModels);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public List<UserModel> getAllUserModel() {
		// No filter: every stored profile, highest id first.
		final String _sql = "SELECT * FROM user_table  order by id desc";
		// The statement comes from a shared pool and is returned in the finally block, even when
		// reading throws.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			// Each column index is looked up once by name before the loop; getColumnIndexOrThrow
			// throws if the table lacks that column.
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfUser_id = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
			final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
			final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
			final int _cursorIndexOfHeadphoto = CursorUtil.getColumnIndexOrThrow(_cursor, "headphoto");
			final int _cursorIndexOfRoles = CursorUtil.getColumnIndexOrThrow(_cursor, "roles");
			final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
			final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
			final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
			final int _cursorIndexOfJobname = CursorUtil.getColumnIndexOrThrow(_cursor, "jobname");
			final int _cursorIndexOfChatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "chatLimit");
			final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
			final int _cursorIndexOfNear_date = CursorUtil.getColumnIndexOrThrow(_cursor, "nearDate");
			// Sized to the row count, so the list does not grow while it is filled.
			final List<UserModel> _result = new ArrayList<UserModel>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final UserModel _item;
				_item = new UserModel();
				_item.id = _cursor.getInt(_cursorIndexOfId);
				// getString gives null for a NULL column, so the text fields need no check.
				_item.user_id = _cursor.getString(_cursorIndexOfUser_id);
				_item.username = _cursor.getString(_cursorIndexOfUsername);
				_item.nickname = _cursor.getString(_cursorIndexOfNickname);
				_item.headphoto = _cursor.getString(_cursorIndexOfHeadphoto);
				_item.roles = _cursor.getString(_cursorIndexOfRoles);
				_item.lang = _cursor.getString(_cursorIndexOfLang);
				// isNull is checked first because getInt cannot return null, so a NULL age would
				// otherwise be read as a number.
				if (_cursor.isNull(_cursorIndexOfAge)) {
					_item.age = null;
				} else {
					_item.age = _cursor.getInt(_cursorIndexOfAge);
				}
				_item.sex = _cursor.getString(_cursorIndexOfSex);
				_item.jobname = _cursor.getString(_cursorIndexOfJobname);
				if (_cursor.isNull(_cursorIndexOfChatLimit)) {
					_item.chatLimit = null;
				} else {
					_item.chatLimit = _cursor.getInt(_cursorIndexOfChatLimit);
				}
				_item.relation = _cursor.getString(_cursorIndexOfRelation);
				_item.near_date = _cursor.getString(_cursorIndexOfNear_date);
				_result.add(_item);
			}
			return _result;
		} finally {
			// Closing the cursor before releasing the statement frees both even when a read
			// throws.
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<UserModel> getUserModel(String id) {
		// IN with one parameter matches the same rows as userId = ?. Several rows may share a
		// userId; all are returned, newest id first, and DBManager's UserCache.saveUser uses the
		// first one, the newest.
		final String _sql = "SELECT * FROM user_table WHERE userId IN (?) order by id desc";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		// SQLite parameters are numbered from 1.
		int _argIndex = 1;
		// A null id is bound as NULL, and IN (NULL) matches nothing, so the list is empty.
		if (id == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, id);
		}
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfUser_id = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
			final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
			final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
			final int _cursorIndexOfHeadphoto = CursorUtil.getColumnIndexOrThrow(_cursor, "headphoto");
			final int _cursorIndexOfRoles = CursorUtil.getColumnIndexOrThrow(_cursor, "roles");
			final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
			final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
			final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
			final int _cursorIndexOfJobname = CursorUtil.getColumnIndexOrThrow(_cursor, "jobname");
			final int _cursorIndexOfChatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "chatLimit");
			final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
			final int _cursorIndexOfNear_date = CursorUtil.getColumnIndexOrThrow(_cursor, "nearDate");
			final List<UserModel> _result = new ArrayList<UserModel>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final UserModel _item;
				_item = new UserModel();
				_item.id = _cursor.getInt(_cursorIndexOfId);
				_item.user_id = _cursor.getString(_cursorIndexOfUser_id);
				_item.username = _cursor.getString(_cursorIndexOfUsername);
				_item.nickname = _cursor.getString(_cursorIndexOfNickname);
				_item.headphoto = _cursor.getString(_cursorIndexOfHeadphoto);
				_item.roles = _cursor.getString(_cursorIndexOfRoles);
				_item.lang = _cursor.getString(_cursorIndexOfLang);
				if (_cursor.isNull(_cursorIndexOfAge)) {
					_item.age = null;
				} else {
					_item.age = _cursor.getInt(_cursorIndexOfAge);
				}
				_item.sex = _cursor.getString(_cursorIndexOfSex);
				_item.jobname = _cursor.getString(_cursorIndexOfJobname);
				if (_cursor.isNull(_cursorIndexOfChatLimit)) {
					_item.chatLimit = null;
				} else {
					_item.chatLimit = _cursor.getInt(_cursorIndexOfChatLimit);
				}
				_item.relation = _cursor.getString(_cursorIndexOfRelation);
				_item.near_date = _cursor.getString(_cursorIndexOfNear_date);
				_result.add(_item);
			}
			// Empty when no row has that userId, never null.
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
