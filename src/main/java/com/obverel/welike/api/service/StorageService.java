/*
 * Declares Retrofit endpoints for file storage: chunked upload and merge keyed by a guid, an
 * upload-token fetch, saving uploaded-file info, and listing the user's uploads. Each method
 * returns an RxJava Observable whose request is sent on subscription.
 */
package com.obverel.welike.api.service;

import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.UploadChunkRes;
import com.obverel.welike.api.response.UploadFileTokenRes;
import com.obverel.welike.api.response.UploadMergeRes;
import com.obverel.welike.model.storage.MyStorageFileListModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface StorageService {

    /**
     * Retrofit omits a null query value, so a null needThumb leaves that parameter out of the URL.
     */
    @POST("/api/Files/FileMerge")
    Observable<UploadMergeRes> uploadFileMerge(
            @Query("guid") String guid,
            @Query("fileName") String fileName,
            @Query("needThumb") String needThumb
    );

    /**
     * Sends one chunk's parts as a multipart body while guid and chunk go as query parameters;
     * uploadFileMerge takes the same guid parameter.
     */
    @Multipart
    @POST("/api/Files/ChunkFileSave")
    Observable<UploadChunkRes> uploadChunkFile(
            @Query("guid") String guid,
            @Query("chunk") String chunk,
            @Part List<MultipartBody.Part> parts
    );

    @GET("/api/Qiniu/GetUploadToken")
    Observable<UploadFileTokenRes> getUploadToken();

    @POST(" /api/Qiniu/Uploaded/save")
    Observable<BasicRes> uploadedSaveFileInfo(
            @Body RequestBody body
    );

    @POST("/api/Qiniu/User/List")
    Observable<PageRes<MyStorageFileListModel>> myUploadFile(
            @Body RequestBody body
    );
}
