/*
 * Fetches the Inside list for a cafe through the ShopClient singleton, running the request on the
 * io scheduler and reporting on the Android main thread. A true status delivers the rows and
 * total, a false one delivers the server message, and a stream error delivers the throwable's
 * toString text.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.client.ShopClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.shop.Inside;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class ShopData {

    public interface InsideCallBack {
        void onSuccess(List<Inside>rows, int total);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * myself is passed straight to insideList; the whole list is requested in one call, with no
     * page number or page size sent from here.
     */
    public static void inside_list(String cafeId, boolean myself, InsideCallBack callBack) {
        ShopClient.getInstance().insideList(cafeId, myself)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<Inside>>() {
                    @Override
                    public void accept(PageRes<Inside> res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getRows(), res.getTotal());
                        } else {
                            callBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        callBack.onThrowable(throwable.toString());
                    }
                });
    }

}
