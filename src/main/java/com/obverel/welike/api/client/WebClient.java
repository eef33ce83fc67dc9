/*
 * Builds JSON request bodies and hands them to the Retrofit-style WebService proxy for the app's
 * remote Web API: profile listings, dictionary lists, balances, calls, gifts, orders, posts and
 * payments. A single shared instance is obtained through getInstance, which builds the service
 * from ApiURL.WebAPI on first use. Most methods copy their arguments into a String-to-String
 * HashMap, add fixed keys such as plat, serialize the map with Gson into an application/json body
 * and pass it to the service method of the same name. Simple lookups pass their arguments straight
 * through. Every method returns the service's Observable unchanged, so the request runs only when
 * a caller subscribes and on whatever schedulers that caller chooses.
 */
package com.obverel.welike.api.client;

import com.google.gson.Gson;
import com.obverel.welike.api.ServiceGenerator;
import com.obverel.welike.api.response.AlipayRes;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.BizRes;
import com.obverel.welike.api.response.CashBalanceRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.GiftSendRes;
import com.obverel.welike.api.response.GoldBalanceRes;
import com.obverel.welike.api.response.OrderRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.PeriodRes;
import com.obverel.welike.api.response.UpgradeRes;
import com.obverel.welike.api.service.WebService;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.model.UserActor;
import com.obverel.welike.model.UserLine;
import com.obverel.welike.model.biz.GiftTip;
import com.obverel.welike.model.biz.Goldcoin;
import com.obverel.welike.model.biz.Order;
import com.obverel.welike.model.biz.Trade;
import com.obverel.welike.model.dict.Assort;
import com.obverel.welike.model.dict.Capital;
import com.obverel.welike.model.dict.Education;
import com.obverel.welike.model.dict.Income;
import com.obverel.welike.model.dict.Job;
import com.obverel.welike.model.dict.Relation;
import com.obverel.welike.model.dict.Seek;
import com.obverel.welike.model.dict.ServEnum;
import com.obverel.welike.model.posts.Comment;
import com.obverel.welike.model.posts.Post;
import com.obverel.welike.model.posts.PostText;
import com.obverel.welike.model.serv.ServItem;
import com.obverel.welike.model.sys.Country;
import com.obverel.welike.model.sys.Gift;
import com.obverel.welike.model.sys.Product;
import com.obverel.welike.model.sys.Site;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.token.TokenManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * This class used for WebAPI client.
 */
public class WebClient {
    /**
     * Holds the lazily created shared client; volatile makes a fully constructed instance visible
     * to other threads once the double-checked lock in getInstance publishes it.
     */
    public static volatile WebClient mInstance;
    /**
     * Access token captured once, in the constructor, from TokenManager; a token refreshed later
     * in TokenManager is not copied into this field.
     */
    private String authToken;
    /**
     * Service proxy built once in the constructor; every request method in this class goes through
     * it.
     */
    private WebService webService = null;

    /**
     * Content type used for every JSON body; the utf-8 charset makes OkHttp encode the JSON text
     * as UTF-8 bytes.
     */
    private final String MEDIATYPE_JSON = "application/json; charset=utf-8";

    /**
     * Reads the current access token and builds the service proxy against the WebAPI base URL, so
     * TokenManager must already hold an auth token when the first instance is created.
     */
    public WebClient() {
        authToken = TokenManager.getInstance().getAuthToken().getAccessToken();
        webService = new ServiceGenerator(ApiURL.WebAPI).createService(WebService.class);
    }


