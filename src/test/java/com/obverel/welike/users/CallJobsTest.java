/*
 * Tests one-to-one voice calls between the signed-in app user and a scripted peer, plus the
 * billing that follows. Side plays the remote user with its own RTM client and RTC engine: it
 * answers, refuses or ignores invitations according to its answer field and records what it saw in
 * heard. The helpers seed the stub server's store with coins and a per-minute voice price, then
 * build the intent the user's home page would build. talk advances the main looper's clock so
 * timers in the call screen fire, and the tests then read bills and coin balances back from the
 * stub server. Every test signs in first, because the app's caller side needs its RTM login before
 * it can invite.
 */
package com.obverel.welike.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.dialog.CompCallDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import stubserver.RoomApi;
import stubserver.User;

/** D6: a voice call from both sides (CallUserActivity), with its billing. */
public class CallJobsTest extends AppTest {

    /** The other side of the call: its own RTM client and call manager, and an RTC engine. */
    static class Side extends IRtcEngineEventHandler implements RtmClientListener, RtmCallEventListener {
        /**
         * The stub server's record of this peer; its id is the RTM login name and the RTC uid.
         */
        final User user;
        final RtmClient rtm = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", this);
        final RtmCallManager calls = rtm.getRtmCallManager();
        final RtcEngine rtc = RtcEngine.create(RuntimeEnvironment.getApplication(), "app", this);
        /** "accept", "refuse" or "" (leave ringing) for an incoming invitation */
        String answer = "accept";
        /**
         * Set from the invitation callbacks and polled by the tests' waitFor conditions:
         * "ringing", "accepted" or "canceled".
         */
        volatile String heard = "";

        Side(User user) {
            this.user = user;
            // The listener is registered before login so invitations arriving right after login
            // are not missed.
            calls.setEventListener(this);
            rtm.login("token", String.valueOf(user.id), null);
        }

        /** Calls the app's user: joins the call channel as the app's caller does, then invites. */
        void call(User callee, String channel) {
            // Joins the RTC channel before sending the invitation, and the invitation content is
            // the channel name, which is how the callee learns where to join.
            rtc.joinChannel("token", channel, "", (int) user.id);
            LocalInvitation invitation = calls.createLocalInvitation(String.valueOf(callee.id));
            invitation.setContent(channel);
            calls.sendLocalInvitation(invitation, null);
        }

        /**
         * Marks "ringing" for every invitation, so a test can tell that the call reached this side
         * even when the answer is "" and nothing further happens.
         */
        public void onRemoteInvitationReceived(RemoteInvitation invitation) {
            heard = "ringing";
            if (answer.equals("accept")) {
                calls.acceptRemoteInvitation(invitation, null);
                // The accepting side joins the channel named in the invitation content, the same
                // channel the caller joined.
                rtc.joinChannel("token", invitation.getContent(), "", (int) user.id);
            } else if (answer.equals("refuse")) {
                calls.refuseRemoteInvitation(invitation, null);
            }
        }

