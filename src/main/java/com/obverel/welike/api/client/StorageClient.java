/*
 * Gives one shared client for the storage API, built lazily the same way as the other API clients.
 * The constructor reads the current access token and creates a StorageService from
 * ServiceGenerator for the storage base URL. Its calls cover sending one file chunk with
 * byte-progress reporting, merging chunks, fetching an upload token, listing the caller's files
 * and saving details of an uploaded file. Arguments are either handed straight to the service or
 * packed as a JSON map with string values.
 */
package com.obverel.welike.api.client;

import com.google.gson.Gson;
import com.obverel.welike.api.ServiceGenerator;
import com.obverel.welike.api.request.ProgressRequestBody;
import com.obverel.welike.api.request.ProgressRequestListener;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.UploadChunkRes;
import com.obverel.welike.api.response.UploadFileTokenRes;
import com.obverel.welike.api.response.UploadMergeRes;
import com.obverel.welike.api.service.StorageService;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.model.storage.MyStorageFileListModel;
import com.obverel.welike.token.TokenManager;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class StorageClient {

    private StorageService storageService = null;

    private final String MEDIATYPE_JSON = "application/json; charset=utf-8";

    private String authToken;

    public StorageClient() {
        authToken = TokenManager.getInstance().getAuthToken().getAccessToken();

        ServiceGenerator storageServiceGenerator = new ServiceGenerator(ApiURL.StorageAPI);

        storageService = storageServiceGenerator.createService(StorageService.class);
    }

    public static volatile StorageClient mInstance;
    /**
     * Double-checked locking: the synchronized block runs only while no instance exists, and the
     * second null check keeps two racing threads from creating two clients.
     */
    public static StorageClient getInstance(){
        if (mInstance == null) {
            synchronized (StorageClient.class) {
                if (mInstance == null) {
                    mInstance = new StorageClient();
                }
            }
        }
        return mInstance;
    }

    public StorageService getApiClient() {
        return storageService;
    }

    private RequestBody getRequestBody(Object objectToConvert){
        String json = new Gson().toJson(objectToConvert);
        return RequestBody.create(MediaType.parse(MEDIATYPE_JSON), json);
    }

    /**
     *
     * @param uploadID: identify the same chunk file
     * @param index: chunk index
     * @return upload result.
     */
    public Observable<UploadChunkRes> uploadChunkFile(String uploadID, String index, File file, ProgressRequestListener listener) {

        MultipartBody.Builder builder = new MultipartBody.Builder();

        // The file body is wrapped so ProgressRequestBody can pass byte counts to the listener as
        // the body is written, tagged with the file name. The wrapper must be built before
        // addFormDataPart, because the part keeps whichever body it is given.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestFile, listener, file.getName());
        builder.addFormDataPart("file", file.getName(), progressRequestBody);
        builder.setType(MultipartBody.FORM);

        // Only the list of parts leaves this method, so the service receives a single form part
        // named file with filename file.getName() and the progress-reporting body.
        List<MultipartBody.Part> parts = builder.build().parts();

        return storageService.uploadChunkFile(uploadID, index, parts);
    }

    public Observable<UploadMergeRes> uploadFileMerge(String fileID, String fileType, String chunks) {

        return storageService.uploadFileMerge(fileID, fileType, chunks);
    }

    public Observable<UploadFileTokenRes> getUplodaToken() {

        return storageService.getUploadToken();
    }

    public Observable<List<MyStorageFileListModel>> myUploadFile() {

        // Always requests page 1 with 500 rows, then map strips the paging wrapper so callers see
        // only the row list. Files past that first page are not fetched by this call.
        Map<String, String> map = new HashMap<>();
        map.put("rows", "500");
        map.put("page", "1");

        final String json = new Gson().toJson(map);

        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), json);

        return storageService.myUploadFile(requestBody)
                .map(pageRes -> (pageRes.getRows()));
    }

    public Observable<BasicRes> uploadedSaveFileInfo(String fileID, String fileType, String width, long size, String hash, String ext) {

        Gson gson = new Gson();
        // Each argument is turned into a string and stored by position: fileID as file_uuid,
        // fileType as file_name, width as file_type, size as file_size, hash as file_url and ext
        // as region. For example, a size of 2048 is sent as the string "2048".
        Map<String,String> map = new HashMap<>();
        map.put("file_uuid",String.valueOf(fileID));
        map.put("file_name",String.valueOf(fileType));
        map.put("file_type",String.valueOf(width));
        map.put("file_size",String.valueOf(size));
        map.put("file_url",String.valueOf(hash));
        map.put("region",String.valueOf(ext));
        String json = gson.toJson(map);

        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), json);

        return storageService.uploadedSaveFileInfo(requestBody);
    }
}
