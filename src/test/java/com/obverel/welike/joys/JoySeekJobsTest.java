/*
 * Tests the Joy and Seek pages under the main screen's second tab against the test server. Helpers
 * add users and reviewed service skills straight into the server's store. mainAtSecondTab opens
 * the tab, page walks the fragment tree to a page or one of its tabs, list lays out its
 * RecyclerView, and names reads nicknames from whichever user adapter it holds. Tests click
 * hearts, chips and tabs, then wait until both the server's follow data and the adapter rows show
 * the change.
 */
package com.obverel.welike.joys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.adapter.JoyUserAdapter;
import com.obverel.welike.adapter.SeekUserAdapter;
import com.obverel.welike.fragment.JoyFragment;
import com.obverel.welike.fragment.MergeJoySeekFragment;
import com.obverel.welike.fragment.SeekFragment;
import com.obverel.welike.seeks.MyCareFragment;
import com.obverel.welike.seeks.MyFansFragment;
import com.obverel.welike.seeks.MyFriendsFragment;
import com.obverel.welike.seeks.SortFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.User;

/** C7, C8: the Joy and Seek pages of the second tab of the main screen, against the backend stand-in. */
public class JoySeekJobsTest extends AppTest {

    /**
     * The mobile is 13500000000 plus the user count: with 5 users stored, the new one gets
     * 13500000005. This base differs from the other helpers in these tests.
     */
    public static User user(String nickname) {
        User u = server.store.newUser("86", String.valueOf(13500000000L + server.store.users.size()), "en");
        u.profile.addProperty("nickname", nickname);
        return u;
    }

    /** A user of the server whose skill of the service type passed the review (a provider). */
    public static User provider(String nickname, String servType, String keys) {
        User u = user(nickname);
        u.profile.addProperty("sex", "female");
        JsonObject us = new JsonObject();
        us.addProperty("id", server.store.skills.size() + 1);
        us.addProperty("user_id", u.id);
        us.addProperty("code", "Voice");
        us.addProperty("status", 1);
        us.addProperty("serv_type", servType);
        us.addProperty("serv_keys", keys);
        us.addProperty("price", 0);
        us.addProperty("updown", 0);
        us.add("attachments", new JsonArray());
        server.store.skills.add(us);
        return u;
    }

    /** The main screen at its second tab (the Joy page shows, the Seek page is hidden). */
    public static MainActivity mainAtSecondTab() {
        // setup runs the activity through create, start and resume, so its views exist before the
        // tab is switched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_joyseek);
        waitFor(() -> true, 100);
        return main;
    }

    /** A page of the second tab (JoyFragment, SeekFragment) or, with its host given, one of its tabs. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MainActivity main, Class<T> page, Class<? extends Fragment> tab) {
        // Starts from MergeJoySeekFragment under the primary navigation fragment and scans its
        // children. A child of the wanted class is returned at once; a child of the tab class is
        // searched one level deeper. With tab null, only direct children count. If nothing
        // matches, the AssertionError carries the tab class.
        for (Fragment f : page(main.getSupportFragmentManager().getPrimaryNavigationFragment(), MergeJoySeekFragment.class).getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (T) f;
            if (tab != null && tab.isInstance(f)) return page(f, page);
        }
        throw new AssertionError(tab);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(Fragment host, Class<T> tab) {
        // Returns the first matching child in the fragment manager's order.
        for (Fragment f : host.getChildFragmentManager().getFragments()) if (tab.isInstance(f)) return (T) f;
        throw new AssertionError(tab);
    }

    /** The list of a page, laid out so its rows exist. */
    public static RecyclerView list(View root) {
        // Takes either the list itself or a page root that holds a view with id recyclerView.
        return laidOut(root instanceof RecyclerView ? (RecyclerView) root : root.findViewById(R.id.recyclerView));
    }

