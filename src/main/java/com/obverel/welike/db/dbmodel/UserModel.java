package com.obverel.welike.db.dbmodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A peer's profile as last fetched, cached in user_table so chats and calls can show a name and
 * photo without asking the server again. Two columns are spelled differently from their fields:
 * userId and nearDate.
 */
@Entity(tableName = "user_table")
public class UserModel {

	@PrimaryKey(autoGenerate = true)
	public int id;
	@ColumnInfo(name = "userId")
	public String user_id;
	@ColumnInfo
	public String username;
	@ColumnInfo
	public String nickname;
	@ColumnInfo
	public String headphoto;
	@ColumnInfo
	public String roles;
	@ColumnInfo
	public String lang;
	@ColumnInfo
	public Integer age;
	@ColumnInfo
	public String sex;
	@ColumnInfo
	public String jobname;
	@ColumnInfo
	public Integer chatLimit;
	@ColumnInfo
	public String relation;
	/**
	 * When the profile was cached, as "yyyy-MM-dd HH:mm:ss" local time.
	 */
	@ColumnInfo(name = "nearDate")
	public String near_date;

}