    /**
     * Returns the shared client, creating it on the first call.
     */
    public static WebClient getInstance() {
        // First check runs without a lock, so calls after creation pay no synchronization cost.
        if (mInstance == null) {
            synchronized (WebClient.class) {
                // Second check inside the lock stops a thread that waited on the lock from
                // building a second instance after another thread already did.
                if (mInstance == null) {
                    mInstance = new WebClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Exposes the raw service proxy for calls that this class does not wrap.
     */
    public WebService getApiClient() {
        return webService;
    }


    /**
     * Serializes any object with a new Gson instance and wraps the resulting JSON text in a
     * request body with the JSON media type.
     */
    private RequestBody getRequestBody(Object obj) {
        Gson gson = new Gson();
        String data = gson.toJson(obj);
        return RequestBody.create(MediaType.parse(MEDIATYPE_JSON), data);
    }


    /**
     * Fetches update version information straight from the service with no request body.
     */
    public Observable<UpgradeRes> getAndroidUpdateVersions() {
        return webService.getAndroidUpdateVersions();
    }


    /**
     * Argument names and JSON keys differ: sort is sent as serv_type, sex as serv_key, minAge as
     * serv_text and maxAge as keyword. Numeric paging values become strings, so rows 20 and page 1
     * produce "rows":"20","page":"1".
     */
    public Observable<PageRes<UserActor>> pageMaker_Sort(int rows, int page, String sort, String sex, String minAge, String maxAge, String minHeight) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("serv_type", sort);
        params.put("serv_key", sex);
        params.put("serv_text", minAge);
        params.put("keyword", maxAge);
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        // Gson writes a HashMap in its iteration order, not insertion order, so the server must
        // not depend on key order; string values that are null are left out of the JSON by Gson's
        // default settings.
        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        // Returns the cold Observable without scheduling; the caller chooses the threads when it
        // subscribes.
        return webService.pageMaker_Sort(body);
    }


    /**
     * guessType travels as serv_type; longitude is not put into the map.
     */
    public Observable<PageRes<UserActor>> pageMaker_Guess(int rows, int page, String guessType, String longitude) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("serv_type", guessType);
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageMaker_Guess(body);
    }


    /**
     * Paged actor list that sends only rows, page and the platform marker.
     */
    public Observable<PageRes<UserActor>> pageActor_First(int rows, int page) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageActor_First(body);
    }


    /**
     * Same body shape as pageActor_First, sent to a different service endpoint.
     */
    public Observable<PageRes<UserActor>> pageActor_New(int rows, int page) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageActor_New(body);
    }


