/*
 * Drives the club page of the Chats tab against the test server. Each test seeds users and rooms
 * into the server's store through user and room, opens the main screen on that page with clubPage,
 * and taps a row with enter. It then waits on dialogAfterJoin for the access dialog, or on entered
 * for the room screen's intent, and checks what the server recorded. The before-method closes
 * every room the server already holds, so the list counts each test waits for cover only its own
 * rooms. Row positions follow the order the rooms were added.
 */
package com.obverel.welike.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.dialog.CareDialog;
import com.obverel.welike.dialog.RoomLimitDialog;
import com.obverel.welike.dialog.TicketDialog;
import com.obverel.welike.dialog.TieFenDialog;
import com.obverel.welike.fragment.ChatsFragment;
import com.obverel.welike.rooms.PublicRoomDialog;
import com.solvonix.third.party.WhiteBoardRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import stubserver.RoomApi;
import stubserver.User;

/** D7: the club rooms of the Chats page (ClubFragment), created and entered through each allow_status. */
public class ClubJobsTest extends AppTest {

    private MainActivity main;

    @Before
    public void grantAndCloseRooms() {
        // Grants camera, audio and storage permissions on the application shadow up front, so
        // every test starts with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Takes the store's lock before touching server data, as every seeding helper here does,
        // so the change can't interleave with other code that locks the same store.
        synchronized (server.store) {
            // Marks rooms left by earlier tests as cancelled. Without this, clubPage's wait for an
            // exact row count such as 1 would see extra rows, since cancelled rooms drop out of
            // the list.
            RoomApi.of(server).rooms.forEach(r -> r.cancelled = true);
        }
    }

    /**
     * The mobile number is 13600000000 plus the current user count: with 3 users stored the new
     * one gets 13600000003, so numbers don't collide within a run.
     */
    static User user(String nickname, int coins) {
        synchronized (server.store) {
            User u = server.store.newUser("86", String.valueOf(13600000000L + server.store.users.size()), "en");
            u.profile.addProperty("nickname", nickname);
            u.sync.addProperty("goldnum", coins);
            return u;
        }
    }

    /**
     * Builds a "Big" room for owner and lets the rules callback set its access flags and ticket
     * price. The callback runs before the room joins the room API's list, so the list never holds
     * a half-set room.
     */
    static RoomApi.Room room(User owner, String name, Consumer<RoomApi.Room> rules) {
        synchronized (server.store) {
            RoomApi.Room room = new RoomApi.Room(server.store);
            room.name = name;
            room.type = "Big";
            room.owner = owner.id;
            rules.accept(room);
            RoomApi.of(server).rooms.add(room);
            return room;
        }
    }

