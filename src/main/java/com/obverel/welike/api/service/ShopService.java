package com.obverel.welike.api.service;

import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.shop.Inside;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @Description: Service 城中市相关
 */
public interface ShopService {

    // 城中市--------------------------------
    // 1.0、获取城中市列表
    @POST("/api/web/Inside/List")
    Observable<PageRes<Inside>> insideList(@Body RequestBody body);


}
