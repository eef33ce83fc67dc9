/*
 * Declares the user_table operations for UserModel: inserts that replace any row with the same
 * key, a delete and updates matched by primary key, and lookups ordered by newest id first.
 */
package com.obverel.welike.db.dbmodel;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface UserDAO {

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertUserModel(UserModel... userModels);


	@Delete
	void delectUser(UserModel userModels);

	/**
	 * With REPLACE, an update that hits a uniqueness conflict replaces the conflicting row instead
	 * of aborting.
	 */
	@Update(onConflict = OnConflictStrategy.REPLACE)
	void updateUserMode(UserModel... userModels);

	@Query("SELECT * FROM user_table  order by id desc")
	List<UserModel> getAllUserModel();

	/**
	 * A single bound value makes IN match userId exactly. A null id matches no row.
	 */
	@Query("SELECT * FROM user_table WHERE userId IN (:id) order by id desc")
	List<UserModel> getUserModel(String id);

}
