/*
 * Creates a private room of the given type and then joins it. flatMap chains the two RtmClient
 * calls so that the join uses the room id returned by the create call. The work runs on the IO
 * scheduler and results are delivered on the Android main thread.
 */
package com.obverel.welike.rooms;

import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.model.room.JoinRoomResultModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RoomControl {
    public RoomControl(){}

    public Observable<JoinRoomResultModel> createRoom(String type){
        return RtmClient.getInstance().createPrivate(type).flatMap(res->{
            return RtmClient.getInstance().joinRoom(res.getResult().getRoom_id());
        }).map(res -> res.getResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
