/*
 * Callback for getRoomAllUser that receives either the user list with a count, or a failure or
 * throwable message.
 */
package com.solvonix.third.party.impl;

import com.solvonix.third.party.model.UserLineModel;

import java.util.List;

public interface UserListCallBack {

      void onSuccess(List<UserLineModel> data, int count);
      void onFail(String msg);
      void onThrowable(String msg);
}
