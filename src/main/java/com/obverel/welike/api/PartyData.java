/*
 * Wraps each party, ticket and cloud-player request of the RTM client in a static method that runs
 * the request on RxJava's I/O scheduler and hands the outcome to a caller-supplied callback on the
 * Android main thread. Every method follows one path: call RtmClient.getInstance(), subscribe,
 * then send the response to onSuccess or onFail by its status flag, or send any error the stream
 * signals to onThrowable. The class holds no fields, so calls are independent and can be made in
 * any order. The callback interfaces differ only in what onSuccess receives.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.UserLine;
import com.obverel.welike.model.parties.CloudPlayer;
import com.obverel.welike.model.parties.Party;
import com.obverel.welike.model.parties.Ticket;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

/**
 * Static-only and stateless. Each method returns void and keeps no handle on the subscription, so
 * a caller cannot cancel a request through this class once it has started.
 */
public class PartyData {
    /**
     * Result contract for paged party lists. onSuccess gets the rows of one page together with the
     * total reported by the same response, and the total can be compared with the rows already
     * shown to decide whether to request another page.
     */
    public interface PartyCallBack {
        void onSuccess(List<Party> list, int total);
        void onFail(String message);
        void onThrowable(String error);
    }
    /**
     * Same three-way contract as PartyCallBack, but the rows are UserLine entries for the members
     * of one party.
     */
    public interface UserCallBack {
        void onSuccess(List<UserLine> list, int total);
        void onFail(String message);
        void onThrowable(String error);
    }
    /**
     * For calls whose response carries only a status and a message. The server's message goes to
     * onSuccess or onFail unchanged, so it may be shown to the user on either outcome.
     */
    public interface BasicCallBack {
        void onSuccess(String message);
        void onFail(String message);
        void onThrowable(String error);
    }
    /**
     * Passes page, size and keyword to partiesSelf_list unchanged, with no paging arithmetic or
     * keyword trimming here. Whatever page numbering and empty-keyword meaning the server expects
     * must therefore come from the caller.
     */
    public static void private_list(int page, int size, String keyword, PartyData.PartyCallBack partyCallBack) {
        // subscribeOn runs the request on the I/O pool instead of the calling thread. observeOn
        // then moves delivery to the main thread, so both consumers below may update views but
        // must not block.
        RtmClient.getInstance().partiesSelf_list(page, size, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Party>>() {
                    @Override
                    public void accept(PageRes<Party> res) throws Exception {
                        // A response that arrives with status false is a refusal by the server and
                        // goes to onFail with its message. Only errors signalled by the stream
                        // itself, such as I/O or parse failures, reach onThrowable.
                        if (res.getStatus()) {
                            // Rows and total are passed on without checks, so an implementation
                            // should be ready for an empty or null row list when the status is
                            // true.
                            partyCallBack.onSuccess(res.getRows(), res.getTotal());
                        } else {
                            partyCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Callers get text, not the Throwable. Throwable.toString gives the
                        // exception's class name, followed by a colon and its message when there
                        // is one, so the stack trace and cause are dropped here.
                        partyCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Same flow and callback as private_list, but the request goes to partiesPublic_list. One
     * PartyCallBack implementation can therefore serve both lists.
     */
    public static void public_list(int page, int size, String keyword, PartyData.PartyCallBack partyCallBack) {
        RtmClient.getInstance().partiesPublic_list(page, size, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Party>>() {
                    @Override
                    public void accept(PageRes<Party> res) throws Exception {
                        if (res.getStatus()) {
                            partyCallBack.onSuccess(res.getRows(), res.getTotal());
                        } else {
                            partyCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        partyCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * Pages through the members of the party named by partiesId, filtered by keyword. The four
     * request arguments are forwarded in this order to partiesUsers_list, and the results arrive
     * as UserLine rows.
     */
    public static void partyUser_list(int page, int size, String partiesId, String keyword, PartyData.UserCallBack userCallBack) {
        RtmClient.getInstance().partiesUsers_list(page, size, partiesId, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserLine>>() {
                    @Override
                    public void accept(PageRes<UserLine> res) throws Exception {
                        if (res.getStatus()) {
                            userCallBack.onSuccess(res.getRows(), res.getTotal());
                        } else {
                            userCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        userCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Forwards hash and bid to parties_PreAdded. The response carries only a status and a message,
     * so nothing about the party comes back to the caller.
     */
    public static void preAdded(String hash, long bid, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().parties_PreAdded(hash, bid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            basicCallBack.onSuccess(res.getMessage());
                        } else {
                            basicCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * onSuccess receives the result object and the message of the same response. A true status
     * with a null result is passed on without a check, so an implementation should handle a null
     * party.
     */
    public interface PartyInfoCallBack {
        void onSuccess(Party party, String message);
        void onFail(String message);
        void onThrowable(String error);
    }
    /**
     * Passes hash and oper through to getPartyInfo. It reads a CommonRes that holds a single Party
     * instead of a page, so there is no total here.
     */
    public static void getPartyInfo(String hash, String oper, PartyData.PartyInfoCallBack partyInfoCallBack) {
        RtmClient.getInstance().getPartyInfo(hash, oper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<Party>>() {
                    @Override
                    public void accept(CommonRes<Party> res) throws Exception {
                        if (res.getStatus()) {
                            // The message is passed along with the result, so a caller can show
                            // the server's text even when the call succeeds.
                            partyInfoCallBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
                            partyInfoCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        partyInfoCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Has the same signature as PartyInfoCallBack but is a separate type, so one implementation
     * cannot be handed to both createParty and getPartyInfo unless it implements both interfaces.
     */
    public interface CreateCallBack {
        void onSuccess(Party party, String message);
        void onFail(String message);
        void onThrowable(String error);
    }
    /**
     * Forwards the seven fields to createParty in this order. start and end are plain strings, so
     * the caller must format them as the server expects. On success the Party object from the
     * response is passed to the callback.
     */
    public static void createParty(String room, String info, String poster, String start, String end, String para, int tid, PartyData.CreateCallBack createCallBack) {
        RtmClient.getInstance().createParty(room, info, poster, start, end, para, tid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<Party>>() {
                    @Override
                    public void accept(CommonRes<Party> res) throws Exception {
                        if (res.getStatus()) {
                            createCallBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
                            createCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        createCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Unlike createParty, takes the start as a Date plus a dayCount. The Date object is handed to
     * parties_Restart as it is, so how it is serialised is decided there and not in this method.
     */
    public static void restart(String hash, long bid, Date startTime, String remark, int dayCount, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().parties_Restart(hash, bid, startTime, remark, dayCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        // This consumer names its parameter basicRes instead of res but follows
                        // the same status split as the other BasicRes handlers.
                        if (basicRes.getStatus()) {
                            basicCallBack.onSuccess(basicRes.getMessage());
                        } else {
                            basicCallBack.onFail(basicRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * hash selects the party to change, and room, remark and poster are forwarded to
     * parties_Update. Only a status and message come back, so a caller that wants the updated
     * Party must fetch it again with getPartyInfo.
     */
    public static void update(String hash, String room, String remark, String poster, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().parties_Update(hash, room, remark, poster)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            basicCallBack.onSuccess(res.getMessage());
                        } else {
                            basicCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * Delivers one Ticket with the response message. As with the other single-result callbacks,
     * the ticket is not null-checked before onSuccess.
     */
    public interface TicketInfoCallBack {
        void onSuccess(Ticket ticket, String message);
        void onFail(String message);
        void onThrowable(String error);
    }
    /**
     * Looks up a ticket by party hash, user and bid through getPartyTicket. A status false here
     * means the server reported no usable ticket, and its message goes to onFail.
     */
    public static void getPartyTicket(String hash, String user, long bid, PartyData.TicketInfoCallBack ticketInfoCallBack) {
        RtmClient.getInstance().getPartyTicket(hash, user, bid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<Ticket>>() {
                    @Override
                    public void accept(CommonRes<Ticket> res) throws Exception {
                        if (res.getStatus()) {
                            ticketInfoCallBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
                            ticketInfoCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        ticketInfoCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * Takes the same party and user arguments as parties_Exit. The class does not track whether an
     * enter came before an exit, so the caller must keep the order.
     */
    public static void parties_Enter(String party, String user, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().parties_Enter(party, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            basicCallBack.onSuccess(res.getMessage());
                        } else {
                            basicCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Mirror of parties_Enter, sent to parties_Exit with the same BasicRes handling.
     */
    public static void parties_Exit(String party, String user, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().parties_Exit(party, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            basicCallBack.onSuccess(res.getMessage());
                        } else {
                            basicCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * Sends party and user to parties_ScenePayEnter. Its pairing with parties_SceneExit is not
     * enforced here, so the caller owns the sequence.
     */
    public static void parties_ScenePayEnter(String party, String user, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().parties_ScenePayEnter(party, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            basicCallBack.onSuccess(res.getMessage());
                        } else {
                            basicCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Mirror of parties_ScenePayEnter, sent to parties_SceneExit.
     */
    public static void parties_SceneExit(String party, String user, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().parties_SceneExit(party, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            basicCallBack.onSuccess(res.getMessage());
                        } else {
                            basicCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * Starts the exchange handled by parties_MinPayStart for one party and user. Nothing here
     * stops a second start before parties_MinPayEnd is called.
     */
    public static void parties_MinPayStart(String party, String user, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().parties_MinPayStart(party, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            basicCallBack.onSuccess(res.getMessage());
                        } else {
                            basicCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Ends the exchange begun by parties_MinPayStart, with identical argument order and result
     * routing.
     */
    public static void parties_MinPayEnd(String party, String user, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().parties_MinPayEnd(party, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            basicCallBack.onSuccess(res.getMessage());
                        } else {
                            basicCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }
    /**
     * Delivers the CloudPlayer from the response along with its message. onFail and onThrowable
     * carry only text.
     */
    public interface CloudPlayerCallBack {
        void onSuccess(CloudPlayer player, String message);
        void onFail(String message);
        void onThrowable(String error);
    }

    /**
     * Sends name, address and video to cloudPlayer_Create. On success the caller receives the
     * server's CloudPlayer object, whose identifier is what cloudPlayer_Delete later needs.
     */
    public static void cloudPlayer_Create(String name, String address, String video, CloudPlayerCallBack cloudPlayerCallBack) {
        RtmClient.getInstance().cloudPlayer_Create(name, address, video)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<CloudPlayer>>() {
                    @Override
                    public void accept(CommonRes<CloudPlayer> res) throws Exception {
                        if (res.getStatus()) {
                            cloudPlayerCallBack.onSuccess(res.getResult(), res.getMessage());
                        } else {
                            cloudPlayerCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        cloudPlayerCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * Deletes by cloudId alone. The outcome is reported through BasicCallBack, so no CloudPlayer
     * data comes back.
     */
    public static void cloudPlayer_Delete(String cloudId, PartyData.BasicCallBack basicCallBack) {
        RtmClient.getInstance().cloudPlayer_Delete(cloudId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus()) {
                            basicCallBack.onSuccess(res.getMessage());
                        } else {
                            // A failed delete, such as an unknown cloudId refused by the server,
                            // arrives here as text, not as an exception.
                            basicCallBack.onFail(res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        basicCallBack.onThrowable(throwable.toString());
                    }
                });
    }
}
