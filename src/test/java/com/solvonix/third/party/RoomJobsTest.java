/*
 * Drives the room screen end to end in three scenarios: an owner meets a second member by chat and
 * video and closes the room, a plain member follows a device command from the owner and leaves,
 * and an owner puts tools, an uploaded image and a document on the whiteboard. Users and rooms are
 * written straight into the server's shared store under its lock. enter then joins through
 * RoomData and launches the activity with the extras built from that join. The other participant
 * is a Member whose channel listeners record texts into lists that the tests poll with waitFor.
 */
package com.solvonix.third.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.AppTest;
import com.obverel.welike.MyApplication;
import com.obverel.welike.api.RoomData;
import com.obverel.welike.model.clubs.RoomJoin;
import com.herewhite.sdk.WhiteboardView;
import com.solvonix.third.party.utils.ApplianceItem;
import com.solvonix.third.party.fragment.MembersListFragment;
import com.solvonix.third.party.fragment.MessageFragment;
import com.solvonix.third.party.rtcm.DeviceState;
import com.solvonix.third.party.rtcm.DeviceStateValue;
import com.solvonix.third.party.rtcm.RTMEventUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import stubserver.RoomApi;
import stubserver.User;

/** D9: the whiteboard and video room (WhiteBoardRoomActivity) as a club room opens it. */
public class RoomJobsTest extends AppTest {

    /** Another member in the room: RTM on the room's chat and command channels, and an RTC engine. */
    static class Member extends IRtcEngineEventHandler implements RtmClientListener {
        final User user;
        /**
         * Member is both the RTM client listener and the RTC event handler, so both engines call
         * back into this one object.
         */
        final RtmClient rtm = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", this);
        final RtcEngine rtc = RtcEngine.create(RuntimeEnvironment.getApplication(), "app", this);
        /**
         * The channel listeners write these lists while the test thread polls them in waitFor, so
         * copy-on-write lists let both sides use them without a lock.
         */
        final List<String> chat = new CopyOnWriteArrayList<>(), commands = new CopyOnWriteArrayList<>();
        RtmChannel chatChannel, commandChannel;

        Member(User user, RoomApi.Room room) {
            this.user = user;
            // Logs in under the decimal user id, the same form the tests look for in "joined:<id>"
            // entries.
            rtm.login("token", String.valueOf(user.id), null);
            chatChannel = rtm.createChannel(room.id, new Listener(chat));
            // The command channel is named by the room id with "commands" appended; the screen's
            // RequestChannelStatus text arrives on it.
            commandChannel = rtm.createChannel(room.id + "commands", new Listener(commands));
            // Joins pass no result callback, so the tests learn of a join only by polling what the
            // listeners record.
            chatChannel.join(null);
            commandChannel.join(null);
        }

        void send(RtmChannel channel, String text) {
            // Sends with a null callback, so delivery is checked only by polling the receiving
            // side.
            RtmMessage m = rtm.createMessage();
            m.setText(text);
            channel.sendMessage(m, null);
        }

