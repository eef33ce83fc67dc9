/*
 * Declares Retrofit endpoints for the main API: language-keyed dictionary lists, user and maker
 * listings, subscriptions and voice billing, posts and comments, orders, gifts, balances and
 * withdrawals. Retrofit builds the implementation from these annotations, and each method returns
 * an RxJava Observable whose HTTP request is sent only when it is subscribed. The GET dictionary
 * calls take the language as a path segment, while the POST list and action calls take a
 * RequestBody the caller builds. Every path begins with a slash, so Retrofit resolves it against
 * the host of the base URL and drops any path the base URL carries.
 */
package com.obverel.welike.api.service;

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

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * No method sets a header or media type, so paging, filters and the body's content type all come
 * from the RequestBody the caller builds.
 */
public interface WebService {

    /**
     * Unlike the other Sys lists, this one takes no lang path segment.
     */
    @GET("/api/Sys/Country/List")
    Observable<PageRes<Country>> getCountryList();

    /**
     * Retrofit URL-encodes path values, so a hyphenated locale tag passes through unchanged, while
     * a slash in lang is escaped instead of adding a segment.
     */
    @GET("/api/Sys/Capital/List/{lang}")
    Observable<PageRes<Capital>> getCapitalList(@Path("lang") String lang);

    @GET("/api/Sys/Assort/List/{lang}")
    Observable<PageRes<Assort>> getAssortList(@Path("lang") String lang);

    /**
     * A null assortKey is dropped from the URL by Retrofit, so the list is requested without the
     * assort_key filter.
     */
    @GET("/api/Sys/Job/List/{lang}")
    Observable<PageRes<Job>> getJobList(@Path("lang") String lang, @Query("assort_key") String assortKey);

    @GET("/api/Sys/Income/List/{lang}")
    Observable<PageRes<Income>> getIncomeList(@Path("lang") String lang);

    @GET("/api/Sys/Education/List/{lang}")
    Observable<PageRes<Education>> getEducationList(@Path("lang") String lang);

    /**
     * Both lang and channel fill path segments; Retrofit throws before any request is sent if
     * either value is null.
     */
    @GET("/api/Sys/Site/{lang}/{channel}")
    Observable<CommonRes<Site>> getSiteAbout(@Path("lang") String lang, @Path("channel") String channel);

    @GET("/api/Sys/Gift/List/{lang}")
    Observable<PageRes<Gift>> getGiftList(@Path("lang") String lang);

    @GET("/api/Sys/Relation/List/{lang}")
    Observable<PageRes<Relation>> getRelationList(@Path("lang") String lang);

    @GET("/api/Sys/Skill/all/{lang}")
    Observable<PageRes<Skill>> getSkillList(@Path("lang") String lang);

    /**
     * type is a query parameter, so null leaves it out of the URL; getServEnumList below follows
     * the same rule.
     */
    @GET("/api/Sys/Product/List/{lang}")
    Observable<PageRes<Product>> getProductList(@Path("lang") String lang, @Query("type") String type);

    @GET("/api/Sys/Serv/List/{lang}")
    Observable<PageRes<ServEnum>> getServEnumList(@Path("lang") String lang, @Query("type") String type);

    @GET("/api/Sys/Seek/List/{lang}")
    Observable<PageRes<Seek>> getSeekList(@Path("lang") String lang);

    /**
     * These Maker and Person listings differ only in path and element type: the Maker calls yield
     * UserActor, Maker/Serv yields ServItem, and the Person and Search calls yield UserLine.
     */
    @POST("/api/Users/Maker/guess")
    Observable<PageRes<UserActor>> pageMaker_Guess(@Body RequestBody body);

    @POST("/api/Users/Maker/First")
    Observable<PageRes<UserActor>> pageActor_First(@Body RequestBody body);

    @POST("/api/Users/Maker/New")
    Observable<PageRes<UserActor>> pageActor_New(@Body RequestBody body);

    @POST("/api/Users/Maker/Couple")
    Observable<PageRes<UserActor>> pageActor_Couple(@Body RequestBody body);

    @POST("/api/Users/Maker/Sort")
    Observable<PageRes<UserActor>> pageMaker_Sort(@Body RequestBody body);

    @POST("/api/Users/Maker/Serv")
    Observable<PageRes<ServItem>> pageMaker_Serv(@Body RequestBody body);

    @POST("/api/Users/Person/Sort")
    Observable<PageRes<UserLine>> pagePerson_Sort(@Body RequestBody body);

    @POST("/api/Users/Search")
    Observable<PageRes<UserLine>> pagePerson_Search(@Body RequestBody body);

    @POST("/api/Users/Person/FocusedMe")
    Observable<PageRes<UserLine>> pagePerson_FocusedMe(@Body RequestBody body);

    @POST("/api/Users/Person/MyFriends")
    Observable<PageRes<UserLine>> pagePerson_MyFriends(@Body RequestBody body);

    @POST("/api/Users/Person/ChattedMe")
    Observable<PageRes<UserLine>> pagePerson_ChattedMe(@Body RequestBody body);

    @POST("/api/Users/Person/VisitedMe")
    Observable<PageRes<UserLine>> pagePerson_VisitedMe(@Body RequestBody body);

    @POST("/api/Users/Person/MyCare")
    Observable<PageRes<UserLine>> pagePerson_MyCare(@Body RequestBody body);

    /**
     * seller_id and buyer_id are primitive longs, so both parameters are always sent; a zero id
     * goes out as 0 and is never omitted.
     */
    @GET("/api/Biz/Subscriber/getUserPeriod")
    Observable<PeriodRes> getUserSubscriberPeriod(@Query("seller_id") long seller_id, @Query("buyer_id") long buyer_id);

