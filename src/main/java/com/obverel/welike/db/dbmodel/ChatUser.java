/*
 * Entity for chatUser_table. A new object's int id is 0, which lets the insert assign the next id.
 */
package com.obverel.welike.db.dbmodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "chatUser_table")
public class ChatUser {

	@PrimaryKey(autoGenerate = true)
	public int id;
	@ColumnInfo
	public String messageType;
	/**
	 * The Java field chatUserId maps to the column chatUserID, and queries must use the column
	 * name.
	 */
	@ColumnInfo(name = "chatUserID")
	public String chatUserId;
	@ColumnInfo
	public String chatUserIcon;
	@ColumnInfo
	public String chatUserName;
	@ColumnInfo
	public String chatTime;
	@ColumnInfo
	public String chatLastContent;
	/**
	 * Stored as INTEGER 1 or 0.
	 */
	@ColumnInfo
	public boolean isGroup;
	@ColumnInfo
	public String ownId;


}
