/*
 * Each test builds WelcomeActivity fresh and drives its consent dialog. Accepting leads to the
 * login screen and is remembered, declining finishes the activity and is not, and an auth saved
 * before the timer fires sends the user to the main screen instead.
 */
package com.obverel.welike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.obverel.welike.dialog.FirstDialog;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A1: the app starts from its launcher, asks for consent once and routes by the saved login. */
public class StartTest extends AppTest {

    @Test
    public void consentOnceThenLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MyApplication app = MyApplication.getInstance();
        // The engines exist as soon as the launcher activity is set up, before consent is given.
        assertNotNull(app.rtcEngine());
        assertNotNull(app.rtmCallManager());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstDialog);
        dialog.findViewById(R.id.btn_ok).performClick();

        Intent next = nextStarted(welcome, 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        waitFor(welcome::isFinishing, 5000); // the timer thread finishes just after starting the next screen
        launch(next);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The latest dialog is still the first one, which shows that the second start created no
        // new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineClosesAndAsksAgain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btn_cancel).performClick();
        // Declining finishes the activity at once, so no waitFor is needed here.
        assertTrue(welcome.isFinishing());

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FirstDialog);
        // A different instance shows that the decline was not saved and a new dialog was made.
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedLoginGoesToMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The auth is set after consent but before the next screen is chosen, so the routing reads
        // it when it decides.
        UserAuthCache.getInstance().setUserAuth(new Gson().fromJson("{\"id\":\"1\",\"access_token\":\"t\"}", UserAuth.class));

        Intent next = nextStarted(welcome, 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
