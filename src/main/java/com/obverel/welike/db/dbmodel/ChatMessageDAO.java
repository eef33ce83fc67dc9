/*
 * Declares the Room operations on chat_message_name: a batch insert that replaces rows with the
 * same id, reading every row, and reading the rows for one chat user.
 */
package com.obverel.welike.db.dbmodel;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ChatMessageDAO {
    //插入聊天消息
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(ChatMessage... users);

    //查询全部聊天信息
    @Query("SELECT * FROM chat_message_name")
    List<ChatMessage> getAllMessage();

    /**
     * SQLite matches column names without regard to case, so chatUserID here refers to the
     * chatUserId column.
     */
    @Query("SELECT * FROM chat_message_name WHERE chatUserID IN (:chatUserId)")
    List<ChatMessage> getUserMessage(String chatUserId);
}
