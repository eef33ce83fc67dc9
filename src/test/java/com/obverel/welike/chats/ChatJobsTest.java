/*
 * Robolectric tests drive the app's chat screens through their views, then check both the UI and
 * what the in-process server store and the RTM clients recorded. The helpers at the top build what
 * a test needs: friends and groups written straight into the shared server store, Peer clients
 * that log in as other users and keep what they receive, and launchers for the main, peer chat and
 * group manager screens. RTM delivery and server calls run on other threads, so tests poll with
 * waitFor instead of asserting at once, and follow each screen a click opens through nextStarted.
 * Writes to server.store are made under its lock because server threads use the same object.
 */
package com.obverel.welike.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.chats.activity.GroupChatMessageActivity;
import com.obverel.welike.chats.activity.GroupManagerActivity;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.chats.model.Contact;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.users.CallUserActivity;
import com.obverel.welike.users.SelectUserActivity;
import com.solvonix.third.party.WhiteBoardRoomActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import stubserver.Store;
import stubserver.User;

/**
 * D1 to D5: chat list, peer chat, incoming events, group chat and group admin, against the backend
 * stand-in and the RTM stand-in (each peer is a second RTM client of the test).
 */
public class ChatJobsTest extends AppTest {

    /** "The other side": a second RTM client logged in as the user; it keeps the texts it gets. */
    static class Peer implements RtmClientListener {
        /**
         * texts keeps peer-to-peer messages and channelTexts keeps channel events; copy-on-write
         * lists let RTM callbacks append on their own thread while the test thread polls and reads
         * them.
         */
        final List<String> texts = new CopyOnWriteArrayList<>(), channelTexts = new CopyOnWriteArrayList<>();
        /**
         * Created in the field initializer, so the client exists before the constructor logs in;
         * the Peer is its own listener, which is how peer messages land in texts.
         */
        final RtmClient client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", this);

        Peer(User user) {
            // Logs in under the user's id as a string, the same form every send in this class
            // addresses; the null callback means the login result is never awaited here.
            client.login("token", String.valueOf(user.id), null);
        }

        /** Joins the group's channel; its texts and members joining are kept in channelTexts. */
        RtmChannel join(String channelId) {
            // A dynamic proxy implements the channel listener, so only the four callbacks named
            // below need handling; every other listener call does nothing and returns null.
            RtmChannel c = client.createChannel(channelId, (RtmChannelListener) Proxy.newProxyInstance(
                    RtmChannelListener.class.getClassLoader(), new Class<?>[]{RtmChannelListener.class}, (p, m, a) -> {
                        if (m.getName().equals("onMessageReceived")) channelTexts.add(((RtmMessage) a[0]).getText());
                        // The "file:", "image:" and "joined:" prefixes let assertions tell the
                        // kinds of channel events apart within one list.
                        if (m.getName().equals("onFileMessageReceived")) channelTexts.add("file:" + ((RtmFileMessage) a[0]).getFileName());
                        if (m.getName().equals("onImageMessageReceived")) channelTexts.add("image:" + ((RtmImageMessage) a[0]).getFileName());
                        if (m.getName().equals("onMemberJoined")) channelTexts.add("joined:" + ((RtmChannelMember) a[0]).getUserId());
                        return null;
                    }));
            // Joined without a callback; callers wait on observable effects, such as a "joined:"
            // entry, rather than on the join result.
            c.join(null);
            return c;
        }

