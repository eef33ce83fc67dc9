/*
 * Declares ChatMessage access as RxJava Observable reads, by user id and by message key, plus a
 * save that returns nothing.
 */
package com.obverel.welike.db.dbmodel;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public interface DBDataInterface {

	Observable<List<ChatMessage>> getAllMessage();

	Observable<List<ChatMessage>> getUserAllMessage(String id);

	Observable<ChatMessage> getUserMessage(String userId,String messageKey);


	void save(ChatMessage chatModel);

}
