/*
 * Exercises the user-facing screens around other users: search, a user's home page, ordering a
 * service, contact settings, reporting and the visitors list. Helpers write records straight into
 * the stub server's store in the shapes its APIs keep, and the tests then drive the activities and
 * read the store back to check the requests made. Some screens are reached the way a user reaches
 * them, from the Newest tab or the Joy search button, and others are built directly with the
 * extras their callers pass. Coins live in each user's sync record, so prices can be checked as
 * changes to goldnum.
 */
package com.obverel.welike.users;

import static com.obverel.welike.joys.JoySeekJobsTest.list;
import static com.obverel.welike.joys.JoySeekJobsTest.names;
import static com.obverel.welike.joys.JoySeekJobsTest.provider;
import static com.obverel.welike.joys.JoySeekJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.fragment.JoyFragment;
import com.obverel.welike.joys.JoySeekJobsTest;
import com.obverel.welike.joys.NewestFragment;
import com.obverel.welike.me.MyOrdersActivity;
import com.obverel.welike.posts.PostJobsTest;
import com.obverel.welike.seeks.MyTraceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;
import stubserver.User;

/** C9 to C14: search, another user's home, ordering, contact settings, reports, visitors. */
public class UsersJobsTest extends AppTest {

    /** A listed custom service of the user (SkillApi's record), priced per unit. */
    static JsonObject service(User u, String name, int price) {
        JsonObject us = new JsonObject();
        // Ids are the store's skill count plus one, so they stay unique only while no skill is
        // removed.
        us.addProperty("id", server.store.skills.size() + 1);
        us.addProperty("user_id", u.id);
        // Code "Service" marks a listed service; the caller can overwrite it, as the home test
        // does with "Subscribe".
        us.addProperty("code", "Service");
        us.addProperty("status", 1);
        us.addProperty("serv_type", "");
        us.addProperty("apply_name", name);
        us.addProperty("skill_unit", "time");
        us.addProperty("price", price);
        // status 1 together with updown 1 is the combination every record built here carries.
        us.addProperty("updown", 1);
        us.add("attachments", new JsonArray());
        server.store.skills.add(us);
        return us;
    }

    /** A text post of the user, kept as PostApi keeps those made through PostMedia. */
    static void post(User u, String text) {
        JsonObject p = new JsonObject();
        // As with services, the id is the post count plus one.
        p.addProperty("id", server.store.posts.size() + 1);
        p.addProperty("user_id", u.id);
        for (String k : new String[]{"thumb_img", "media_name", "media_zone", "location"}) p.addProperty(k, "");
        p.addProperty("payload", text);
        p.addProperty("media_type", "text");
        // Zero open limit and method, together with status 1, give a plain public post.
        for (String k : new String[]{"open_limit", "open_method"}) p.addProperty(k, 0);
        p.addProperty("status", 1);
        p.addProperty("created", User.now());
        for (String k : new String[]{"likes", "comments", "insides"}) p.add(k, new JsonArray());
        server.store.posts.add(p);
    }

    @Test
    public void searchUsersFromTheJoyPage() {
        // Two names share "xylo" and one does not, so the two queries below must return 2 rows and
        // then 1.
        user("Xylo Ada");
        user("Xylo Ben");
        User quin = user("Quin Zed");
        signIn("Search Me");
        MainActivity main = JoySeekJobsTest.mainAtSecondTab();
        JoyFragment joy = JoySeekJobsTest.page(main, JoyFragment.class, null);
        joy.getView().findViewById(R.id.ivSearch).performClick();
        SearchUserActivity search = launch(nextStarted(main, 5000));

        SearchView sv = search.findViewById(R.id.searchView);
        RecyclerView rv = search.findViewById(R.id.recycler_view);
        // The query is lower case while the names are capitalised, so the search must match
        // regardless of case.
        sv.setQuery("xylo", true);
        waitFor(() -> rv.getAdapter().getItemCount() == 2, 5000);
        sv.setQuery("quin", true);
        waitFor(() -> rv.getAdapter().getItemCount() == 1, 5000);

        list(rv).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent home = nextStarted(search, 5000);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(String.valueOf(quin.id), home.getStringExtra("UserID"));
    }

    /** Signs in with coins and opens the provider's home from the Newest tab, as a user taps its photo. */
    static UserHomeActivity homeFromNewest(User me, String peer, int coins) {
        return launch(homeIntentFromNewest(me, peer, coins));
    }