    /**
     * Same body shape as pageActor_First, sent to the couple endpoint.
     */
    public Observable<PageRes<UserActor>> pageActor_Couple(int rows, int page) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageActor_Couple(body);
    }


    /**
     * Sends a service search: servType goes under type, and enumKey and enumValue go under
     * enum_key and enum_value alongside keyword and the paging values.
     */
    public Observable<PageRes<ServItem>> pageMaker_Serv(int rows, int page, String servType, String keyword, String enumKey, String enumValue) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        /** 此处多加了一个plat项 */
        params.put("plat", "android");
        params.put("type", servType);
        params.put("keyword", keyword);
        params.put("enum_key", enumKey);
        params.put("enum_value", enumValue);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageMaker_Serv(body);
    }


    /**
     * Paged person list ordered by current_sort, with the caller's latitude and longitude passed
     * as text.
     */
    public Observable<PageRes<UserLine>> pagePerson_Sort(int rows, int page, String current_sort, String current_lat, String current_lng) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        // String.valueOf on a String argument returns the same text, but a null current_sort
        // becomes the literal text "null" instead of being dropped like the raw null values in
        // other keys.
        params.put("sort", String.valueOf(current_sort));
        params.put("current_lat", current_lat);
        params.put("current_lng", current_lng);
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pagePerson_Sort(body);
    }


    /**
     * Unlike pagePerson_Sort, this body carries no plat key.
     */
    public Observable<PageRes<UserLine>> pagePerson_Search(int rows, int page, String keyword, String current_lat, String current_lng) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("keyword", keyword);
        params.put("current_lat", current_lat);
        params.put("current_lng", current_lng);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pagePerson_Search(body);
    }


    /**
     * Paged friend list; the body holds only rows and page.
     */
    public Observable<PageRes<UserLine>> pagePerson_MyFriends(int rows, int page) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        // This method subscribes on the io scheduler and delivers results on the Android main
        // thread; the other methods in this class leave scheduling to the caller.
        return webService.pagePerson_MyFriends(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Paged list of followed users filtered by searchKey, which is sent under keyword.
     */
    public Observable<PageRes<UserLine>> pagePerson_MyCare(int rows, int page, String searchKey) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("keyword", searchKey);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pagePerson_MyCare(body);
    }


    /**
     * Same body as pagePerson_MyCare, sent to the followers endpoint.
     */
    public Observable<PageRes<UserLine>> pagePerson_FocusedMe(int rows, int page, String searchKey) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("keyword", searchKey);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pagePerson_FocusedMe(body);
    }


    /**
     * Same body as pagePerson_MyCare, sent to the visitors endpoint.
     */
    public Observable<PageRes<UserLine>> pagePerson_VisitedMe(int rows, int page, String searchKey) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("keyword", searchKey);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pagePerson_VisitedMe(body);
    }


    /**
     * Same body as pagePerson_MyCare, sent to the chat-partner endpoint.
     */
    public Observable<PageRes<UserLine>> pagePerson_ChattedMe(int rows, int page, String searchKey) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("keyword", searchKey);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pagePerson_ChattedMe(body);
    }


    /**
     * Passes country code and language straight to the service, which decides how they appear in
     * the request.
     */
    public Observable<CommonRes<Site>> getSiteAbout(String country_code, String lang) {
        return webService.getSiteAbout(country_code, lang);
    }


    /**
     * Product list for a country and language, passed through without a JSON body.
     */
    public Observable<PageRes<Product>> getProductList(String country_code, String lang) {
        return webService.getProductList(country_code, lang);
    }


    /**
     * Skill list selected by the single argument, passed through unchanged.
     */
    public Observable<PageRes<Skill>> getSkillList(String front_or_backend_end) {
        return webService.getSkillList(front_or_backend_end);
    }


    /**
     * Gift catalogue for a country; this and the dictionary lists below are pass-throughs keyed by
     * country_code.
     */
    public Observable<PageRes<Gift>> getGiftList(String country_code) {
        return webService.getGiftList(country_code);
    }


    public Observable<PageRes<Capital>> getCapitalList(String country_code) {
        return webService.getCapitalList(country_code);
    }


    public Observable<PageRes<Education>> getEducationList(String country_code) {
        return webService.getEducationList(country_code);
    }


    public Observable<PageRes<Income>> getIncomeList(String country_code) {
        return webService.getIncomeList(country_code);
    }


    public Observable<PageRes<Relation>> getRelationList(String country_code) {
        return webService.getRelationList(country_code);
    }


    public Observable<PageRes<Seek>> getSeekList(String country_code) {
        return webService.getSeekList(country_code);
    }


    public Observable<PageRes<Assort>> getAssortList(String country_code) {
        return webService.getAssortList(country_code);
    }


    /**
     * Job list keyed by both country and language, unlike the country-only lists above.
     */
    public Observable<PageRes<Job>> getJobList(String country_code, String lang) {
        return webService.getJobList(country_code, lang);
    }


    /**
     * Enumeration values for one service type in one language.
     */
    public Observable<PageRes<ServEnum>> getServEnumList(String servType, String lang) {
        return webService.getServEnumList(servType, lang);
    }

    /**
     * Country list with no arguments at all.
     */
    public Observable<PageRes<Country>> getCountryList() {
        return webService.getCountryList();
    }


    /**
     * Gold balance of the account the service call identifies; no arguments are sent from here.
     */
    public Observable<GoldBalanceRes> getGoldBalance() {
        return webService.getGoldBalance();
    }


    /**
     * Cash balance, passed through with no arguments.
     */
    public Observable<CashBalanceRes> getCashBalance() {
        return webService.getCashBalance();
    }


    /**
     * Charges for talk time with another user: to_uid is sent as text and the elapsed seconds go
     * under quantity, so 90 seconds produces "quantity":"90".
     */
    public Observable<BasicRes> talkCharging(long to_uid, int current_sec) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("to_uid", String.valueOf(to_uid));
        params.put("quantity", String.valueOf(current_sec));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.talkCharging(body);
    }


    /**
     * Caller-side hang-up: the other party's id goes under seller_id, giftGoldCoin under price and
     * talkTime under minqty.
     */
    public Observable<BizRes> voiceCaller_Hangup(long userID, int giftGoldCoin, int talkTime) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("seller_id", String.valueOf(userID));
        params.put("price", String.valueOf(giftGoldCoin));
        params.put("minqty", String.valueOf(talkTime));
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.voiceCaller_Hangup(body);
    }


    /**
     * Callee-side hang-up: the same body as the caller side except that the other party's id goes
     * under buyer_id instead of seller_id.
     */
    public Observable<BizRes> voiceCallee_Hangup(long userID, int giftGoldCoin, int talkTime) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("buyer_id", String.valueOf(userID));
        params.put("price", String.valueOf(giftGoldCoin));
        params.put("minqty", String.valueOf(talkTime));
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.voiceCallee_Hangup(body);
    }


    /**
     * Subscription purchase: totalGoldCoin is sent as price and the month count under quantity, so
     * 300 coins for 3 months gives "price":"300","quantity":"3".
     */
    public Observable<BizRes> subscriber(long userID, int totalGoldCoin, int mouths) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("seller_id", String.valueOf(userID));
        params.put("price", String.valueOf(totalGoldCoin));
        params.put("quantity", String.valueOf(mouths));
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.subscriber(body);
    }


    /**
     * Both ids are passed to the service as numbers, without a JSON body.
     */
    public Observable<PeriodRes> getUserSubscriberPeriod(long getUserID, long sellerID) {
        return webService.getUserSubscriberPeriod(getUserID, sellerID);
    }


    /**
     * Sends a gift: uid becomes acceptor_id, gid becomes gift_id and coloct is sent under source.
     */
    public Observable<GiftSendRes> giftSend(long uid, String gid, int qty, String coloct) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("acceptor_id", String.valueOf(uid));
        params.put("gift_id", gid);
        params.put("quantity", String.valueOf(qty));
        params.put("source", coloct);
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.giftSend(body);
    }


    /**
     * Creates an order; cate_id is sent as item_id, unit_price as price and total_quantity as
     * quantity, all as text.
     */
    public Observable<CommonRes<Order>> orderCreate(long uid, String cate_id, int unit_price, int total_quantity, String deliverytime, String memo) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("seller_id", String.valueOf(uid));
        params.put("item_id", cate_id);
        params.put("price", String.valueOf(unit_price));
        params.put("quantity", String.valueOf(total_quantity));
        // deliverytime is already a String, so String.valueOf changes only a null, which becomes
        // the text "null".
        params.put("deliverytime", String.valueOf(deliverytime));
        params.put("memo", memo);
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.orderCreate(body);
    }


    /**
     * Order detail fetched by id, passed straight through.
     */
    public Observable<OrderRes> getOrderDetail(String orderID) {
        return webService.getOrderDetail(orderID);
    }


    /**
     * The cancel, confirm, refuse, deliver and receipt methods below all build the same one-key
     * body and differ only in the service endpoint they call.
     */
    public Observable<BasicRes> orderCancel(String order_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        // A null order_id is sent as the text "null" because String.valueOf is applied.
        params.put("order_id", String.valueOf(order_id));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.orderCancel(body);
    }


    public Observable<BasicRes> orderConfirm(String order_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", String.valueOf(order_id));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.orderConfirm(body);
    }


    public Observable<BasicRes> orderRefuse(String order_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", String.valueOf(order_id));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.orderRefuse(body);
    }


    public Observable<BasicRes> orderDeliver(String order_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", String.valueOf(order_id));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.orderDeliver(body);
    }


    public Observable<BasicRes> orderReceipt(String order_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", String.valueOf(order_id));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.orderReceipt(body);
    }


    /**
     * Appeal body with evidence media fields; each value passes through String.valueOf, so null
     * arguments arrive as "null" text rather than missing keys.
     */
    public Observable<BasicRes> orderAppeal(String order_id, String content, String media_name, String media_type, String media_zone) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", String.valueOf(order_id));
        params.put("content", String.valueOf(content));
        params.put("media_name", String.valueOf(media_name));
        params.put("media_type", String.valueOf(media_type));
        params.put("media_zone", String.valueOf(media_zone));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.orderAppeal(body);
    }


    /**
     * Exchanges gold coins; goldnum is sent as text, for example 50 becomes "goldnum":"50".
     */
    public Observable<BasicRes> exchangeGoldCoin(int goldnum) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("goldnum", String.valueOf(goldnum));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.exchangeGoldCoin(body);
    }


    /**
     * Withdrawal request; the currency string is sent under curKey.
     */
    public Observable<BasicRes> withdraw(String acct_id, double money, String currency_str) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("acct_id", String.valueOf(acct_id));
        // String.valueOf of a double always writes a decimal point, so 100 becomes "100.0" and
        // 12.5 becomes "12.5".
        params.put("money", String.valueOf(money));
        params.put("curKey", currency_str);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.withdraw(body);
    }


    /**
     * Order list filtered by order_type, passed straight through.
     */
    public Observable<PageRes<Order>> bothOrder_List(String order_type) {
        return webService.bothOrder_List(order_type);
    }


    /**
     * Paged purchase orders; the body holds only rows and page.
     */
    public Observable<PageRes<Order>> pageOrder_buys(int rows, int page) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageOrder_buys(body);
    }


    /**
     * Same body as pageOrder_buys, sent to the sales endpoint.
     */
    public Observable<PageRes<Order>> pageOrder_sells(int rows, int page) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageOrder_sells(body);
    }


    /**
     * Paged gold coin records with the same rows/page body.
     */
    public Observable<PageRes<Goldcoin>> pageGoldcoin(int rows, int page) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageGoldcoin(body);
    }


    /**
     * Paged trade records with the same rows/page body.
     */
    public Observable<PageRes<Trade>> pageTrade(int rows, int page) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageTrade(body);
    }


    /**
     * Paged gift records for user_id; the three gift methods below build the same body and call
     * their own endpoints.
     */
    public Observable<PageRes<GiftTip>> pageGifts_Given(int rows, int page, String user_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("user_id", user_id);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageGifts_Given(body);
    }


    public Observable<PageRes<GiftTip>> pageGifts_Received(int rows, int page, String user_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("user_id", user_id);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageGifts_Received(body);
    }


    public Observable<PageRes<GiftTip>> pageGifts_MyGiven(int rows, int page, String user_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("user_id", user_id);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageGifts_MyGiven(body);
    }


    public Observable<PageRes<GiftTip>> pageGifts_MyReceived(int rows, int page, String user_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("user_id", user_id);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageGifts_MyReceived(body);
    }

    /**
     * Post API & Interface
     */
    public Observable<CommonRes<Post>> postMedia(String payload, String thumb_img, String media_name, String media_type, String media_zone, int openLimit) {
        // Publishes a post with media metadata; openLimit is the only numeric field and is sent as
        // text.
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("payload", payload);
        params.put("thumb_img", thumb_img);
        params.put("media_name", media_name);
        params.put("media_type", media_type);
        params.put("media_zone", media_zone);
        params.put("open_limit", String.valueOf(openLimit));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.postMedia(body);
    }


    /**
     * Post text fetched by post id, passed straight through.
     */
    public Observable<CommonRes<PostText>> getPostTextByID(String post_id) {
        return webService.getPostTextByID(post_id);
    }


    /**
     * Sends a gift attached to a post: the same keys as giftSend except that post_id replaces
     * source.
     */
    public Observable<GiftSendRes> postGiftSend(long acceptor_id, String gift_id, int quantity, String post_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("acceptor_id", String.valueOf(acceptor_id));
        params.put("gift_id", gift_id);
        params.put("quantity", String.valueOf(quantity));
        params.put("post_id", post_id);
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.postGiftSend(body);
    }


    /**
     * Likes a post; the body holds only post_id.
     */
    public Observable<BasicRes> postLike(String post_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("post_id", post_id);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.postLike(body);
    }


    /**
     * Comments on a post; the comment text is sent under or_text.
     */
    public Observable<BasicRes> postCommentText(String post_id, String comment_str) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("post_id", post_id);
        params.put("or_text", comment_str);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.postCommentText(body);
    }


    /**
     * Paged comments for one post, with post_id next to rows and page.
     */
    public Observable<PageRes<Comment>> pageComment(int rows, int page, String post_id) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("post_id", post_id);

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageComment(body);
    }


    /**
     * Paged list of posts with only paging values and the platform marker.
     */
    public Observable<PageRes<Post>> pageMyPosts(int rows, int page) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pageMyPosts(body);
    }


    /**
     * post_type is sent under media_type, and user_id and keyword narrow the list.
     */
    public Observable<PageRes<Post>> pagePosts(int rows, int page, String user_id, String post_type, String keyword) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("user_id", user_id);
        params.put("media_type", post_type);
        params.put("keyword", keyword);
        /** 此处多加了一个plat项 */
        params.put("plat", "android");

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.pagePosts(body);
    }


    /**
     * Requests a payment order: biz_type, the amount and the purchase count are sent as text.
     */
    public Observable<AlipayRes> alipayGetOrder(String biz_type, double money, int buynum) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("biz_type", biz_type);
        // The double amount is sent through String.valueOf, so 9.9 becomes "9.9" and 10 becomes
        // "10.0".
        params.put("money", String.valueOf(money));
        params.put("buynum", String.valueOf(buynum));

        String paramsStr = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIATYPE_JSON), paramsStr);
        return webService.alipayGetOrder(body);
    }


}
