package com.obverel.welike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.mixpush.core.MixPushReceiver;
import com.obverel.welike.event.UpdateNotReadEvent;
import com.obverel.welike.model.cache.UserProfileCache;
import com.obverel.welike.push.MyPushReceiver;
import com.obverel.welike.utils.SPUtil;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import stubserver.Store;
import stubserver.User;

/** A7 main shell and A8 push binding. */
public class MainJobsTest extends AppTest {

    /** A no-op listener of the given RTM type, for "the other side". */
    @SuppressWarnings("unchecked")
    private static <T> T quiet(Class<T> type) {
        // Every method of the proxy returns null, which suits listener interfaces whose methods
        // return void.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> null);
    }

    /**
     * Failures are ignored, so the reference stays null and the caller's waitFor loop keeps
     * polling until a later query succeeds or time runs out.
     */
    private static <T> ResultCallback<T> into(AtomicReference<T> out) {
        return new ResultCallback<T>() {
            public void onSuccess(T value) { out.set(value); }
            public void onFailure(ErrorInfo e) { }
        };
    }

    @Test
    public void mainShellShowsTabsBadgeUpgradeAndJoinsGroups() {
        User me = signIn("Mia");
        Store.Group g = new Store.Group();
        g.channelId = "grp" + me.id;
        g.members.add(me.id);
        // The group is added under the store's lock, the same lock the push test takes to read the
        // store.
        synchronized (server.store) {
            server.store.groups.add(g);
        }
        // versionCode 13, against the 12 that the @After hook restores, gives the server an
        // upgrade to offer, which the dialog check further down waits for.
        server.upgrade().addProperty("versionCode", 13);
        // Zero unread first, so the badge starts hidden before the count changes to 3.
        MMKV.defaultMMKV().encode("totalSize", 0);

        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(4, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().size());
        TextView badge = main.findViewById(R.id.navigation_chats).findViewById(R.id.tv_msg_count);
        assertEquals(View.GONE, badge.getVisibility());
        MMKV.defaultMMKV().encode("totalSize", 3);
        // The assertions right after the post run without waitFor, so the badge must update while
        // the event is posted.
        EventBus.getDefault().post(new UpdateNotReadEvent());
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        assertEquals("2.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Waits for both the profile fetch and the saved uddi to match the server's user, since
        // both arrive after launch.
        waitFor(() -> UserProfileCache.getInstance().get().nickname != null && me.uddi.equals(SPUtil.getInstance(main).getUddi()), 5000);
        assertEquals("Mia", UserProfileCache.getInstance().get().nickname);

        // the other side sees the user online and in the group's channel
        RtmClient other = RtmClient.createInstance(main, "", quiet(RtmClientListener.class));
        // The second client logs in under its own id, so the channel can count two distinct
        // members.
        other.login("t", "side" + me.id, null);
        RtmChannel channel = other.createChannel(g.channelId, quiet(RtmChannelListener.class));
        channel.join(null);
        AtomicReference<Map<String, Boolean>> online = new AtomicReference<>();
        AtomicReference<List<RtmChannelMember>> members = new AtomicReference<>();
        // Both queries are sent again on each poll; the loop ends only when the channel lists two
        // members and a status answer has come back.
        waitFor(() -> {
            other.queryPeersOnlineStatus(Collections.singleton(String.valueOf(me.id)), into(online));
            channel.getMembers(into(members));
            return members.get() != null && members.get().size() == 2 && online.get() != null;
        }, 5000);
        // A returned status map is not enough: the user's own entry must be true.
        assertTrue(online.get().get(String.valueOf(me.id)));
    }

    @After
    public void plainUpgrade() {
        // Puts back the lower versionCode and updateStatus 0 after each test, so the next test
        // starts from that answer.
        server.upgrade().addProperty("versionCode", 12);
        server.upgrade().addProperty("updateStatus", 0);
    }

    @Test
    public void forcedUpgradeDeclinedClosesMain() {
        signIn("Max");
        server.upgrade().addProperty("versionCode", 13);
        // With updateStatus 2 the test expects a dialog that cannot be cancelled, so only its
        // buttons close it.
        server.upgrade().addProperty("updateStatus", 2);
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // waitFor idles the main looper, so work posted by the click runs before isFinishing is
        // read.
        waitFor(main::isFinishing, 2000);
    }

    @Test
    public void pushBindsAtStartAndReceiversOpenTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The registration id is read once, before the wait, from the mixpush preferences.
        String regId = app.getSharedPreferences("mixpush", 0).getString("reg_id", null);
        waitFor(() -> {
            // Read under the store's lock while the app's bind request is answered on another
            // thread.
            synchronized (server.store) {
                return server.store.pushBindings.containsKey(regId);
            }
        }, 5000);
        JsonObject bind = server.store.pushBindings.get(regId);
        assertEquals("1", bind.get("plat").getAsString());
        assertEquals("mixpush", bind.get("brand").getAsString());

        // idle runs the receivers, and getNextStartedActivity removes the start it returns, so
        // each assertion sees only its own broadcast's start.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // setClass makes the broadcast explicit, so only MyPushReceiver receives it.
        app.sendBroadcast(new Intent(MixPushReceiver.ACTION_NOTIFICATION_CLICKED).setClass(app, MyPushReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