    @POST("/api/Biz/Subscriber/Save")
    Observable<BizRes> subscriber(@Body RequestBody body);

    /**
     * This and voiceCallee_Hangup both return BizRes but post to different Voice paths, Call and
     * callee.
     */
    @POST("/api/Biz/Voice/Call")
    Observable<BizRes> voiceCaller_Hangup(@Body RequestBody body);

    @POST("/api/Biz/Voice/callee")
    Observable<BizRes> voiceCallee_Hangup(@Body RequestBody body);

    @POST("/api/Biz/Talk/Charging")
    Observable<BasicRes> talkCharging(@Body RequestBody body);

    @GET("/api/Upgrade/Android/UpdateV2")
    Observable<UpgradeRes> getAndroidUpdateVersions();

    @POST("/api/Post/PageList")
    Observable<PageRes<Post>> pagePosts(@Body RequestBody body);

    /**
     * postId is a String path segment, so a numeric id must be converted by the caller, and it is
     * URL-encoded like any path value.
     */
    @GET("/api/Post/text/{post_id}")
    Observable<CommonRes<PostText>> getPostTextByID(@Path("post_id") String postId);

    @POST("/api/Post/Comment/List")
    Observable<PageRes<Comment>> pageComment(@Body RequestBody body);

    @POST("/api/Post/Comment/SaveText")
    Observable<BasicRes> postCommentText(@Body RequestBody body);

    @POST("/api/Post/SaveLike")
    Observable<BasicRes> postLike(@Body RequestBody body);

    @POST("/api/Post/MyList")
    Observable<PageRes<Post>> pageMyPosts(@Body RequestBody body);

    /**
     * The other post writes answer with BasicRes; this one returns a Post wrapped in CommonRes.
     */
    @POST("/api/Post/PostMedia")
    Observable<CommonRes<Post>> postMedia(@Body RequestBody body);

    @POST("/api/Alipay/AppPay")
    Observable<AlipayRes> alipayGetOrder(@Body RequestBody body);

    /**
     * Cancel through Receipt return only BasicRes, so the order's state after one of these actions
     * has to be read through getOrderDetail.
     */
    @POST("/api/Biz/Order/Cancel")
    Observable<BasicRes> orderCancel(@Body RequestBody body);

    @POST("/api/Biz/Order/Appeal")
    Observable<BasicRes> orderAppeal(@Body RequestBody body);

    @POST("/api/Biz/Order/Refuse")
    Observable<BasicRes> orderRefuse(@Body RequestBody body);

    @POST("/api/Biz/Order/Deliver")
    Observable<BasicRes> orderDeliver(@Body RequestBody body);

    @POST("/api/Biz/Order/Confirm")
    Observable<BasicRes> orderConfirm(@Body RequestBody body);

    @POST("/api/Biz/Order/Receipt")
    Observable<BasicRes> orderReceipt(@Body RequestBody body);

    /**
     * The only order call returning an Order object directly, wrapped in CommonRes.
     */
    @POST("/api/Biz/Order/Create")
    Observable<CommonRes<Order>> orderCreate(@Body RequestBody body);

    /**
     * Returns a PageRes yet takes no body, so peerId in the path is the only input and no page can
     * be chosen.
     */
    @GET("/api/biz/Order/both/{peer_id}")
    Observable<PageRes<Order>> bothOrder_List(@Path("peer_id") String peerId);

    @GET("/api/Biz/Order/{order_id}")
    Observable<OrderRes> getOrderDetail(@Path("order_id") String orderId);

    @POST("/api/v2/biz/Order/buys")
    Observable<PageRes<Order>> pageOrder_buys(@Body RequestBody body);

    @POST("/api/v2/biz/Order/sells")
    Observable<PageRes<Order>> pageOrder_sells(@Body RequestBody body);

    /**
     * The four gift lists share GiftTip elements and a caller-built body and differ only in path.
     */
    @POST("/api/biz/Gifts/Given/list")
    Observable<PageRes<GiftTip>> pageGifts_Given(@Body RequestBody body);

    @POST("/api/biz/Gifts/Received/list")
    Observable<PageRes<GiftTip>> pageGifts_Received(@Body RequestBody body);

    @POST("/api/biz/Gifts/MyReceived/list")
    Observable<PageRes<GiftTip>> pageGifts_MyReceived(@Body RequestBody body);

    @POST("/api/biz/Gifts/MyGiven/list")
    Observable<PageRes<GiftTip>> pageGifts_MyGiven(@Body RequestBody body);

    /**
     * Posts under the Post path, while giftSend posts under the Biz path; both return GiftSendRes.
     */
    @POST("/api/Post/Gift/Send")
    Observable<GiftSendRes> postGiftSend(@Body RequestBody body);

    @POST("/api/Biz/Gift/Send")
    Observable<GiftSendRes> giftSend(@Body RequestBody body);

    @POST("/api/biz/Trade/List")
    Observable<PageRes<Trade>> pageTrade(@Body RequestBody body);

    @POST("/api/biz/Goldcoin/List")
    Observable<PageRes<Goldcoin>> pageGoldcoin(@Body RequestBody body);

    @POST("/api/Biz/Balance/Cash")
    Observable<CashBalanceRes> getCashBalance();

    @POST("/api/Biz/Balance/Goldcoin")
    Observable<GoldBalanceRes> getGoldBalance();

    /**
     * withdraw and exchangeGoldCoin return only BasicRes, so an updated balance has to be fetched
     * again with getCashBalance or getGoldBalance.
     */
    @POST("/api/Biz/Withdraw")
    Observable<BasicRes> withdraw(@Body RequestBody body);

    @POST("/api/Biz/ExchangeGoldCoin")
    Observable<BasicRes> exchangeGoldCoin(@Body RequestBody body);
}