    /** The nicknames a list shows, in order (loading rows left out). */
    public static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<?> a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Only JoyUserAdapter and SeekUserAdapter are read; any other adapter fails the cast.
            String n = a instanceof JoyUserAdapter ? ((JoyUserAdapter) a).getItem(i).nickname : ((SeekUserAdapter) a).getItem(i).nickname;
            if (n != null) out.add(n);
        }
        return out;
    }

    /** Clicks the heart of the row showing that nickname. */
    static void clickCare(RecyclerView rv, String nickname) {
        // Finds the row's position through names, then lays the list out again so a view holder
        // exists there before the heart is clicked.
        int row = names(rv).indexOf(nickname);
        list(rv);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ivCare).performClick();
    }

    /**
     * Sleeps 300 ms and returns true, so it can lead a waitFor condition and space its polls
     * apart.
     */
    static boolean pause() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    static void clickChip(ChipGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip c = (Chip) group.getChildAt(i);
            // Every chip with matching text is clicked, not only the first.
            if (c.getText().toString().equals(text)) c.performClick();
        }
    }

    @Test
    public void browseProvidersFilterAndFollow() {
        // Two ENT providers with different keys, plus one QA provider that the ENT page must leave
        // out.
        User singer = provider("Joy Singer", "ENT", "sing;"), dancer = provider("Joy Dancer", "ENT", "dance;sing;");
        provider("Joy Adviser", "QA", "love;");
        user("Joy Pair").sync.addProperty("couple", true);
        User me = signIn("Joy Ann");
        MainActivity main = mainAtSecondTab();
        ServEntFragment ent = page(main, ServEntFragment.class, JoyFragment.class);
        RecyclerView rv = list(ent.getView());
        waitFor(() -> names(rv).contains("Joy Dancer"), 5000);
        assertTrue(names(rv).contains("Joy Singer"));
        assertFalse(names(rv).contains("Joy Adviser"));

        ChipGroup chips = ent.getView().findViewById(R.id.chipGroupFilter);
        waitFor(() -> chips.getChildCount() > 1, 5000);
        clickChip(chips, "Dancing"); // the dictionary in the app's language
        // Only the dancer has the "dance" key, so after the chip the singer drops out and the
        // dancer stays.
        waitFor(() -> !names(rv).contains("Joy Singer") && names(rv).contains("Joy Dancer"), 5000);

        clickCare(rv, "Joy Dancer");
        waitFor(() -> Store.of(server.store.follows, me.id).contains(dancer.id), 5000);
        // After the filter the dancer is the only row, hence item 0.
        waitFor(() -> ((JoyUserAdapter) rv.getAdapter()).getItem(0).iscare == 1, 5000);
        assertEquals(1, dancer.sync.get("fans").getAsInt());

        // The Newest page lists the most recently added provider first and leaves out the
        // signed-in user.
        RecyclerView newest = list(page(main, NewestFragment.class, JoyFragment.class).getView());
        waitFor(() -> names(newest).size() >= 3, 5000);
        assertEquals("Joy Adviser", names(newest).get(0));
        assertFalse(names(newest).contains("Joy Ann"));
        RecyclerView couple = list(page(main, CoupleFragment.class, JoyFragment.class).getView());
        waitFor(() -> couple.getAdapter().getItemCount() > 0, 5000);
        assertTrue(((JoyUserAdapter) couple.getAdapter()).getItem(0).couple);
    }

    @Test
    public void followTogglesHiddenWhenBlockedRefusedWhenBlockedBy() {
        User star = provider("Rule Star", "QA", "love;"), blocker = provider("Rule Blocker", "QA", "love;");
        User hidden = provider("Rule Hidden", "QA", "love;");
        User me = signIn("Rule Me");
        // An entry under a user's id lists whom that user blocks: here the blocker blocks the
        // signed-in user, who in turn blocks the hidden provider.
        Store.of(server.store.blocks, blocker.id).add(me.id);
        Store.of(server.store.blocks, me.id).add(hidden.id);
        RecyclerView rv = list(page(mainAtSecondTab(), NewestFragment.class, JoyFragment.class).getView());
        waitFor(() -> names(rv).contains("Rule Star"), 5000);
        // Users the signed-in user blocks are hidden, while a user who blocks them still shows.
        assertFalse(names(rv).contains("Rule Hidden"));

        clickCare(rv, "Rule Star");
        // The row index is looked up again on each poll, because the rows can reload while the
        // follow is applied.
        waitFor(() -> ((JoyUserAdapter) rv.getAdapter()).getItem(names(rv).indexOf("Rule Star")).iscare == 1, 5000);
        assertEquals(1, star.sync.get("fans").getAsInt());
        // A second click on the heart unfollows, and the fan count goes back to 0.
        clickCare(rv, "Rule Star");
        waitFor(() -> ((JoyUserAdapter) rv.getAdapter()).getItem(names(rv).indexOf("Rule Star")).iscare == 0, 5000);
        assertEquals(0, star.sync.get("fans").getAsInt());
        assertFalse(Store.of(server.store.follows, me.id).contains(star.id));

        clickCare(rv, "Rule Blocker");
        // The server refuses a follow toward a user who blocks the follower. The row's care flag
        // stays 0 and no follow is stored.
        waitFor(() -> "This user doesn't accept followers from you".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(0, ((JoyUserAdapter) rv.getAdapter()).getItem(names(rv).indexOf("Rule Blocker")).iscare);
        assertFalse(Store.of(server.store.follows, me.id).contains(blocker.id));
    }

    @Test
    public void seekPageListsPeopleByRelation() {
        User friend = user("Seek Friend"), cared = user("Seek Cared"), fan = user("Seek Fan");
        // The large generous value puts this user first once the list is sorted by generosity.
        fan.sync.addProperty("generous", 1000000);
        User me = signIn("Seek Bo");
        // Follows both ways make a friend; the other two follows make one user followed and one a
        // fan.
        server.store.follow(me.id, friend.id);
        server.store.follow(friend.id, me.id);
        server.store.follow(me.id, cared.id);
        server.store.follow(fan.id, me.id);
        MainActivity main = mainAtSecondTab();

        JoyFragment joy = page(main, JoyFragment.class, null);
        // The change button swaps the Joy page for the Seek page within the same tab.
        joy.getView().findViewById(R.id.ivChangeUi).performClick();
        waitFor(() -> true, 100);
        SeekFragment seek = page(main, SeekFragment.class, null);
        assertTrue(seek.isVisible());
        assertFalse(joy.isVisible());

        SeekFragment.tabLayout.getTabAt(2).select();
        SeekFragment.tabLayout.getTabAt(3).select();
        waitFor(() -> true, 100);
        RecyclerView sort = list(page(seek, SortFragment.class).getView());
        waitFor(() -> names(sort).contains("Seek Fan"), 5000);
        assertTrue(names(sort).containsAll(List.of("Seek Friend", "Seek Cared")));
        assertFalse(names(sort).contains("Seek Bo"));
        // shown[0] on the left is read before the assignment stores the new count, so the
        // condition holds only when two polls 300 ms apart see the same count. For example, -1
        // against 3 fails and stores 3; the next poll gives 3 against 3 and passes.
        int[] shown = {-1}; // the first pages have come in (a page still on its way would land after the re-sort)
        waitFor(() -> pause() && shown[0] == (shown[0] = sort.getAdapter().getItemCount()), 5000);
        // The generous chip re-sorts the list, putting the generous fan on top.
        page(seek, SortFragment.class).getView().findViewById(R.id.chip_generous).performClick();
        waitFor(() -> names(sort).size() > 0 && names(sort).get(0).equals("Seek Fan"), 5000);
        RecyclerView friends = list(page(seek, MyFriendsFragment.class).getView());
        RecyclerView care = list(page(seek, MyCareFragment.class).getView());
        RecyclerView fans = list(page(seek, MyFansFragment.class).getView());
        // The friend is in all three lists, so friends has 1 row, followed users 2 (friend and the
        // followed user) and fans 2 (friend and fan).
        waitFor(() -> names(fans).size() == 2 && names(care).size() == 2 && names(friends).size() == 1, 5000);
        assertEquals(List.of("Seek Friend"), names(friends));
        assertTrue(names(care).contains("Seek Cared"));
        assertTrue(names(fans).contains("Seek Fan"));

        // following a fan back from the list makes a friend
        clickCare(fans, "Seek Fan");
        waitFor(() -> Store.of(server.store.follows, me.id).contains(fan.id), 5000);
    }
}