    /** The screen that tapping the provider's photo on the Newest tab starts. */
    static Intent homeIntentFromNewest(User me, String peer, int coins) {
        // Coins are set on the server before the main screen opens, so the app's sync picks them
        // up.
        me.sync.addProperty("goldnum", coins);
        MainActivity main = JoySeekJobsTest.mainAtSecondTab();
        RecyclerView newest = list(JoySeekJobsTest.page(main, NewestFragment.class, JoyFragment.class).getView());
        // the home page keeps the coins the app holds when it opens
        waitFor(() -> names(newest).contains(peer) && com.obverel.welike.model.cache.UserSyncCache.getInstance().getUserSync().goldnum == coins, 5000);
        // The row is found by the peer's name, since the Newest list also holds other users seeded
        // by earlier steps.
        list(newest).findViewHolderForAdapterPosition(names(newest).indexOf(peer)).itemView.findViewById(R.id.ivPhoto).performClick();
        return nextStarted(main, 5000);
    }

    @Test
    public void userHomeShowsProfileAndFollowsGiftsChatsCalls() {
        User peer = provider("Home Peer", "ENT", "sing;");
        JsonObject price = new JsonObject();
        price.addProperty("price", 5);
        // Voice price 5 under skill 1, used for the call limit checked at the end of the test.
        server.store.skillPrices.put(peer.id + "|1", price);
        service(peer, "Song request", 30);
        // Of the two records, only one is expected in the services list; this one has its code
        // changed to "Subscribe".
        service(peer, "Monthly posts", 20).addProperty("code", "Subscribe");
        JsonObject img = new JsonObject();
        img.addProperty("id", 1);
        // The photo URL points into the stub server, giving the slider one image.
        img.addProperty("photo_name", server.baseUrl() + "/cdn/none.png");
        img.addProperty("photo_type", "image");
        peer.imgs.add(img);
        User me = signIn("Home Me");
        post(peer, "Peer's post");
        // Both users have a post, so a post list holding 1 item shows that only the peer's post is
        // listed.
        post(me, "My post");
        UserHomeActivity home = homeFromNewest(me, "Home Peer", 100);

        RecyclerView services = home.findViewById(R.id.recyclerViewService), skills = home.findViewById(R.id.recyclerViewSkill);
        android.view.ViewGroup slider = home.findViewById(R.id.imageSlider);
        TextView sexJob = home.findViewById(R.id.tvSexJob); // the profile's answer, which follow and the visit need
        waitFor(() -> services.getAdapter().getItemCount() == 1 && skills.getAdapter().getItemCount() > 0 && sexJob.length() > 0
                && ((androidx.viewpager.widget.ViewPager) slider.getChildAt(0)).getAdapter().getCount() > 0, 5000); // four requests
        assertEquals(1, skills.getAdapter().getItemCount());
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) slider.getChildAt(0)).getAdapter().getCount());
        RecyclerView posts = list(home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PostFragment).findFirst().get().getView());
        waitFor(() -> posts.getAdapter().getItemCount() == 1, 5000);
        // Opening another user's home records one visit by the viewer.
        assertEquals(1, server.store.visits.stream().filter(v -> v.get("visitor").getAsLong() == me.id).count());

        home.findViewById(R.id.ivLove).performClick();
        waitFor(() -> Store.of(server.store.follows, me.id).contains(peer.id), 5000);

        RecyclerView gifts = PostJobsTest.giftPopup(home.findViewById(R.id.fbGift));
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> peer.sync.get("charm").getAsInt() > 0, 5000);
        // The gift moves coins one to one: whatever the peer's charm rose by is taken from the 100
        // coins.
        assertEquals(100 - peer.sync.get("charm").getAsInt(), me.sync.get("goldnum").getAsInt());
        // The gift popup is closed before the next buttons are pressed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        home.findViewById(R.id.fbChat).performClick();
        Intent chat = nextStarted(home, 5000);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());

        home.findViewById(R.id.fbVoice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgbtn_call).performClick();
        Intent call = nextStarted(home, 5000);
        assertEquals(CallUserActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(String.valueOf(peer.id), call.getStringExtra("accepterCallUserId"));
        // With 100 coins and price 5 the limit is 100 / 5 = 20 minutes, sent as "1200" seconds.
        assertEquals("" + 100 / 5 * 60, call.getStringExtra("accepterCallMaxTime"));
    }

    @Test
    public void userHomeTurnedStillShowsTheSameUser() {
        User peer = provider("Turn Peer", "ENT", "sing;");
        service(peer, "Song request", 30);
        User me = signIn("Turn Me");
        post(peer, "Peer's post");
        org.robolectric.android.controller.ActivityController<UserHomeActivity> home =
                Robolectric.buildActivity(UserHomeActivity.class, homeIntentFromNewest(me, "Turn Peer", 100)).setup();
        // Recreating the activity mimics a rotation; the lists must reload for the same user from
        // the intent that is kept.
        home.recreate();
        RecyclerView services = home.get().findViewById(R.id.recyclerViewService);
        RecyclerView posts = list(home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PostFragment).findFirst().get().getView());
        waitFor(() -> services.getAdapter().getItemCount() == 1 && posts.getAdapter().getItemCount() == 1, 5000);
    }

    @Test
    public void giftBeyondTheBalanceWarnsAndSendsNothing() {
        provider("Gift Peer", "ENT", "sing;");
        User me = signIn("Gift Poor");
        // With only 5 coins the first gift is beyond the balance, so a warning dialog opens
        // instead of a request.
        UserHomeActivity home = homeFromNewest(me, "Gift Peer", 5);
        PostJobsTest.giftPopup(home.findViewById(R.id.fbGift)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.obverel.welike.dialog.BalanceWarnDialog);
        waitFor(() -> true, 300);
        // No gift record from this user reaches the store.
        assertTrue(server.store.gifts.stream().noneMatch(g -> g.get("from").getAsLong() == me.id));
    }

    @Test
    public void orderAServiceFromTheUserHome() {
        User seller = provider("Order Seller", "ENT", "sing;");
        JsonObject item = service(seller, "Birthday song", 30);
        User me = signIn("Order Me");
        UserHomeActivity home = homeFromNewest(me, "Order Seller", 100);
        RecyclerView services = home.findViewById(R.id.recyclerViewService);
        waitFor(() -> services.getAdapter().getItemCount() == 1, 5000);
        // The price label joins price, "coins / time" and the unit "time" set on the record.
        assertEquals("30 coins / time", text(list(services).findViewHolderForAdapterPosition(0).itemView, R.id.tvPrice));
        list(services).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnBuy).performClick();
        UserOrderActivity order = launch(nextStarted(home, 5000));

        // Position 1 picks a day other than the first; only the time is checked, as the suffix of
        // deliverytime.
        order.spinnerDate.setSelection(1);
        order.tvTime.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.timepicker)).setHour(9);
        ((TimePicker) picker.findViewById(R.id.timepicker)).setMinute(5);
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals("09:05", order.tvTime.getText().toString());
        order.ivAdd.performClick();
        // One tap on add makes the quantity 2, so 2 × 30 = 60.
        assertEquals("60", order.tvTotal.getText().toString());
        order.etMemo.setText("for Ann");
        order.btnSubmit.performClick();

        Intent next = nextStarted(order, 5000);
        assertEquals(MyOrdersActivity.class.getName(), next.getComponent().getClassName());
        JsonObject placed = server.store.orders.get(server.store.orders.size() - 1);
        assertEquals(me.id, placed.get("buyer_id").getAsLong());
        assertEquals(item.get("id").getAsString(), placed.get("item_id").getAsString());
        assertEquals("Birthday song", placed.get("item_name").getAsString());
        assertEquals(60, placed.get("total").getAsInt());
        assertTrue(placed.get("deliverytime").getAsString().endsWith(" 09:05"));
        // The order charges the buyer at once: 100 − 60 = 40.
        assertEquals(40, me.sync.get("goldnum").getAsInt());
    }

    /** The order screen as ProfileFragment.doBuy opens it. */
    static UserOrderActivity orderScreen(User seller, JsonObject item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOrderActivity.class);
        intent.putExtra("USER_ID", "" + seller.id);
        intent.putExtra("SERVICE_ITEM_ID", item.get("id").getAsLong());
        intent.putExtra("SERVICE_APPLY_NAME", item.get("apply_name").getAsString());
        intent.putExtra("SERVICE_PRICE", item.get("price").getAsInt());
        intent.putExtra("SERVICE_UNIT", "次");
        // The screen is built directly, skipping the home page, so the refusal paths are tested in
        // isolation.
        return Robolectric.buildActivity(UserOrderActivity.class, intent).setup().get();
    }

    @Test
    public void orderRefusedForOwnServiceBadQuantityOrTooFewCoins() {
        User me = signIn("Order Poor");
        // A service owned by the signed-in user is refused before any request is made.
        UserOrderActivity own = orderScreen(me, service(me, "My own", 10));
        own.btnSubmit.performClick();
        assertEquals(own.getString(R.string.order_buy_self), ShadowToast.getTextOfLatestToast());

        User seller = user("Order Rich");
        UserOrderActivity order = orderScreen(seller, service(seller, "Costly", 500));
        // A non-numeric quantity is rejected locally with its own toast.
        order.etQuantity.setText("two");
        order.btnSubmit.performClick();
        assertEquals(order.getString(R.string.service_quantity_invalid), ShadowToast.getTextOfLatestToast());
        order.etQuantity.setText("1");
        order.btnSubmit.performClick();
        // With a valid quantity the request goes out, and the "Not enough coins" toast is awaited.
        waitFor(() -> "Not enough coins".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(server.store.orders.stream().noneMatch(o -> o.get("buyer_id").getAsLong() == me.id));
    }

    @Test
    public void contactSettingsFromTheChat() {
        User peer = user("Mark Peer");
        User me = signIn("Mark Me");
        // Following in both directions makes the follow switch start out checked once the screen
        // has loaded.
        server.store.follow(me.id, peer.id);
        server.store.follow(peer.id, me.id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkSetActivity.class);
        intent.putExtra("USER_ID", String.valueOf(peer.id));
        intent.putExtra("User_NickName", "Mark Peer");
        intent.putExtra("User_Headphoto", "");
        MarkSetActivity mark = Robolectric.buildActivity(MarkSetActivity.class, intent).setup().get();
        android.widget.Switch follow = mark.findViewById(R.id.switchFollow);
        waitFor(follow::isChecked, 5000);

        follow.setChecked(false);
        // Unchecking the switch unfollows on the server.
        waitFor(() -> !Store.of(server.store.follows, me.id).contains(peer.id), 5000);
        ((android.widget.Switch) mark.findViewById(R.id.switchRemind)).setChecked(true);
        ((android.widget.Switch) mark.findViewById(R.id.switchBlock)).setChecked(true);
        waitFor(() -> Store.of(server.store.blocks, me.id).contains(peer.id), 5000);
        mark.findViewById(R.id.tvNotename).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.tvName)).setText("Old friend");
        note.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> server.store.marks.get(me.id + "|" + peer.id).get("notename").getAsString().equals("Old friend")
                && server.store.marks.get(me.id + "|" + peer.id).get("remind").getAsInt() == 1, 5000); // two requests
        assertEquals("Old friend", text(mark, R.id.tvNotename));

        shadowOf(mark).clickMenuItem(android.R.id.home);
        // Leaving through the home menu item returns a result telling the caller the user is now
        // blocked.
        assertTrue(shadowOf(mark).getResultIntent().getBooleanExtra("ISBLOCK", false));
        mark.findViewById(R.id.tvAgainst).performClick();
        Intent against = nextStarted(mark, 5000);
        assertEquals(AgainstActivity.class.getName(), against.getComponent().getClassName());
        assertEquals(String.valueOf(peer.id), against.getStringExtra("USER_ID"));
    }

    @Test
    public void reportAUserWithTwoPictures() throws Exception {
        User peer = user("Report Peer");
        User me = signIn("Report Me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgainstActivity.class);
        intent.putExtra("USER_ID", "" + peer.id);
        intent.putExtra("User_NickName", "Report Peer");
        AgainstActivity against = Robolectric.buildActivity(AgainstActivity.class, intent).setup().get();

        against.findViewById(R.id.btnOK).performClick();
        // An empty report is refused first with the prompt toast, and a body without pictures is
        // refused next.
        assertEquals(against.getString(R.string.prompt_against), ShadowToast.getTextOfLatestToast());
        ((TextView) against.findViewById(R.id.etBody)).setText("Spam in chat");
        against.findViewById(R.id.btnOK).performClick();
        assertEquals(against.getString(R.string.against_attachment_required), ShadowToast.getTextOfLatestToast());

        // The first grid cell is the add button, which opens the picture library's picker
        // activity.
        list(against.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fiv).performClick();
        assertTrue(nextStarted(against, 5000).getComponent().getClassName().startsWith("com.luck.picture"));
        java.io.File shot = java.io.File.createTempFile("shot", ".png");
        java.io.File shot2 = java.io.File.createTempFile("shot", ".png");
        // The file contents are never decoded; only their paths and count matter to the upload.
        java.nio.file.Files.write(shot.toPath(), new byte[]{1, 2, 3});
        java.nio.file.Files.write(shot2.toPath(), new byte[]{4, 5});
        java.util.List<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
        for (java.io.File f : new java.io.File[]{shot, shot2}) {
            com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
            media.setPath(f.getPath());
            media.setRealPath(f.getPath());
            media.setMimeType("image/png");
            picked.add(media);
        }
        // The selection is delivered through the picker library's static result listener, just as
        // a finished pick would return it.
        com.luck.picture.lib.config.PictureSelectionConfig.listener.onResult(picked);
        against.findViewById(R.id.btnOK).performClick();

        waitFor(against::isFinishing, 5000);
        JsonObject report = server.store.reports.get(server.store.reports.size() - 1);
        assertEquals(me.id, report.get("reporter").getAsLong());
        assertEquals(peer.id, report.get("suspect_uid").getAsLong());
        assertEquals("Spam in chat", report.get("body").getAsString());
        // Both picked files are sent with the report.
        assertEquals(2, report.getAsJsonArray("files").size());
    }

    @Test
    public void visitorsListNewestVisitFirst() {
        User me = signIn("Trace Me");
        User early = user("Trace Early"), late = user("Trace Late");
        for (User v : new User[]{early, late}) {
            JsonObject visit = new JsonObject();
            visit.addProperty("visitor", v.id);
            visit.addProperty("visited", me.id);
            // Visit records carry no time, so Late counts as the newest only because it is added
            // last.
            server.store.visits.add(visit);
        }
        // MeFragment.goMyTrace's intent (no view of the Me page calls it)
        MyTraceActivity trace = Robolectric.buildActivity(MyTraceActivity.class).setup().get();
        RecyclerView rv = list(trace.findViewById(R.id.recyclerView));
        waitFor(() -> names(rv).size() == 2, 5000);
        assertEquals(List.of("Trace Late", "Trace Early"), names(rv));
        // Tapping the first row's photo opens that visitor's home.
        list(rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivHeadphoto).performClick();
        assertEquals(String.valueOf(late.id), nextStarted(trace, 5000).getStringExtra("UserID"));
    }

    /**
     * Builds the home page directly from its two extras, without the Newest tab or the coin wait.
     */
    static UserHomeActivity home(User u) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
        intent.putExtra("UserID", String.valueOf(u.id));
        intent.putExtra("NickName", u.nickname());
        return Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
    }

    @Test
    public void noVisitIsKeptOnOnesOwnHomeOrWhenLeavingNoTrace() {
        User peer = user("Trace Peer");
        peer.profile.addProperty("jobname", "Pilot");
        User me = signIn("Trace Hidden");
        UserHomeActivity own = home(me);
        // fbChat is hidden on one's own home; that it turns invisible shows this page has loaded.
        waitFor(() -> own.findViewById(R.id.fbChat).getVisibility() == android.view.View.INVISIBLE, 5000);
        // notrace is set only after the own-home visit, so both cases are checked: own home, and
        // another home with tracing off.
        me.setting.addProperty("notrace", true);
        UserHomeActivity other = home(peer);
        // The job text appearing shows that the profile request has completed, so any visit would
        // already have been sent.
        waitFor(() -> ((TextView) other.findViewById(R.id.tvSexJob)).getText().toString().contains("Pilot"), 5000);
        assertTrue(server.store.visits.stream().noneMatch(v -> v.get("visitor").getAsLong() == me.id));
        // The peer's trace counter stays at zero as well as the visit list.
        assertEquals(0, peer.sync.get("traces").getAsInt());
    }

    @Test
    public void userHomeLoadsPostsPastTheFirstPage() {
        User peer = user("Many Posts");
        // 25 posts are more than the first page the app loads.
        for (int i = 0; i < 25; i++) post(peer, "Post " + i);
        signIn("Post Reader");
        UserHomeActivity home = home(peer);
        RecyclerView posts = list(home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PostFragment).findFirst().get().getView());
        waitFor(() -> laidOut(posts).getAdapter().getItemCount() == 25, 5000); // the second page comes as the list nears its end
    }
}