        /**
         * These client-level events go unused; only channel traffic is recorded, through Listener.
         */
        public void onConnectionStateChanged(int state, int reason) { }
        public void onMessageReceived(RtmMessage message, String peerId) { }
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) { }
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) { }
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) { }
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) { }
        public void onTokenExpired() { }
        public void onPeersOnlineStatusChanged(java.util.Map<String, Integer> peersStatus) { }
    }

    /** Keeps the texts of a channel and who joined it. */
    static class Listener implements RtmChannelListener {
        final List<String> texts;

        Listener(List<String> texts) {
            this.texts = texts;
        }

        /**
         * Message texts and "joined:"/"left:" entries share one list, so the tests check entries
         * with contains rather than by position.
         */
        public void onMessageReceived(RtmMessage message, RtmChannelMember from) { texts.add(message.getText()); }
        public void onMemberJoined(RtmChannelMember member) { texts.add("joined:" + member.getUserId()); }
        public void onMemberCountUpdated(int count) { }
        public void onAttributesUpdated(List<RtmChannelAttribute> list) { }
        public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember from) { }
        public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember from) { }
        public void onMemberLeft(RtmChannelMember member) { texts.add("left:" + member.getUserId()); }
    }

    @Before
    public void grant() {
        // Camera and microphone are granted before each test so that permission checks in the room
        // screen pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    static User user(String nickname) {
        synchronized (server.store) {
            // Phone numbers are 13400000000 plus the current user count, for example 13400000003
            // when three users exist. Numbers stay distinct only while no users are removed. The
            // lock keeps the count and the insert from interleaving with other threads.
            User u = server.store.newUser("86", String.valueOf(13400000000L + server.store.users.size()), "en");
            u.profile.addProperty("nickname", nickname);
            return u;
        }
    }

    /**
     * Type is the room_type string that enter maps ("OneToOne", "Small" or anything else). openAll
     * is set, and the given members are added by id before the room is registered with RoomApi.
     */
    static RoomApi.Room room(User owner, String type, User... members) {
        synchronized (server.store) {
            RoomApi.Room room = new RoomApi.Room(server.store);
            room.name = owner.nickname() + "'s room";
            room.type = type;
            room.owner = owner.id;
            room.openAll = true;
            for (User m : members) room.members.add(m.id);
            RoomApi.of(server).rooms.add(room);
            return room;
        }
    }

    /** Joins the room as ClubFragment.joinRoom does and opens the room screen with the intent it builds. */
    static WhiteBoardRoomActivity enter(RoomApi.Room room) {
        // A one-element array lets the anonymous callback hand the join result to the waitFor
        // lambda.
        RoomJoin[] joined = {null};
        RoomData.room_join(room.id, new RoomData.JoinCallBack() {
            public void onSuccess(RoomJoin roomJoin, String message) { joined[0] = roomJoin; }
            // A failed join throws instead of leaving joined[0] null.
            public void onFail(String message) { throw new AssertionError(message); }
            public void onThrowable(String message) { throw new AssertionError(message); }
        });
        waitFor(() -> joined[0] != null, 10000);
        RoomJoin roomJoin = joined[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhiteBoardRoomActivity.class);
        intent.putExtra("uuid_local", MyApplication.getInstance().getUserId_2());
        intent.putExtra("username_local", MyApplication.getInstance().getUserAuth().getNickname());
        intent.putExtra("uuid_rtc", roomJoin.getRtc_uid());
        intent.putExtra("uuid_call", room.id);
        intent.putExtra("room_id", room.id);
        intent.putExtra("room_name", room.name);
        intent.putExtra("room_channelName", room.id);
        intent.putExtra("room_token", roomJoin.getRtc_token());
        intent.putExtra("room_whiteBoard_UUid", roomJoin.getWhiteboard_room_id());
        intent.putExtra("room_whiteBoard_Token", roomJoin.getWhiteboard_room_token());
        // is_create is true only when the room's owner id, as a string, equals the signed-in user
        // id.
        intent.putExtra("is_create", String.valueOf(roomJoin.getRoom().owner_id).equals(MyApplication.getInstance().getUserId_2()));
        // "OneToOne" gives 0, "Small" gives 1, and any other type, such as "Big", gives 2.
        intent.putExtra("is_multi_room", TextUtils.equals("OneToOne", roomJoin.getRoom().room_type) ? 0 : (TextUtils.equals("Small", roomJoin.getRoom().room_type) ? 1 : 2));
        intent.putExtra("owner_id", roomJoin.getRoom().owner_id);
        // Concatenating with "" turns a null owner_name into the text "null" rather than a null
        // extra.
        intent.putExtra("owner_name", "" + roomJoin.getRoom().owner_name);
        WhiteBoardRoomActivity screen = launch(intent);
        // Returning only after the app's RTC engine reports the room id as its channel means the
        // screen has joined the call.
        waitFor(() -> room.id.equals(MyApplication.getInstance().rtcEngine().getChannelName()), 10000);
        return screen;
    }

    /**
     * Both tabs use the id rv_chat, so the fragment class picks the list. This throws if no
     * fragment of that class is attached. The fragment's view must already exist.
     */
    static RecyclerView list(WhiteBoardRoomActivity screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.rv_chat);
        }
        throw new AssertionError(tab);
    }

    /** The video tile of a user (tagged with the uid), or null. */
    static View tile(WhiteBoardRoomActivity screen, long uid) {
        // The cast makes the lookup tag an Integer; findViewWithTag compares tags with equals, and
        // a Long would never match.
        return screen.findViewById(R.id.ll_video_user).findViewWithTag((int) uid);
    }

    @Test
    public void ownerMeetsAMemberByChatAndVideo() {
        User una = signedInToRtm("Una");
        User vic = user("Vic");
        RoomApi.Room room = room(una, "Small", vic);
        Member vicSide = new Member(vic, room);
        WhiteBoardRoomActivity screen = enter(room);

        // Three signs of entry: Vic's chat channel saw Una join, a command arrived, and Una's own
        // tile exists.
        waitFor(() -> vicSide.chat.contains("joined:" + una.id) && !vicSide.commands.isEmpty() && tile(screen, una.id) != null, 10000);
        assertTrue(vicSide.commands.get(vicSide.commands.size() - 1).contains("RequestChannelStatus"));
        RecyclerView members = list(screen, MembersListFragment.class);
        // Two rows: Una and Vic.
        waitFor(() -> members.getAdapter().getItemCount() == 2, 10000);

        ((EditText) screen.findViewById(R.id.ed_input_message)).setText("hello Vic");
        screen.findViewById(R.id.bt_send).performClick();
        vicSide.send(vicSide.chatChannel, "hello Una");
        RecyclerView chat = list(screen, MessageFragment.class);
        // Two chat rows, the one sent and the one received, and Vic must have received "hello
        // Vic".
        waitFor(() -> vicSide.chat.contains("hello Vic") && chat.getAdapter().getItemCount() == 2, 10000);

        // Vic joins with his user id as the RTC uid, which is the tag tile looks for.
        vicSide.rtc.joinChannel("token", room.id, "", (int) vic.id);
        waitFor(() -> tile(screen, vic.id) != null, 10000);
        View vicTile = tile(screen, vic.id);
        assertEquals(View.GONE, vicTile.findViewById(R.id.fl_view).getVisibility());
        vicSide.rtc.muteLocalVideoStream(false);
        waitFor(() -> vicTile.findViewById(R.id.fl_view).getVisibility() == View.VISIBLE, 10000);
        // Exactly one child in the frame, so the remote video view was added once.
        assertEquals(1, ((ViewGroup) vicTile.findViewById(R.id.fl_view)).getChildCount());

        screen.findViewById(R.id.iv_exit).performClick();
        // An owner's exit goes through the OwnerExitDialog; its right button confirms closing the
        // room.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("OwnerExitDialog") != null, 5000);
        screen.getSupportFragmentManager().findFragmentByTag("OwnerExitDialog").getView().findViewById(R.id.rightButton).performClick();
        waitFor(() -> room.cancelled, 10000);
        assertTrue(screen.isFinishing());
        // The screen finishes with result code 10000 after the server marks the room cancelled.
        assertEquals(10000, shadowOf(screen).getResultCode());
    }

    @Test
    public void memberFollowsTheOwnersSwitchesAndOnlyLeaves() {
        User wes = signedInToRtm("Wes");
        User xia = user("Xia");
        RoomApi.Room room = room(xia, "Big");
        Member xiaSide = new Member(xia, room);
        WhiteBoardRoomActivity screen = enter(room);
        // A member who does not own the room sees none of these owner controls.
        for (int id : new int[]{R.id.iv_settings, R.id.iv_cloudservice, R.id.iv_live_video}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
        // Wes's join is waited for on the command channel, since the device command is sent there.
        waitFor(() -> xiaSide.commands.contains("joined:" + wes.id), 10000);

        // The DeviceState is addressed to Wes's id; afterwards his local video must be enabled and
        // not muted.
        xiaSide.send(xiaSide.commandChannel, RTMEventUtil.toText(new DeviceState(new DeviceStateValue(wes.id + "", true, false))));
        RtcEngine mine = MyApplication.getInstance().rtcEngine();
        waitFor(() -> mine.isLocalVideoEnabled(), 10000);
        assertFalse(mine.isLocalVideoMuted());

        screen.findViewById(R.id.iv_exit).performClick();
        // A member's exit finishes at once, with no confirmation dialog, and leaves the room open
        // on the server.
        assertTrue(screen.isFinishing());
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("OwnerExitDialog") == null);
        assertFalse(room.cancelled);
    }

    @Test
    public void cloudFileGoesOnTheBoardWithItsTools() throws Exception {
        User yul = signedInToRtm("Yul");
        RoomApi.Room room = room(yul, "OneToOne");
        // Gives the one-to-one room a second user as its peer.
        room.peer = user("Zed").id;
        WhiteBoardRoomActivity screen = enter(room);
        // Reflection reads WhiteboardView's non-public "room" field to reach the board the screen
        // joined.
        Field field = WhiteboardView.class.getDeclaredField("room");
        field.setAccessible(true);
        waitFor(() -> board(screen, field) != null, 10000);
        com.herewhite.sdk.Room board = board(screen, field);

        screen.findViewById(R.id.tools).performClick();
        // Rows are picked by the enum ordinal, so the appliance list must keep ApplianceItem
        // order.
        row(screen.findViewById(R.id.applianceRecyclerView), ApplianceItem.RECTANGLE.ordinal()).performClick();
        assertEquals("rectangle", board.getMemberState().getCurrentApplianceName());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolsSub).getVisibility());

        screen.findViewById(R.id.iv_cloudservice).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_upload).performClick();
        // Idling the main looper for 300 ms lets delayed UI steps run before the next view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_file).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(screen.getCacheDir(), "slide.png");
        // Four bytes are written, and the stored upload must have the same length.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> "Uploaded successfully!".equals(ShadowToast.getTextOfLatestToast()) && RoomApi.of(server).files.containsKey(yul.id), 10000);
        // The file_url of Yul's first file is the key under which the store keeps its bytes.
        String key = RoomApi.of(server).files.get(yul.id).get(0).get("file_url").getAsString();
        assertEquals(4, server.store.files.get(key).length);

        screen.findViewById(R.id.iv_cloudservice).performClick();
        RecyclerView cloud = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cloudStorageList);
        waitFor(() -> cloud.getAdapter().getItemCount() == 1, 10000);
        row(cloud, 0).performClick();
        // Undo becomes enabled once the image is placed.
        waitFor(() -> board.getImages().size() == 1 && screen.findViewById(R.id.undo).isEnabled(), 10000);
        // The board loads the image from the server's base URL plus "/cdn/" and the stored key.
        assertEquals(server.baseUrl() + "/cdn/" + key, board.getImageUrl(board.getImages().get(0).getUuid()));
        screen.findViewById(R.id.undo).performClick();
        assertEquals(0, board.getImages().size());
        screen.findViewById(R.id.redo).performClick();
        assertEquals(1, board.getImages().size());
        screen.findViewById(R.id.tools).performClick();
        // The clear tool removes every image, including the one restored by redo.
        row(screen.findViewById(R.id.applianceRecyclerView), ApplianceItem.OTHER_CLEAR.ordinal()).performClick();
        assertEquals(0, board.getImages().size());

        synchronized (server.store) {
            server.store.files.put("deck.pptx", new byte[]{1, 2});
            // The new entry copies the first file's fields, with only the name and URL changed;
            // deepCopy leaves the original entry untouched.
            com.google.gson.JsonObject deck = RoomApi.of(server).files.get(yul.id).get(0).deepCopy();
            deck.addProperty("file_name", "deck.pptx");
            deck.addProperty("file_url", "deck.pptx");
            RoomApi.of(server).files.get(yul.id).add(0, deck);
        }
        screen.findViewById(R.id.iv_cloudservice).performClick();
        RecyclerView docs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cloudStorageList);
        waitFor(() -> docs.getAdapter().getItemCount() == 2, 10000);
        // Row 0 is the deck, since it was inserted at the head of the list. A pptx opens as a
        // board app titled with the file name, not as an image.
        row(docs, 0).performClick();
        waitFor(() -> board.getApps().size() == 1, 10000);
        assertEquals("deck.pptx", board.getApps().get(0).getTitle());
    }

    /**
     * Returns null until the view has its room, so waitFor can poll this. An access failure is
     * rethrown as an AssertionError.
     */
    static com.herewhite.sdk.Room board(WhiteBoardRoomActivity screen, Field field) {
        try {
            return (com.herewhite.sdk.Room) field.get(screen.findViewById(R.id.white_view));
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