        /**
         * Only accepted, and remote canceled below, change heard; the other callbacks are no-ops
         * required by the two listener interfaces.
         */
        public void onLocalInvitationAccepted(LocalInvitation invitation, String response) { heard = "accepted"; }
        public void onLocalInvitationReceivedByPeer(LocalInvitation invitation) { }
        public void onLocalInvitationRefused(LocalInvitation invitation, String response) { }
        public void onLocalInvitationCanceled(LocalInvitation invitation) { }
        public void onLocalInvitationFailure(LocalInvitation invitation, int errorCode) { }
        public void onRemoteInvitationAccepted(RemoteInvitation invitation) { }
        public void onRemoteInvitationRefused(RemoteInvitation invitation) { }
        public void onRemoteInvitationCanceled(RemoteInvitation invitation) { heard = "canceled"; }
        public void onRemoteInvitationFailure(RemoteInvitation invitation, int errorCode) { }
        public void onConnectionStateChanged(int state, int reason) { }
        public void onMessageReceived(RtmMessage message, String peerId) { }
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) { }
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) { }
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) { }
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) { }
        public void onTokenExpired() { }
        public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) { }
    }

    /** A user with coins and a voice price (the skill "Voice", id 1), signed in or not. */
    private User user(User u, String nickname, int coins, int price) {
        // The lock is taken because the stub server reads and writes the same store while handling
        // the app's requests.
        synchronized (server.store) {
            // With no user given, a new one is created with a distinct phone number from the
            // current user count; with 3 users, for example, the number is 13700000003.
            if (u == null) u = server.store.newUser("86", String.valueOf(13700000000L + server.store.users.size()), "en");
            u.profile.addProperty("nickname", nickname);
            u.sync.addProperty("goldnum", coins);
            JsonObject p = new JsonObject();
            p.addProperty("price", price);
            // Prices are keyed "userId|skillId", with skill 1 being voice.
            server.store.skillPrices.put(u.id + "|1", p);
            return u;
        }
    }

    /** Signs in, with the app's RTM client logged in, as a user with these coins and voice price. */
    private User signedIn(String nickname, int coins, int price) {
        // The RTM sign-in comes first so the returned user is the app's own, whose coins and price
        // are then set.
        return user(signedInToRtm(nickname), nickname, coins, price);
    }

    /** The intent UserHomeActivity.goCall builds for a call of at most this many minutes. */
    private Intent goCall(User callee, int minutes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallUserActivity.class);
        intent.putExtra("isLaunch", true);
        intent.putExtra("accepterCallUserName", callee.nickname());
        intent.putExtra("accepterCallUserId", callee.id + "");
        intent.putExtra("accepterCallUserIcon", callee.headphoto());
        // The limit is sent in seconds as a string; 20 minutes becomes "1200".
        intent.putExtra("accepterCallMaxTime", (minutes * 60) + "");
        return intent;
    }

    /** The call screen for a call to callee, once it shows the callee's name. */
    private CallUserActivity dialled(User callee, int minutes) {
        CallUserActivity call = launch(goCall(callee, minutes));
        TextView name = call.findViewById(R.id.tv_incoming_user_name);
        // The callee's name shows only after the screen has loaded the callee, so waiting on it
        // keeps later steps from acting on a half-built screen.
        waitFor(() -> name.getVisibility() == View.VISIBLE && name.getText().length() > 0, 5000);
        return call;
    }

    private static void talk(int seconds) {
        // Idling the main looper for the given time advances the clock and runs any timers due
        // within it, standing for talk time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void callerTalksAMinuteAndPaysForIt() {
        // The caller Carl has 100 coins and the callee Bea charges 5 per minute.
        User me = signedIn("Carl", 100, 0);
        Side bea = new Side(user(null, "Bea", 0, 5));
        CallUserActivity call = dialled(bea.user, 20);
        assertEquals("Bea", ((TextView) call.findViewById(R.id.tv_incoming_user_name)).getText().toString());
        // The channel is callerId_calleeId, and both engines must be in it.
        assertEquals(me.id + "_" + bea.user.id, bea.rtc.getChannelName());
        assertEquals(me.id + "_" + bea.user.id, MyApplication.getInstance().rtcEngine().getChannelName());

        talk(65);
        // After 65 s the call timer reads 00:01:0x.
        assertTrue(((TextView) call.findViewById(R.id.tv_call_time)).getText().toString().startsWith("00:01:0"));
        call.findViewById(R.id.iv_endCall).performClick();
        waitFor(call::isFinishing, 5000);
        List<JsonObject> bills = RoomApi.of(server).bills;
        // 65 seconds at 5 per minute is billed as 5, moving Carl from 100 to 95 coins and Bea from
        // 0 to 5.
        assertEquals(5, bills.get(bills.size() - 1).get("total").getAsInt());
        assertEquals(95, me.sync.get("goldnum").getAsInt());
        assertEquals(5, bea.user.sync.get("goldnum").getAsInt());
    }

    @Test
    public void callEndsAtTheChosenLimitAndIsBilledOnce() {
        User me = signedIn("Lou", 100, 0);
        Side mia = new Side(user(null, "Mia", 0, 5));
        // A 1-minute limit means the screen ends the call on its own once the 65 seconds have run.
        CallUserActivity call = dialled(mia.user, 1);
        talk(65);
        waitFor(call::isFinishing, 5000);
        // Another 5 seconds let any late timer or second end-of-call request run, so the single
        // bill counted below is final.
        talk(5);
        assertEquals(1, RoomApi.of(server).bills.stream().filter(b -> b.get("buyer").getAsLong() == me.id).count());
        assertEquals(95, me.sync.get("goldnum").getAsInt());
    }

    @Test
    public void incomingCallIsAnsweredAndBilledByTheCallee() {
        // Here the app user is the callee with price 4 and 0 coins, and the caller Eli has 50.
        User me = signedIn("Dora", 0, 4);
        Side eli = new Side(user(null, "Eli", 50, 0));
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The channel follows the caller-first rule: Eli's id, then Dora's.
        eli.call(me, eli.user.id + "_" + me.id);
        // The incoming invitation makes the main screen start the ringing call screen, whose
        // intent names the caller.
        Intent ring = nextStarted(main, 5000);
        assertEquals(String.valueOf(eli.user.id), ring.getStringExtra("requestCallUserId"));
        CallUserActivity call = launch(ring);
        assertEquals("Eli", ((TextView) call.findViewById(R.id.tv_from_user_name)).getText().toString());

        call.findViewById(R.id.iv_acceptCall).performClick();
        // The peer hears the acceptance only after the accept button is handled, and the end
        // button becomes visible at the same time.
        waitFor(() -> call.findViewById(R.id.iv_endCall).getVisibility() == View.VISIBLE && "accepted".equals(eli.heard), 5000);
        assertEquals(eli.user.id + "_" + me.id, MyApplication.getInstance().rtcEngine().getChannelName());
        talk(65);
        call.findViewById(R.id.iv_endCall).performClick();
        waitFor(call::isFinishing, 5000);
        JsonObject bill = RoomApi.of(server).bills.get(RoomApi.of(server).bills.size() - 1);
        assertEquals(eli.user.id, bill.get("buyer").getAsLong());
        // The caller pays the callee's price: 4 for the minute, so Eli goes from 50 to 46 and Dora
        // from 0 to 4.
        assertEquals(4, bill.get("total").getAsInt());
        assertEquals(46, eli.user.sync.get("goldnum").getAsInt());
        assertEquals(4, me.sync.get("goldnum").getAsInt());
    }

    @Test
    public void refusedCancelledOrUnreachableCallIsNotBilled() {
        User me = signedIn("Finn", 100, 0);
        Side fay = new Side(user(null, "Fay", 0, 5));
        // The peer refuses at once, so the call screen shows the refuse toast and finishes without
        // any talk time.
        fay.answer = "refuse";
        CallUserActivity call = launch(goCall(fay.user, 20));
        waitFor(call::isFinishing, 5000);
        assertEquals(call.getString(R.string.text_refuse_call), ShadowToast.getTextOfLatestToast());

        Side ken = new Side(user(null, "Ken", 0, 5));
        // An empty answer leaves the invitation ringing so the caller can cancel it.
        ken.answer = "";
        CallUserActivity ringing = launch(goCall(ken.user, 20));
        waitFor(() -> "ringing".equals(ken.heard), 5000);
        ringing.findViewById(R.id.iv_endCall).performClick();
        // Ending while ringing cancels the invitation, which the peer sees as "canceled".
        waitFor(() -> "canceled".equals(ken.heard) && ringing.isFinishing(), 5000);

        // Gus has no Side, so no RTM client is logged in for him and the call cannot reach anyone.
        User gus = user(null, "Gus", 0, 5);
        CallUserActivity unreachable = launch(goCall(gus, 20));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CompCallDialog, 5000);
        // Confirming the dialog sends the callback requests and a call reminder whose text is the
        // caller's nickname.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> RoomApi.of(server).callbacks.values().stream().anyMatch(c -> c.get("to").getAsLong() == gus.id) // two requests
                && RoomApi.of(server).callReminds.stream().anyMatch(c -> c.get("to").getAsLong() == gus.id && c.get("text").getAsString().equals("Finn")), 5000);
        assertTrue(unreachable.isFinishing());
        // None of the three calls may leave a bill for Finn, and his 100 coins stay untouched.
        assertTrue(RoomApi.of(server).bills.stream().noneMatch(b -> b.get("buyer").getAsLong() == me.id));
        assertEquals(100, me.sync.get("goldnum").getAsInt());
    }

    @Test
    public void voiceButtonCallsOnlyWhenCoinsCoverTwoMinutes() {
        // With 9 coins, two minutes at price 5 would cost 10, which is more than Hal has, while
        // two minutes at price 2 cost 4, which he can pay.
        signedIn("Hal", 9, 0);
        User ida = user(null, "Ida", 0, 5), jo = user(null, "Jo", 0, 2);
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Calling waits for the app's user sync so the home pages read the real coin balance.
        waitFor(() -> com.obverel.welike.model.cache.UserSyncCache.getInstance().isSync(), 10000);

        UserHomeActivity home = home(ida);
        // Ida's refusal toast carries "2", and the recharge screen opens next.
        assertEquals(home.getString(R.string.voice_balance, "2"), ShadowToast.getTextOfLatestToast());
        assertEquals(com.obverel.welike.me.RechargeActivity.class.getName(), nextStarted(home, 5000).getComponent().getClassName());

        Intent call = nextStarted(home(jo), 5000);
        assertEquals(CallUserActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(String.valueOf(jo.id), call.getStringExtra("accepterCallUserId"));
        // The limit is coins divided by price, in whole minutes, times 60: 9 / 2 = 4 minutes,
        // which is 240 seconds.
        assertEquals("240", call.getStringExtra("accepterCallMaxTime"));
    }

    /** The callee's home page, its voice button and the call button of the dialog it opens. */
    private UserHomeActivity home(User callee) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
        intent.putExtra("UserID", String.valueOf(callee.id));
        intent.putExtra("NickName", callee.nickname());
        UserHomeActivity home = launch(intent);
        TextView sexJob = home.findViewById(R.id.tvSexJob);
        // The profile text fills in once the home page has loaded the user, and the voice button
        // is only pressed after that.
        waitFor(() -> sexJob.getText().length() > 0, 10000);
        home.findViewById(R.id.fbVoice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgbtn_call).performClick();
        return home;
    }
}
