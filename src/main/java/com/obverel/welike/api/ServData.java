/*
 * Wraps service and skill requests so that callers receive plain callbacks. The operations are
 * applying to offer a skill, setting the price type and updown value of a user service, and
 * fetching service lists and details. Most calls go through the AuthClient singleton, while
 * getServEnumList and pageServ_List use WebClient. Each method subscribes on the io scheduler and
 * observes on the Android main thread. It routes a true status to onSuccess, a false status to
 * onFail with the server message, and a stream error to onThrowable as toString text. Unlike the
 * list callbacks in RoomData, the list callbacks here pass the server message to onSuccess along
 * with the rows and total.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.Media;
import com.obverel.welike.model.dict.ServEnum;
import com.obverel.welike.model.serv.SceneService;
import com.obverel.welike.model.serv.ServDetail;
import com.obverel.welike.model.serv.ServItem;
import com.obverel.welike.model.serv.UserService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class ServData {

    /**
     * Message-only outcome for the apply and update calls; it is a separate type from
     * RoomData.BasicCallBack despite having identical methods.
     */
    public interface BasicCallBack {
        void onSuccess(String message);
        void onFail(String message);
        void onThrowable(String message);
    }

    /**
     * Short form of the certificate-based apply: it forwards everything to the ten-string overload
     * with cert_1, cert_2 and cert_3 set to empty strings, so only the single cert value comes
     * from the caller.
     */
    public static void skillJoinApply(String userId, String categoryId, String comment, String content, String price, String unit, String cert, BasicCallBack callBack) {
        ServData.skillJoinApply(userId,  categoryId,  comment,  content,  price,  unit,  cert, "","","", callBack);
    }
    /**
     * Submits a skill application with cert plus three more certificate values. Every argument,
     * including price, is forwarded as text without parsing or checks.
     */
    public static void skillJoinApply(String userId, String categoryId, String comment, String content, String price, String unit, String cert, String cert_1, String cert_2, String cert_3, BasicCallBack callBack) {
        AuthClient.getInstance().skillJoinApply(userId, categoryId, comment, content, price, unit, cert, cert_1, cert_2, cert_3)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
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

    /**
     * Media-based apply. Its seventh parameter has the same position as cert in the certificate
     * overload and is told apart only by its type, so a literal null in that position is ambiguous
     * and will not compile unless it is cast.
     */
    public static void skillJoinApply(String userId, String categoryId, String serv_title, String serv_descr, String price, String unit, List<Media> medias, BasicCallBack callBack) {
        AuthClient.getInstance().skillJoinApply(userId, categoryId, serv_title, serv_descr, price, unit, medias)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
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

    /**
     * Sets priceType for the user service identified by detailId; the int is sent as given, with
     * no range check here.
     */
    public static void userService_SetPrice(String userId, String detailId, int priceType, BasicCallBack callBack) {
        AuthClient.getInstance().userService_SetPrice(userId, detailId, priceType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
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
    /**
     * Sends updown for the user service identified by detailId, unchanged and unchecked; the
     * response carries only a status and a message.
     */
    public static void userService_SetUpdown(String userId, String detailId, int updown, BasicCallBack callBack) {
        AuthClient.getInstance().userService_SetUpdown(userId, detailId, updown)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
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

    /**
     * List result for getCustomServiceList: the message, the SceneService rows and the total
     * reported by the response.
     */
    public interface SkillCallBack {
        void onSuccess(String message, List<SceneService>rows, int total);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Searches the custom service list by keyword only; no page number or page size is passed from
     * here.
     */
    public static void getCustomServiceList(String keyword, SkillCallBack skillCallBack) {
        AuthClient.getInstance().getCustomServiceList(keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<SceneService>>() {
                    @Override
                    public void accept(PageRes<SceneService> res) throws Exception {
                        if (res.getStatus()) {
                            // Rows and total are handed on unchanged, so a null rows list from the
                            // response reaches onSuccess as null.
                            List<SceneService> rows = res.getRows();
                            int total = res.getTotal();
                            skillCallBack.onSuccess(res.getMessage(), rows, total);
                        } else {
                            skillCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        skillCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * List result for getUserService_SellsList: the message, the UserService rows and the reported
     * total.
     */
    public interface ServiceCallBack {
        void onSuccess(String message, List<UserService> rows, int total);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Lists the services offered by userId, filtered by keyword, through AuthClient.
     */
    public static void getUserService_SellsList(String userId, String keyword, ServiceCallBack callBack) {
        AuthClient.getInstance().getUserService_SellsList(userId, keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<UserService>>() {
                    @Override
                    public void accept(PageRes<UserService> res) throws Exception {
                        if (res.getStatus()) {
                            List<UserService> rows = res.getRows();
                            int total = res.getTotal();
                            callBack.onSuccess(res.getMessage(), rows, total);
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

    /**
     * List result for getServEnumList: the message, the ServEnum rows and the reported total.
     */
    public interface ServEnumCallBack {
        void onSuccess(String message, List<ServEnum> rows, int total);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Loads ServEnum entries under parent_id, narrowed by keyword; unlike most calls in this class
     * it goes through WebClient rather than AuthClient.
     */
    public static void getServEnumList(String parent_id, String keyword, ServEnumCallBack callBack) {
        WebClient.getInstance().getServEnumList(parent_id, keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<ServEnum>>() {
                    @Override
                    public void accept(PageRes<ServEnum> res) throws Exception {
                        if (res.getStatus()) {
                            // The total is read directly from the response rather than computed
                            // from rows.
                            List<ServEnum> rows = res.getRows();
                            callBack.onSuccess(res.getMessage(), rows, res.getTotal());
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

    /**
     * List result for pageServ_List: the message, the ServItem rows of one page and the reported
     * total.
     */
    public interface PageServCallBack {
        void onSuccess(String message, List<ServItem> rows, int total);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Fetches one page of services by forwarding pageNum, pageSize, keyword, skillId, sort and
     * order to WebClient's pageMaker_Serv. sort and order are strings passed through without
     * validation.
     */
    public static void pageServ_List(int pageNum, int pageSize, String keyword, String skillId, String sort, String order, PageServCallBack callBack) {
        WebClient.getInstance().pageMaker_Serv(pageNum, pageSize, keyword, skillId, sort, order)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<ServItem>>() {
                    @Override
                    public void accept(PageRes<ServItem> res) throws Exception {
                        if (res.getStatus()) {
                            List<ServItem> rows = res.getRows();
                            int total = res.getTotal();
                            callBack.onSuccess(res.getMessage(), rows, total);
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

    /**
     * Single-object outcome in which onSuccess takes the message first and the ServDetail second,
     * the reverse order of the single-object callbacks in RoomData.
     */
    public interface ServDetailCallBack {
        void onSuccess(String message, ServDetail serv);
        void onFail(String message);
        void onThrowable(String message);
    }
    /**
     * Loads one service detail identified by detailId, sending userId along with it to AuthClient.
     */
    public static void getUserServDetail(String detailId, String userId, ServDetailCallBack callBack) {
        AuthClient.getInstance().getUserServDetail(detailId, userId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonRes<ServDetail>>() {
                    @Override
                    public void accept(CommonRes<ServDetail> res) throws Exception {
                        if (res.getStatus()) {
                            // The result is passed on without a null check, so a true status with
                            // no result reaches onSuccess as null.
                            ServDetail serv = res.getResult();
                            callBack.onSuccess(res.getMessage(), serv);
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