    /** The Chats tab's club page, with both lists loaded. */
    private RecyclerView clubPage(int publicRooms) {
        // Kept in the field because entered and the close flow read started activities from this
        // activity.
        main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_chats);
        // ChatsFragment.viewPager is static, so it can still point at a pager from an earlier
        // activity. Comparing its root view with this window's decor view waits for the pager of
        // this launch.
        waitFor(() -> ChatsFragment.viewPager != null && ChatsFragment.viewPager.getRootView() == main.getWindow().getDecorView(), 10000);
        ChatsFragment.viewPager.setCurrentItem(2);
        waitFor(() -> main.findViewById(R.id.recyclerViewPub) != null, 5000);
        RecyclerView pub = main.findViewById(R.id.recyclerViewPub);
        // Waits on the public list only; the own list loads apart, and its callers check it
        // themselves.
        waitFor(() -> pub.getAdapter().getItemCount() == publicRooms, 5000);
        return pub;
    }

    /** Taps "enter" on a room of the list, a second after the last tap (joinRoom ignores faster taps). */
    private void enter(RecyclerView list, int position) {
        try {
            // 1100 ms leaves a 100 ms margin over the one-second gap, and is paid before a test's
            // first tap too.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        row(list, position).findViewById(R.id.tvClick).performClick();
    }

    private Dialog dialogAfterJoin(Class<? extends Dialog> kind) {
        // Checks the class and that it is showing, because the latest dialog may be an earlier one
        // already dismissed.
        waitFor(() -> kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    private Intent entered() {
        // A one-element array lets the lambda keep what it polled. Each poll takes the next
        // started activity off the shadow's queue, so starts of other screens are passed over
        // until the room screen shows up.
        ShadowActivity.IntentForResult[] started = {null};
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(WhiteBoardRoomActivity.class.getName()), 10000);
        return started[0].intent;
    }

    @Test
    public void clubListsRoomsThenCreatesAndEntersOne() {
        User me = signIn("Kim");
        // Another user's open room gives the single public row.
        RoomApi.Room olgas = room(user("Olga", 0), "Olga's talk", r -> r.openAll = true);
        RecyclerView pub = clubPage(1);
        // With no rooms of its own, the own list shows its empty view.
        waitFor(() -> main.findViewById(R.id.tvSelfEmpty).getVisibility() == View.VISIBLE, 5000); // the own list answers apart

        main.findViewById(R.id.btnAdd).performClick();
        PublicRoomDialog create = (PublicRoomDialog) ShadowDialog.getLatestDialog();
        // The create dialog prefills the name from the nickname plus "'s room".
        assertEquals("Kim's room", ((EditText) create.findViewById(R.id.etName)).getText().toString());
        create.findViewById(R.id.rbSmall).performClick();
        ((EditText) create.findViewById(R.id.etBeginTime)).setText("10:00");
        ((EditText) create.findViewById(R.id.etEndTime)).setText("12:00");
        // Limited access with tickets ticked but no price must be refused with a toast and no room
        // created.
        create.findViewById(R.id.rbOpen_limit).performClick();
        create.findViewById(R.id.cbOpen_buyer).performClick(); // a ticket room without its price
        create.findViewById(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.rooms_ticketprice_empty), ShadowToast.getTextOfLatestToast());
        // Unticking tickets and choosing open-to-all makes the form valid.
        create.findViewById(R.id.cbOpen_buyer).performClick();
        create.findViewById(R.id.rbOpen_all).performClick();
        create.findViewById(R.id.btn_ok).performClick();

        Intent room = entered();
        // The new room is the last one in the server's room list.
        RoomApi.Room mine = RoomApi.of(server).rooms.get(RoomApi.of(server).rooms.size() - 1);
        assertEquals(me.id, mine.owner);
        assertEquals("Small", mine.type);
        assertEquals(mine.id, room.getStringExtra("room_id"));
        assertTrue(room.getBooleanExtra("is_create", false));
        assertEquals(1, room.getIntExtra("is_multi_room", -1));
        // The RTC token the screen received maps, in the server's token table, to the room id and
        // user id joined by "|".
        assertEquals(mine.id + "|" + me.id, server.store.rtcTokens.get(room.getStringExtra("room_token")));
        assertEquals(mine.board, room.getStringExtra("room_whiteBoard_UUid"));
        // Two rows now: the other user's room and the new one.
        assertEquals(2, pub.getAdapter().getItemCount());

        // Row 0 is the other user's room. Entering it as a guest gives is_create false and adds
        // the user to its members.
        enter(pub, 0);
        Intent other = entered();
        assertEquals(olgas.id, other.getStringExtra("room_id"));
        assertFalse(other.getBooleanExtra("is_create", true));
        assertTrue(olgas.members.contains(me.id));

        // the owner closes their room: both lists load afresh
        WhiteBoardRoomActivity screen = launch(room);
        screen.findViewById(R.id.iv_exit).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("OwnerExitDialog") != null, 5000);
        // Confirming the owner's exit dialog closes the room on the server, seen through its
        // cancelled flag.
        screen.getSupportFragmentManager().findFragmentByTag("OwnerExitDialog").getView().findViewById(R.id.rightButton).performClick();
        waitFor(() -> mine.cancelled, 10000);
        // Robolectric doesn't hand a finished screen's result back by itself, so it is passed to
        // the main screen by hand. That result makes the lists reload, and the count falls back to
        // 1.
        shadowOf(main).receiveResult(room, shadowOf(screen).getResultCode(), null);
        waitFor(() -> pub.getAdapter().getItemCount() == 1, 5000);
    }

    @Test
    public void fansRoomAsksToFollowTheOwnerFirst() {
        User me = signIn("Lea");
        User olga = user("Olga", 0);
        RoomApi.Room fans = room(olga, "Fans only", r -> r.openFans = true);
        RecyclerView pub = clubPage(1);
        enter(pub, 0);
        // Confirming the follow dialog of the fans-only room makes the user follow the owner and
        // then lets them in.
        dialogAfterJoin(CareDialog.class).findViewById(R.id.btn_ok).performClick();
        // getOrDefault with an empty set keeps the poll from failing while the user follows nobody
        // yet.
        waitFor(() -> server.store.follows.getOrDefault(me.id, java.util.Set.of()).contains(olga.id), 10000);
        assertEquals(fans.id, entered().getStringExtra("room_id"));
        assertTrue(fans.members.contains(me.id));
    }

    @Test
    public void ticketRoomSellsATicketOnlyForEnoughCoins() {
        User me = signIn("Max");
        me.sync.addProperty("goldnum", 50);
        User olga = user("Olga", 0);
        RoomApi.Room cheap = room(olga, "Cheap", r -> { r.openBuyer = true; r.ticketPrice = 30; });
        RoomApi.Room dear = room(olga, "Dear", r -> { r.openBuyer = true; r.ticketPrice = 80; });
        RecyclerView pub = clubPage(2);

        // Row 1 is the 80-coin room. Against a balance of 50 the purchase is refused with the
        // balance toast, the dialog stays open, and it is dismissed by hand.
        enter(pub, 1);
        Dialog ticket = dialogAfterJoin(TicketDialog.class);
        assertEquals("80", ((TextView) ticket.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("50", ((TextView) ticket.findViewById(R.id.tvBalance)).getText().toString());
        ticket.findViewById(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.chat_balance), ShadowToast.getTextOfLatestToast());
        assertTrue(ticket.isShowing());
        ticket.dismiss();

        enter(pub, 0);
        dialogAfterJoin(TicketDialog.class).findViewById(R.id.btn_ok).performClick();
        // Row 0 costs 30, so the buyer keeps 50 - 30 = 20 and the owner goes from 0 to 30.
        waitFor(() -> cheap.tickets.contains(me.id), 10000);
        assertEquals(20, me.sync.get("goldnum").getAsInt());
        assertEquals(30, olga.sync.get("goldnum").getAsInt());
        assertFalse(dear.tickets.contains(me.id));
        assertEquals(cheap.id, entered().getStringExtra("room_id"));
    }

    @Test
    public void subscriberRoomOffersSubscribingOrATicket() {
        User me = signIn("Ned");
        me.sync.addProperty("goldnum", 100);
        User olga = user("Olga", 0);
        com.google.gson.JsonObject fee = new com.google.gson.JsonObject();
        fee.addProperty("monthly_fee", 15);
        // Gives the owner a monthly subscription fee of 15 in the server's skill price table.
        server.store.skillPrices.put(olga.id + "|2", fee);
        RoomApi.Room either = room(olga, "Subscribers or buyers", r -> { r.openSubscriber = true; r.openBuyer = true; r.ticketPrice = 40; });
        RoomApi.Room subs = room(olga, "Subscribers", r -> r.openSubscriber = true);
        RecyclerView pub = clubPage(2);

        enter(pub, 0);
        // A room open to both subscribers and ticket buyers asks first which way to enter. The buy
        // choice leads to the ticket dialog at 40, which is dismissed without buying.
        dialogAfterJoin(RoomLimitDialog.class).findViewById(R.id.btn_buy).performClick();
        assertEquals("40", ((TextView) dialogAfterJoin(TicketDialog.class).findViewById(R.id.tvPrice)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The subscriber-only room opens the subscribe dialog. Two months at 15 each cost 30, so a
        // balance of 100 drops to 70.
        enter(pub, 1);
        Dialog tiefen = dialogAfterJoin(TieFenDialog.class);
        ((EditText) tiefen.findViewById(R.id.etQuantity)).setText("2");
        // Confirms only after the monthly price has loaded from the server.
        waitFor(() -> ((TextView) tiefen.findViewById(R.id.tvMonthPrice)).getText().toString().contains("15"), 10000);
        tiefen.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> me.sync.get("goldnum").getAsInt() == 70, 10000);
        assertEquals(subs.id, entered().getStringExtra("room_id"));
        // Now subscribed, the user enters row 0 with no dialog, although that room also sells
        // tickets.
        enter(pub, 0);
        assertEquals(either.id, entered().getStringExtra("room_id"));
    }

    @Test
    public void closedRoomSaysWhyItCannotBeEntered() {
        signIn("Ola");
        RoomApi.Room gone = room(user("Olga", 0), "Closing soon", r -> r.openAll = true);
        RecyclerView pub = clubPage(1);
        // Cancelled after the list loaded, so the row still shows but the server refuses the join
        // with the toast.
        gone.cancelled = true;
        enter(pub, 0);
        waitFor(() -> "The room does not exist or was closed".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
