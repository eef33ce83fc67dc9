/*
 * Builds one shared client for the shop API. The constructor reads the current access token and
 * asks ServiceGenerator for a ShopService bound to the shop base URL. Callers can take that
 * service directly from getApiClient, or call insideList, which packs its arguments into a JSON
 * body before passing it to the same service.
 */
package com.obverel.welike.api.client;

import com.google.gson.Gson;
import com.obverel.welike.api.ServiceGenerator;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.service.ShopService;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.model.shop.Inside;
import com.obverel.welike.token.TokenManager;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ShopClient {

    /**
     * Set once in the constructor and never reassigned, so every call on the shared instance goes
     * through the same generated service.
     */
    private ShopService shopService = null;

    private final String MEDIATYPE_JSON = "application/json; charset=utf-8";

    private String authToken;

    public ShopClient() {
        authToken = TokenManager.getInstance().getAuthToken().getAccessToken();

        ServiceGenerator shopServiceGenerator = new ServiceGenerator(ApiURL.ShopAPI);

        shopService = shopServiceGenerator.createService(ShopService.class);
    }

    public static volatile ShopClient mInstance;
    /**
     * The outer null check skips the lock once the client exists. The inner check, made under the
     * class lock, stops two threads that both saw null from each building a client. volatile makes
     * the fully built object visible to other threads.
     */
    public static ShopClient getInstance(){
        if (mInstance == null) {
            synchronized (ShopClient.class) {
                if (mInstance == null) {
                    mInstance = new ShopClient();
                }
            }
        }
        return mInstance;
    }

    public ShopService getApiClient() {
        return shopService;
    }

    private RequestBody getRequestBody(Object objectToConvert){
        String json = new Gson().toJson(objectToConvert);
        return RequestBody.create(MediaType.parse(MEDIATYPE_JSON), json);
    }

    /**
     * Both values go out as JSON strings, not as a number or a boolean: topicid "42" with active
     * true gives post_id "42" and active "true". A null topicid becomes the text "null", and key
     * order follows HashMap iteration.
     */
    public Observable<PageRes<Inside>> insideList(String topicid, boolean active) {

        Gson gson = new Gson();
        Map<String,String> map = new HashMap<>();
        map.put("post_id",String.valueOf(topicid));
        map.put("active",String.valueOf(active));

        String json = gson.toJson(map);

        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), json);

        return shopService.insideList(requestBody);
    }

}
