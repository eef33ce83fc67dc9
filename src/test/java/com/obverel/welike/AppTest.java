package com.obverel.welike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubserver.BackendServer;

/**
 * Base of the app's tests: the backend stand-in on a free loopback port, which the app reaches through
 * the welike.server setting (config.ApiURL), started afresh on that port for each test, and a fresh
 * start of the app's own singletons for each test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected static BackendServer server;

    /** The app's singletons that keep a context or a login between tests. */
    private static final String[] SINGLETONS = {
            "com.obverel.welike.model.cache.UserAuthCache", "com.obverel.welike.model.cache.LoginCache",
            "com.obverel.welike.model.cache.SettingCache", "com.obverel.welike.model.cache.UserProfileCache",
            "com.obverel.welike.model.cache.UserSyncCache", "com.obverel.welike.token.TokenManager",
            "com.obverel.welike.utils.SPUtil", "com.obverel.welike.db.DBManager",
    };

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("welike.server", server.baseUrl());
        } else {
            // a fresh store for each test, at the address the app already knows
            int port = server.port();
            server.stop();
            server = BackendServer.start(port);
        }
        // PictureSelector drops a click within 800 ms of its last one, by a clock that restarts with each test
        Field lastClick = Class.forName("com.luck.picture.lib.tools.DoubleUtils").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // and its ToastUtils shows nothing within 1.5 s of its last toast, which may be another test's
        Field lastToast = Class.forName("com.luck.picture.lib.tools.ToastUtils").getDeclaredField("lastToastTime");
        lastToast.setAccessible(true);
        lastToast.setLong(null, 0);
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        chooseEnglish();
    }

    /**
     * The tests read the app's texts (and the server's) in English, the choice a user makes under
     * Settings, Language (a fresh install, no zone saved yet, gets Chinese from SPUtil).
     */
    protected void chooseEnglish() {
        com.obverel.welike.langage.LocalManageUtil.saveSelectLanguage(RuntimeEnvironment.getApplication(), 0);
    }

    /**
     * An account on the backend stand-in (nickname and head photo set, so login leads to the main
     * screen), signed in through the app's own LoginActivity. Returns the server's user.
     */
    protected stubserver.User signIn(String nickname) {
        stubserver.User user = server.store.newUser("86", String.valueOf(13900000000L + server.store.users.size()), "en");
        user.password = "secret1";
        user.profile.addProperty("nickname", nickname);
        user.profile.addProperty("headphoto", server.baseUrl() + "/cdn/none.png");
        com.obverel.welike.utils.SPUtil.getInstance(RuntimeEnvironment.getApplication()).saveFirst(1);
        com.obverel.welike.login.LoginActivity login = Robolectric.buildActivity(com.obverel.welike.login.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.etLoginName)).setText(user.mobile);
        ((android.widget.EditText) login.findViewById(R.id.etPassword)).setText(user.password);
        ((android.widget.CheckBox) login.findViewById(R.id.checkBoxAgree)).setChecked(true);
        login.findViewById(R.id.iBtnLogin).performClick();
        Intent main = nextStarted(login, 10000);
        if (!main.getComponent().getClassName().equals(MainActivity.class.getName())) throw new AssertionError(main);
        return user;
    }

    /**
     * Signs in and waits until the app's RTM client is logged in as the user. The login answer
     * already saves an RTM token, so the saved token alone does not show that the refresh that
     * logs in has answered.
     */
    protected stubserver.User signedInToRtm(String nickname) {
        stubserver.User user = signIn(nickname);
        java.util.concurrent.atomic.AtomicBoolean online = new java.util.concurrent.atomic.AtomicBoolean();
        waitFor(() -> {
            MyApplication.getInstance().rtmClient().queryPeersOnlineStatus(java.util.Collections.singleton(String.valueOf(user.id)),
                    new io.agora.rtm.ResultCallback<java.util.Map<String, Boolean>>() {
                        public void onSuccess(java.util.Map<String, Boolean> status) {
                            online.set(Boolean.TRUE.equals(status.get(String.valueOf(user.id))));
                        }

                        public void onFailure(io.agora.rtm.ErrorInfo error) {
                        }
                    });
            return online.get();
        }, 5000);
        return user;
    }

    /** Runs what the user does while the backend can't be reached; a fresh backend comes back on the same port after. */
    protected static void offline(Runnable user) throws java.io.IOException {
        int port = server.port();
        server.stop();
        try {
            user.run();
        } finally {
            server = BackendServer.start(port);
        }
    }

    /** Runs the main looper until background work (io threads, timers, the server) has posted its answer. */
    protected static void waitFor(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list laid out as on a 1080 x 6000 screen, so that its rows have views. */
    protected static androidx.recyclerview.widget.RecyclerView laidOut(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The item view at the adapter position, the list laid out as on a screen. */
    protected static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(android.view.View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent nextStarted(Activity from, long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
