/*
 * Declares the chatUser_table operations that ChatUserDAO_Impl implements.
 */
package com.obverel.welike.db.dbmodel;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ChatUserDAO {
	/**
	 * REPLACE overwrites any row that has the same id.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertUser(ChatUser... user);

	@Update
	void updateUser(ChatUser... user);

	/**
	 * chatTime is TEXT, so rows are ordered by string comparison.
	 */
	@Query("SELECT * FROM chatUser_table  order by chatTime desc")
	List<ChatUser> getAllMessage();

	/**
	 * With a single bound value, IN acts as equality.
	 */
	@Query("SELECT * FROM chatUser_table WHERE chatUserID IN (:id) order by chatTime desc")
	List<ChatUser> getUserMessage(String id);

}
