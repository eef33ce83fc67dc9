/*
 * Checks the party lists on the chats tab against parties seeded straight into the server's room
 * records. The test seeds one party for another user and two for the signed-in user, opens the
 * main screen, switches to the chats tab and the party page, and compares the rows. It then
 * switches the page to the user's own parties.
 */
package com.obverel.welike.parties;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.chats.ChatsPageAdapter;
import com.obverel.welike.fragment.ChatsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.RoomApi;
import stubserver.User;

/** D8: the party lists of the Chats page (PartyFragment), public and own. */
public class PartyJobsTest extends AppTest {

    /**
     * Builds a party record with fixed status 1, 3 watchers and start time; only the add to the
     * shared list is done under the store lock.
     */
    private static void party(User owner, String name, String type, String charge, int price) {
        JsonObject p = new JsonObject();
        p.addProperty("party_id", server.store.randomHex(6));
        p.addProperty("owner_id", owner.id);
        p.addProperty("owner_name", owner.nickname());
        p.addProperty("party_name", name);
        p.addProperty("party_type", type);
        p.addProperty("party_status", 1);
        p.addProperty("live_num", 3);
        p.addProperty("charge_type", charge);
        p.addProperty("charge_price", price);
        p.addProperty("begin_time", "2030-01-01 20:00");
        synchronized (server.store) {
            RoomApi.of(server).parties.add(p);
        }
    }

    @Test
    public void partyListsShowPublicThenOwnParties() {
        User me = signIn("Pia");
        User olga;
        synchronized (server.store) {
            // Parties left by earlier tests are cleared, so the counts below see only the three
            // added here; Olga's phone ends in the user count to stay distinct.
            RoomApi.of(server).parties.clear();
            olga = server.store.newUser("86", String.valueOf(13500000000L + server.store.users.size()), "en");
            olga.profile.addProperty("nickname", "Olga");
        }
        party(olga, "Olga's dance", "public", "scene", 20);
        party(me, "Pia's show", "public", "min", 2);
        party(me, "Pia's friends", "private", "free", 0);

        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_chats);
        // The chats fragment keeps its pager in a static field, so the wait also checks the pager
        // belongs to this activity's window and not one left from an earlier test.
        waitFor(() -> ChatsFragment.viewPager != null && ChatsFragment.viewPager.getRootView() == main.getWindow().getDecorView(), 10000);
        ChatsFragment.viewPager.setCurrentItem(1);
        View page = ((ChatsPageAdapter) ChatsFragment.viewPager.getAdapter()).getItem(1).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The public list shows only the two public parties, Olga's first.
        waitFor(() -> list.getAdapter().getItemCount() == 2, 10000);
        View first = row(list, 0);
        assertEquals("Olga's dance", ((TextView) first.findViewById(R.id.tvParty_name)).getText().toString());
        // The price text comes from the 20 charge price and the status text from party_status 1
        // with 3 watchers.
        assertEquals("20 coins to enter", ((TextView) first.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("Live, 3 watching", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());

        page.findViewById(R.id.chip_self).performClick();
        // The own list also holds two parties and hides the empty message; the private party is
        // second.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && page.findViewById(R.id.tvEmpty).getVisibility() == View.GONE, 10000);
        assertEquals("Pia's friends", text(row(list, 1), R.id.tvParty_name));
    }
}