        /**
         * The callbacks that do nothing only satisfy the listener interface; just the three peer
         * message callbacks record anything.
         */
        public void onConnectionStateChanged(int state, int reason) { }
        public void onMessageReceived(RtmMessage message, String peerId) { texts.add(message.getText()); }
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) { texts.add("image:" + message.getFileName()); }
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) { texts.add("file:" + message.getFileName()); }
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) { }
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) { }
        public void onTokenExpired() { }
        public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) { }
    }

    /** A user on the server who follows the signed-in user and is followed back. */
    private static User friend(User me, String nickname) {
        // Locked because server threads read the same store. The phone number is derived from the
        // current user count, e.g. with 5 users the new one gets "13800000005", so numbers stay
        // distinct while users only grows. The two follow calls make the relation mutual, which is
        // what puts the new user into the friend pickers these tests use.
        synchronized (server.store) {
            User u = server.store.newUser("86", String.valueOf(13800000000L + server.store.users.size()), "en");
            u.profile.addProperty("nickname", nickname);
            server.store.follow(me.id, u.id);
            server.store.follow(u.id, me.id);
            return u;
        }
    }

    /** A group on the server, owned by the first user. */
    private static Store.Group group(String nick, User... members) {
        // Built outside the lock and published by the single add below. The channel id comes from
        // nanoTime so each call makes a new one; members must be non-empty because members[0]
        // becomes the owner, and members keeps argument order, which assertions on g.members
        // compare against.
        Store.Group g = new Store.Group();
        g.channelId = "grp" + System.nanoTime();
        g.nick = nick;
        g.ownerId = members[0].id;
        for (User u : members) g.members.add(u.id);
        synchronized (server.store) {
            server.store.groups.add(g);
        }
        return g;
    }

    /**
     * Selecting the chats tab attaches its fragment later, so the method waits until the add-menu
     * view exists before returning.
     */
    private MainActivity chatsTab() {
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_chats);
        waitFor(() -> main.findViewById(R.id.ivAddMenu) != null, 5000);
        return main;
    }

    /** Signs in with coins, opens the main screen and the chat with the peer as PeerFragment does. */
    private ActivityController<MessageActivity> chatWith(User me, User peer, MainActivity[] mainOut) {
        // Gives the user 100 coins so sending is allowed; the peer chat test then expects 99 after
        // one charged message.
        me.sync.addProperty("goldnum", 100);
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits for the user sync so the coin balance is loaded before the chat opens and checks
        // it.
        waitFor(() -> UserSyncCache.getInstance().isSync(), 5000);
        // The one-element array works as an out-parameter so callers can start more chats from the
        // same main screen.
        if (mainOut != null) mainOut[0] = main;
        MessageActivity.actionStart(main, String.valueOf(peer.id));
        // Built through a controller instead of launch so callers can drive pause, stop and
        // destroy themselves; the charge tests wait for the server charge only after that
        // teardown.
        return Robolectric.buildActivity(MessageActivity.class, nextStarted(main, 5000)).setup();
    }

    /** The group chat and, from its menu, the group's manager screen. */
    private Activity[] manage(Store.Group g) {
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Opens the group chat the same way the app does, passing the nickname and the member
        // count the title shows.
        GroupChatMessageActivity.goGroupChat(main, g.channelId, g.nick, "", g.members.size());
        GroupChatMessageActivity chat = launch(nextStarted(main, 5000));
        chat.findViewById(R.id.ivMenu).performClick();
        GroupManagerActivity manager = launch(nextStarted(chat, 5000));
        RecyclerView members = manager.findViewById(R.id.rv_member);
        // The member list shows one row beyond the members: with 2 members it holds 3 rows, and
        // the admin test clicks index 2 to open the friend picker.
        waitFor(() -> members.getAdapter().getItemCount() == g.members.size() + 1, 5000);
        return new Activity[]{chat, manager};
    }

    /** Waits until the app's own RTM client is logged in as the user. */
    private static void appOnline(Peer other, User me) {
        // Each poll sends a fresh online-status query; the answer arrives asynchronously and sets
        // the flag, so a later poll sees the result of an earlier query.
        AtomicBoolean on = new AtomicBoolean();
        waitFor(() -> {
            other.client.queryPeersOnlineStatus(Collections.singleton(String.valueOf(me.id)), new ResultCallback<Map<String, Boolean>>() {
                public void onSuccess(Map<String, Boolean> status) { on.set(status.get(String.valueOf(me.id))); }
                public void onFailure(ErrorInfo e) { }
            });
            return on.get();
        }, 5000);
    }

    private static void send(Peer from, User to, String text) {
        RtmMessage m = from.client.createMessage();
        m.setText(text);
        // Null options and callback: the send is not awaited, and callers poll for its effect
        // instead.
        from.client.sendMessageToPeer(String.valueOf(to.id), m, null, null);
    }

    private static void type(Activity chat, String text) {
        EditText et = chat.findViewById(R.id.etMessage);
        et.setText(text);
        // Firing IME_ACTION_SEND goes through the field's editor-action handling, as pressing send
        // on the keyboard would, instead of clicking a button.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Picks the file in the PictureSelector that the view opens. */
    private static void pick(Activity screen, int view, String name) throws IOException {
        // The permission is granted first so the click opens the selector without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(screen.getCacheDir(), name);
        // Writes four bytes so the picked file has content to upload or send.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        media.setPath(file.getPath());
        // The selector sets this static listener when it opens, so clearing it first shows whether
        // this click actually opened it.
        PictureSelectionConfig.listener = null;
        screen.findViewById(view).performClick();
        if (PictureSelectionConfig.listener == null) { // PictureSelector drops a second open within 800 ms
            // 900 ms is past the 800 ms window in which a second open is dropped.
            idle(900);
            screen.findViewById(view).performClick();
        }
        // Hands the one media item straight to the listener, just as if the user had chosen it in
        // the selector.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(List.of(media)));
    }

    /** Lets the looper and the other threads run for a while (PictureSelector's toasts drop one within 1.5 s of another). */
    private static void idle(long millis) {
        // Waiting on a deadline, not sleeping, keeps the looper and other threads running
        // meanwhile; the timeout of millis + 1000 gives a margin so waitFor never times out first,
        // e.g. idle(900) has a 1900 ms limit.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end, millis + 1000);
    }

    /** Whether the peer got the group notice of this type for the group. */
    private static boolean notice(Peer p, int type, Store.Group g) {
        // Matches the exact notice text; for type 1 and channel id grp5 that is
        // [#GROUP{"type":1,"groupId":"grp5"}#]. The tests expect type 1 after creating or adding,
        // 2 after removing and 3 after dismissing.
        return p.texts.contains("[#GROUP{\"type\":" + type + ",\"groupId\":\"" + g.channelId + "\"}#]");
    }

    // ---- D1 chat list

    @Test
    public void chatListCreatesGroupWithFriends() {
        User me = signIn("Ann");
        User bob = friend(me, "Bob");
        Peer bobSide = new Peer(bob);
        MainActivity main = chatsTab();
        main.findViewById(R.id.ivAddMenu).performClick();
        Intent pick = nextStarted(main, 5000);
        // The picker's list holds only friends, so with one friend it should show exactly one row.
        SelectUserActivity select = launch(pick);
        RecyclerView list = select.findViewById(R.id.rv_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        row(list, 0).performClick();
        select.findViewById(R.id.tv_comp).performClick();
        // Robolectric does not hand results between activities by itself, so the picker's result
        // is passed back to the main screen by hand.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        Intent chat = nextStarted(main, 5000);
        assertEquals(GroupChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The group created by the app is the last one the server stored.
        Store.Group g = server.store.groups.get(server.store.groups.size() - 1);
        assertEquals(chat.getStringExtra("gorupId"), g.channelId);
        // The new group is named with the chosen friend first and the creator last, while the
        // member list starts with the creator as owner.
        assertEquals("Bob,Ann", g.nick);
        assertEquals(List.of(me.id, bob.id), g.members);
        // The added friend is told of the new group with a type 1 notice.
        waitFor(() -> notice(bobSide, 1, g), 5000);
    }

    // ---- D2 peer chat

    @Test
    public void peerChatSendsReceivesAndCharges() {
        User me = signIn("Cid");
        User dan = friend(me, "Dan");
        Peer danSide = new Peer(dan);
        MainActivity[] main = new MainActivity[1];
        ActivityController<MessageActivity> controller = chatWith(me, dan, main);
        MessageActivity chat = controller.get();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The title shows the peer's nickname taken from the server profile.
        assertEquals("Dan", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());

        type(chat, "hello Dan");
        waitFor(() -> danSide.texts.contains("hello Dan"), 5000);
        RtmMessage reply = danSide.client.createMessage();
        reply.setText("hi Cid");
        danSide.client.sendMessageToPeer(String.valueOf(me.id), reply, null, null);
        // Two rows: the message sent and the reply received.
        waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        // No unread count builds up for the peer while their chat is open.
        assertEquals(0, MMKV.defaultMMKV().decodeInt(String.valueOf(dan.id)));

        chat.findViewById(R.id.tvBack).performClick();
        // Closing the chat is what triggers the charge the next wait looks for.
        controller.pause().stop().destroy();
        waitFor(() -> me.sync.get("goldnum").getAsInt() == 99 // the server keeps the charge just after the coins
                && server.store.charges.stream().anyMatch(c -> c.get("from").getAsLong() == me.id && c.get("quantity").getAsInt() == 1), 5000);
        // Reopening the chat must show both messages again, loaded from saved history.
        MessageActivity.actionStart(main[0], String.valueOf(dan.id));
        RecyclerView history = launch(nextStarted(main[0], 5000)).findViewById(R.id.recyclerView);
        waitFor(() -> history.getAdapter().getItemCount() == 2, 5000);
    }

    @Test
    public void offlinePeerGetsPushAndOneRemindAndBlockedOrBrokeSendsNothing() {
        // No Peer logs in for this friend yet, so the friend is offline while the first messages
        // are sent.
        User me = signIn("Kim");
        User lee = friend(me, "Lee");
        MainActivity[] main = new MainActivity[1];
        ActivityController<MessageActivity> controller = chatWith(me, lee, main);
        type(controller.get(), "are you there");
        type(controller.get(), "hello?");
        // Two messages to an offline peer should give two pushes but only a single remind.
        waitFor(() -> server.store.pushes.stream().filter(p -> p.get("to").getAsLong() == lee.id).count() == 2
                && server.store.reminds.stream().anyMatch(p -> p.get("to").getAsLong() == lee.id), 5000); // three requests at once
        assertTrue(server.store.pushes.stream().anyMatch(p -> p.get("to").getAsLong() == lee.id && p.get("msg").getAsString().equals("are you there")));
        assertEquals(1, server.store.reminds.stream().filter(p -> p.get("to").getAsLong() == lee.id).count());
        controller.pause().stop().destroy();
        idle(500);
        // After closing the chat, no charge is recorded for messages sent while the peer was
        // offline.
        assertTrue(server.store.charges.stream().noneMatch(c -> c.get("from").getAsLong() == me.id));

        synchronized (server.store) {
            // Adding the sender to the friend's block set makes the friend block the sender.
            Store.of(server.store.blocks, lee.id).add(me.id);
        }
        MessageActivity.actionStart(main[0], String.valueOf(lee.id));
        MessageActivity blocked = launch(nextStarted(main[0], 5000));
        type(blocked, "blocked?");
        assertEquals(blocked.getString(R.string.chat_block), ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            Store.of(server.store.blocks, lee.id).remove(me.id);
        }
        // Zero coins are set only in the local sync cache, so the balance check fails in the app
        // before any send.
        UserSyncCache.getInstance().getUserSync().goldnum = 0;
        // Logging the friend in now means anything sent from here would be received.
        Peer leeSide = new Peer(lee);
        MessageActivity.actionStart(main[0], String.valueOf(lee.id));
        MessageActivity broke = launch(nextStarted(main[0], 5000));
        type(broke, "free?");
        assertEquals(broke.getString(R.string.chat_balance), ShadowToast.getTextOfLatestToast());
        // The two messages sent while offline arrive once the friend logs in; the short idle then
        // gives any stray send time to show up, and the exact list proves the blocked and broke
        // attempts sent nothing.
        waitFor(() -> leeSide.texts.size() == 2, 5000);
        idle(500);
        assertEquals(List.of("are you there", "hello?"), leeSide.texts);
    }

    @Test
    public void mediaGoesByRtmOrAsLinkToThePeerOnTheOtherApp() throws Exception {
        User me = signIn("Max");
        User ned = friend(me, "Ned");
        User oli = friend(me, "Oli");
        JsonObject otherApp = new JsonObject();
        // A chat state with these values is stored for the second friend, and the test below
        // expects that peer's media to arrive as a link to an upload on the server CDN, not as an
        // RTM media message.
        otherApp.addProperty("peerPlat", "uiapp");
        otherApp.addProperty("mediaChannel", "qiniu");
        server.store.chatStates.put(oli.id, otherApp);
        Peer nedSide = new Peer(ned), oliSide = new Peer(oli);
        MainActivity[] main = new MainActivity[1];
        MessageActivity chat = chatWith(me, ned, main).get();
        pick(chat, R.id.ivPickImage, "photo.png");
        pick(chat, R.id.ivPickVideo, "clip.mp4");
        waitFor(() -> nedSide.texts.size() == 2, 5000);
        // Over RTM the peer gets the image and the file with their original names.
        assertEquals(List.of("image:photo.png", "file:clip.mp4"), nedSide.texts);
        while (shadowOf(main[0]).getNextStartedActivity() != null) ; // the pickers

        MessageActivity.actionStart(main[0], String.valueOf(oli.id));
        MessageActivity other = launch(nextStarted(main[0], 5000));
        // The chat state must be loaded before picking, or the image would not take the link path.
        waitFor(() -> other.mChatState != null, 5000);
        pick(other, R.id.ivPickImage, "photo.png");
        waitFor(() -> oliSide.texts.size() == 1, 5000);
        String link = oliSide.texts.get(0);
        assertTrue(link, link.startsWith("[#image-" + server.baseUrl() + "/cdn/image_") && link.endsWith(".png#]"));
        // Cuts the stored file key from "image_" up to the closing "#]", e.g.
        // ".../cdn/image_ab.png#]" gives "image_ab.png", and checks the server holds that upload.
        assertTrue(server.store.files.containsKey(link.substring(link.indexOf("image_"), link.length() - 2)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        other.findViewById(R.id.ivVoice).performClick();
        other.findViewById(R.id.btnVoice).performClick();
        Dialog recorder = ShadowDialog.getLatestDialog();
        // Records for over a second; the pattern below accepts only a non-zero duration after the
        // 32 hex characters.
        idle(1100);
        recorder.findViewById(R.id.tv_comp).performClick();
        waitFor(() -> oliSide.texts.size() == 2, 5000);
        assertTrue(oliSide.texts.get(1), oliSide.texts.get(1).matches("\\[#voice-" + server.baseUrl() + "/cdn/voice_[0-9a-f]{32}_[1-9][0-9]*#]"));
    }

    @Test
    public void giftAndRoomInviteReachThePeer() throws Exception {
        User me = signIn("Pam");
        User quin = friend(me, "Quin");
        Peer quinSide = new Peer(quin);
        ActivityController<MessageActivity> controller = chatWith(me, quin, null);
        MessageActivity chat = controller.get();
        // The gift list is private, so reflection reads it; the picker is opened only after the
        // gifts have loaded.
        Field gifts = MessageActivity.class.getDeclaredField("mGiftList");
        gifts.setAccessible(true);
        waitFor(() -> { try { return !((List<?>) gifts.get(chat)).isEmpty(); } catch (Exception e) { throw new AssertionError(e); } }, 5000);
        chat.findViewById(R.id.ivPickGift).performClick();
        // The gift grid is shown in a popup window, not in the activity.
        RecyclerView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        row(grid, 0).performClick();
        waitFor(() -> quinSide.texts.size() == 1, 5000);
        // The last gift the server recorded is addressed to the peer.
        JsonObject gift = server.store.gifts.get(server.store.gifts.size() - 1);
        assertEquals(quin.id, gift.get("to").getAsLong());
        assertTrue(quinSide.texts.get(0), quinSide.texts.get(0).startsWith("[#GIFT-" + server.baseUrl()));

        chat.findViewById(R.id.ivPickRoom).performClick();
        Dialog room = ShadowDialog.getLatestDialog();
        ((EditText) room.findViewById(R.id.etOrder_total)).setText("60");
        ((RadioButton) room.findViewById(R.id.rbSelf)).setChecked(true);
        // Choosing self with 60 in the total field should open the whiteboard room as its creator.
        room.findViewById(R.id.btn_ok).performClick();
        Intent board = nextStarted(chat, 5000);
        assertEquals(WhiteBoardRoomActivity.class.getName(), board.getComponent().getClassName());
        assertTrue(board.getBooleanExtra("is_create", false));
        waitFor(() -> quinSide.texts.size() == 2, 5000);
        // The invitation marker starts with the id of the room just opened.
        assertTrue(quinSide.texts.get(1), quinSide.texts.get(1).startsWith("[#METTING-{\"roomId\":\"" + board.getStringExtra("room_id") + "\""));

        appOnline(quinSide, me); // the sender hears of the delivery just after the peer, on the RTM stand-in's one thread
        controller.pause().stop().destroy();
        waitFor(() -> server.store.charges.stream().anyMatch(c -> c.get("from").getAsLong() == me.id), 5000);
        // Two messages went out, the gift and the invitation, and the one charge record carries
        // quantity 2, while one message gave 1 in the peer chat test.
        assertEquals(2, server.store.charges.stream().filter(c -> c.get("from").getAsLong() == me.id).findFirst().get().get("quantity").getAsInt());
    }

    // ---- D3 incoming events

    @Test
    public void incomingMessageListsUnreadAndBadge() {
        User me = signIn("Eva");
        User fay = friend(me, "Fay");
        Peer faySide = new Peer(fay);
        MainActivity main = chatsTab();
        // Waits until the app is online, so the message is delivered live and not treated as
        // offline.
        appOnline(faySide, me);
        send(faySide, me, "hi Eva");
        TextView badge = main.findViewById(R.id.tv_msg_count);
        waitFor(() -> "1".equals(badge.getText().toString()), 5000);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        View item = row(list, 0);
        assertEquals("Fay", ((TextView) item.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("hi Eva", ((TextView) item.findViewById(R.id.tvPayload)).getText().toString());
        assertEquals("1", ((TextView) item.findViewById(R.id.tv_msg_count)).getText().toString());

        item.performClick();
        // Opening the conversation clears the tab badge.
        assertEquals(View.GONE, badge.getVisibility());
        Intent chat = nextStarted(main, 5000);
        // The chat is opened for the sender's contact, passed as a serializable extra.
        assertEquals(String.valueOf(fay.id), ((Contact) chat.getSerializableExtra("targetContact")).id);
    }

    @Test
    public void incomingMarkersAreParsed() {
        User me = signIn("Gus");
        User hal = friend(me, "Hal");
        Peer halSide = new Peer(hal);
        MainActivity main = chatsTab();
        appOnline(halSide, me);
        // The peer joins the channel named in the GROUP notice below, so the app's join on that
        // notice shows up as a "joined:" entry.
        halSide.join("grp" + me.id);
        String cdn = server.baseUrl() + "/cdn/";
        send(halSide, me, "[#GIFT-" + cdn + "gift_rose.png#]");
        send(halSide, me, "[#GROUP{\"type\":1,\"groupId\":\"grp" + me.id + "\"}#]");
        send(halSide, me, "[#image-" + cdn + "a.png#]");
        send(halSide, me, "[#voice-" + cdn + "voice_0a1b_7#]");
        send(halSide, me, "[#METTING-{\"roomId\":\"r1\",\"roomName\":\"Hal-Gus 2026-12-17\"}#]");
        // Of the five markers, three are stored as messages (image, voice and meeting); the gift
        // and the group notice do not add to the total.
        waitFor(() -> MMKV.defaultMMKV().decodeInt("totalSize") == 3, 5000);

        // Exactly one toast comes from the five markers.
        assertEquals(1, ShadowToast.shownToastCount());
        waitFor(() -> halSide.channelTexts.contains("joined:" + me.id), 5000);
        List<ChatMessage> saved = DBManager.getInstance().getDBUtil().getUserAllMessage(String.valueOf(hal.id)).blockingFirst();
        assertEquals(3, saved.size());
        assertEquals("image", saved.get(0).messageType);
        assertEquals(cdn + "a.png", saved.get(0).cachePath);
        // The voice duration is parsed from the number after the last underscore, 7 here.
        assertEquals(7, saved.get(1).mediaDuration);
        assertEquals("meeting", saved.get(2).messageType);
        assertEquals("{\"roomId\":\"r1\",\"roomName\":\"Hal-Gus 2026-12-17\"}", saved.get(2).chatContent);
        // All three stored messages count as unread for that peer.
        assertEquals(3, MMKV.defaultMMKV().decodeInt(String.valueOf(hal.id)));
    }

    @Test
    public void incomingMediaIsDownloadedAndTypedByName() throws Exception {
        User me = signIn("Abe");
        User bea = friend(me, "Bea");
        Peer beaSide = new Peer(bea);
        chatsTab();
        appOnline(beaSide, me);
        for (String name : new String[]{"a.png", "v.mp3", "notes.pdf"}) {
            // The file name is used as the temp-file suffix and as the content, so the downloaded
            // bytes can be checked against the name below.
            File f = File.createTempFile("upload", name);
            Files.write(f.toPath(), name.getBytes());
            ResultCallback<RtmMessage> sendIt = new ResultCallback<RtmMessage>() {
                public void onSuccess(RtmMessage m) {
                    // The name is set after upload so the app types the file by that name.
                    if (m instanceof RtmFileMessage) ((RtmFileMessage) m).setFileName(name);
                    beaSide.client.sendMessageToPeer(String.valueOf(me.id), m, null, null);
                }
                public void onFailure(ErrorInfo e) { }
            };
            // Raw casts let one callback serve both the image and the file upload calls.
            if (name.endsWith(".png")) beaSide.client.createImageMessageByUploading(f.getPath(), null, (ResultCallback) sendIt);
            else beaSide.client.createFileMessageByUploading(f.getPath(), null, (ResultCallback) sendIt);
            // The saved order is asserted below, so each upload is given time before the next
            // starts.
            idle(300);
        }
        waitFor(() -> MMKV.defaultMMKV().decodeInt("totalSize") == 3, 5000);
        List<ChatMessage> saved = DBManager.getInstance().getDBUtil().getUserAllMessage(String.valueOf(bea.id)).blockingFirst();
        // By extension: .png is saved as image, .mp3 as voice and .pdf as file.
        assertEquals(List.of("image", "voice", "file"), saved.stream().map(m -> m.messageType).collect(Collectors.toList()));
        assertEquals("a.png", new String(Files.readAllBytes(new File(saved.get(0).cachePath).toPath())));
    }

    @Test
    public void incomingCallOpensCallScreenAndExpiredTokenLogsInAgain() {
        User me = signIn("Ivy");
        User jon = friend(me, "Jon");
        Peer jonSide = new Peer(jon);
        MainActivity main = chatsTab();
        appOnline(jonSide, me);
        // An RTM call invitation to the signed-in user must open the call screen with the caller's
        // id and nickname.
        jonSide.client.getRtmCallManager().sendLocalInvitation(jonSide.client.getRtmCallManager().createLocalInvitation(String.valueOf(me.id)), null);
        Intent call = nextStarted(main, 5000);
        assertEquals(CallUserActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(String.valueOf(jon.id), call.getStringExtra("requestCallUserId"));
        assertEquals("Jon", call.getStringExtra("requestCallUserName"));

        String before = me.rtmToken;
        // After logging out and signalling an expired token, the app must log in again, which is
        // shown by a new token stored for the user on the server.
        MyApplication.getInstance().rtmClient().logout(null);
        MyApplication.getInstance().getEngineEventListener().onTokenExpired();
        appOnline(jonSide, me);
        assertTrue(!me.rtmToken.equals(before));
    }

    // ---- D4 group chat

    @Test
    public void groupChatSendsAndReceivesOverTheChannel() {
        User me = signIn("Rex");
        User sue = friend(me, "Sue");
        Store.Group g = group("Rex,Sue", me, sue);
        Peer sueSide = new Peer(sue);
        RtmChannel sueChannel = sueSide.join(g.channelId);
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        GroupChatMessageActivity.goGroupChat(main, g.channelId, g.nick, "", 2);
        GroupChatMessageActivity chat = launch(nextStarted(main, 5000));
        // The group title is the nickname followed by the member count in brackets.
        assertEquals("Rex,Sue(2)", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        // Typing only after the app has joined the channel makes sure the peer is there to
        // receive.
        waitFor(() -> sueSide.channelTexts.contains("joined:" + me.id), 5000);

        type(chat, "hi group");
        waitFor(() -> sueSide.channelTexts.contains("hi group"), 5000);
        RtmMessage m = sueSide.client.createMessage();
        m.setText("hi Rex");
        sueChannel.sendMessage(m, null);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        waitFor(() -> DBManager.getInstance().getDBUtil().getUserAllMessage(g.channelId).blockingFirst().size() == 2, 5000);
        // The second saved message comes from the other member, keyed by the channel id.
        assertEquals(String.valueOf(sue.id), DBManager.getInstance().getDBUtil().getUserAllMessage(g.channelId).blockingFirst().get(1).fromUserId);
        // The open group chat builds up no unread count.
        assertEquals(0, MMKV.defaultMMKV().decodeInt(g.channelId));
    }

    @Test
    public void groupMessageElsewhereCountsUnreadAndFilesGoByChannel() throws Exception {
        User me = signIn("Tom");
        User uma = friend(me, "Uma");
        Store.Group g = group("Tom,Uma", me, uma);
        Peer umaSide = new Peer(uma);
        RtmChannel umaChannel = umaSide.join(g.channelId);
        MainActivity main = chatsTab();
        // The main screen joins the group's channel on its own; the wait makes sure it has before
        // the message is sent.
        waitFor(() -> umaSide.channelTexts.contains("joined:" + me.id), 5000);
        RtmMessage m = umaSide.client.createMessage();
        m.setText("hello all");
        umaChannel.sendMessage(m, null);
        TextView badge = main.findViewById(R.id.tv_msg_count);
        waitFor(() -> "1".equals(badge.getText().toString()), 5000);
        RecyclerView chats = main.findViewById(R.id.recyclerView);
        waitFor(() -> chats.getAdapter().getItemCount() == 1, 5000);
        assertEquals("hello all", ((TextView) row(chats, 0).findViewById(R.id.tvPayload)).getText().toString());
        // The unread count is kept under the channel id.
        assertEquals(1, MMKV.defaultMMKV().decodeInt(g.channelId));

        row(chats, 0).performClick();
        GroupChatMessageActivity chat = launch(nextStarted(main, 5000));
        File pdf = new File(chat.getCacheDir(), "notes.pdf"), odd = new File(chat.getCacheDir(), "notes.xyz");
        Files.write(pdf.toPath(), new byte[]{1, 2});
        Files.write(odd.toPath(), new byte[]{1, 2});
        // In the group chat this view starts a file picker for a result, and the test answers it
        // with a file URI.
        chat.findViewById(R.id.ivPickGift).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(odd)));
        // A file with an unsupported extension is refused with a toast and nothing is sent.
        assertEquals(chat.getString(R.string.text_send_file_not_supported), ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.ivPickGift).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The pdf is sent as a channel file message under its own name.
        waitFor(() -> umaSide.channelTexts.contains("file:notes.pdf"), 5000);
    }

    // ---- D5 group admin

    @Test
    public void groupAdminRenamesAddsRemovesAndDismisses() throws Exception {
        User me = signIn("Vic");
        User wes = friend(me, "Wes"), xia = friend(me, "Xia");
        Store.Group g = group("Vic,Wes", me, wes);
        Peer wesSide = new Peer(wes), xiaSide = new Peer(xia);
        Activity[] screens = manage(g);
        Activity chat = screens[0], manager = screens[1];
        RecyclerView members = manager.findViewById(R.id.rv_member);
        assertEquals("Vic,Wes(2)", ((TextView) manager.findViewById(R.id.tv_title)).getText().toString());
        // The owner is offered disbanding instead of leaving.
        assertEquals(manager.getString(R.string.text_delect_disband), ((TextView) manager.findViewById(R.id.tv_exit)).getText().toString());

        manager.findViewById(R.id.tv_group_name).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.tvName)).setText("Team");
        name.findViewById(R.id.btn_ok).performClick();
        // The server applies the rename to the stored group, and the open chat title follows.
        waitFor(() -> g.nick.equals("Team"), 5000);
        waitFor(() -> ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString().startsWith("Team("), 5000);
        pick(manager, R.id.iv_Group_icon, "icon.png");
        // The new icon is uploaded and the group keeps its CDN link.
        waitFor(() -> g.icon.startsWith(server.baseUrl() + "/cdn/group_"), 5000);

        // Index 2 is the extra row after the two members, which opens the friend picker.
        row(members, 2).performClick();
        Intent pick = nextStarted(manager, 5000);
        SelectUserActivity select = launch(pick);
        RecyclerView friends = select.findViewById(R.id.rv_view);
        // Both friends are listed, even the one already in the group.
        waitFor(() -> friends.getAdapter().getItemCount() == 2, 5000);
        row(friends, 0);
        // Row order is not fixed, so the loop finds the friend to add by nickname.
        for (int i = 0; i < 2; i++) if ("Xia".equals(((TextView) friends.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) friends.getChildAt(i).performClick();
        select.findViewById(R.id.tv_comp).performClick();
        shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Four rows: three members plus the extra row.
        waitFor(() -> members.getAdapter().getItemCount() == 4, 5000);
        assertEquals(List.of(me.id, wes.id, xia.id), g.members);
        waitFor(() -> notice(xiaSide, 1, g), 5000);

        // Row 1 is the second member; removing them sends that member a type 2 notice.
        row(members, 1).findViewById(R.id.iv_remove).performClick();
        waitFor(() -> notice(wesSide, 2, g), 5000);
        assertEquals(List.of(me.id, xia.id), g.members);
        assertEquals("Team(2)", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());

        manager.findViewById(R.id.tv_exit).performClick();
        // Disbanding tells the remaining member with a type 3 notice, deletes the group on the
        // server and closes both screens.
        waitFor(() -> notice(xiaSide, 3, g), 5000);
        assertTrue(!server.store.groups.contains(g));
        assertTrue(manager.isFinishing() && chat.isFinishing());
    }

    @Test
    public void groupMemberCannotRenameOrRemoveSelfAndLeaves() {
        User me = signIn("Yan");
        User zed = friend(me, "Zed");
        // The friend is listed first, so the friend owns the group and the signed-in user is a
        // plain member.
        Store.Group g = group("Zed,Yan", zed, me);
        Activity[] screens = manage(g);
        Activity chat = screens[0], manager = screens[1];
        RecyclerView members = manager.findViewById(R.id.rv_member);
        assertEquals(manager.getString(R.string.text_delect_exit), ((TextView) manager.findViewById(R.id.tv_exit)).getText().toString());
        manager.findViewById(R.id.tv_group_name).performClick();
        // A plain member gets no rename dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Row 1 is the signed-in user, whom a member may not remove.
        row(members, 1).findViewById(R.id.iv_remove).performClick();
        assertEquals("You can't delete yourself", ShadowToast.getTextOfLatestToast());

        synchronized (server.store) {
            // Removing the user on the server only, so the next leave request is refused.
            g.members.remove(me.id);
        }
        // Waits 1.5 s so the next toast is not dropped for coming too soon after the last one.
        idle(1500);
        manager.findViewById(R.id.tv_exit).performClick();
        waitFor(() -> "You are not in this group".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A refused leave keeps the manager screen open.
        assertTrue(!manager.isFinishing());
        synchronized (server.store) {
            g.members.add(me.id);
        }
        manager.findViewById(R.id.tv_exit).performClick();
        // Once the user is a member again, leaving succeeds, closes both screens and leaves only
        // the owner in the group.
        waitFor(manager::isFinishing, 5000);
        assertEquals(List.of(zed.id), g.members);
        assertTrue(chat.isFinishing());
    }
}
