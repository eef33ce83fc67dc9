/*
 * Drives the settings screens against the test server. Each test signs a user in, opens
 * SettingActivity through settings(), and opens sub-screens by clicking a row and launching the
 * started intent. It then checks the toasts and the server user's fields. back() forwards a
 * sub-screen's result only after that screen is finishing. Flows that need an SMS code read it
 * from server.lastCode for the zone and number it was sent to.
 */
package com.obverel.welike.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.baseui.CountryActivity;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.token.TokenManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import stubserver.User;

/** A13 to A20: settings and sign out, notifications, language, mobile, password, real name, legal pages, deletion. */
public class SettingJobsTest extends AppTest {

    /** The settings screen as the Me tab opens it, once its setting has come back. */
    private static SettingActivity settings(User me) {
        // Launched directly, then waits until the mobile row reads "(zone)mobile", e.g.
        // "(852)61230001", which shows the server's setting has arrived.
        SettingActivity s = launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        waitFor(() -> text(s, R.id.tvChangeMobile).equals("(" + me.zone + ")" + me.mobile), 5000);
        return s;
    }

    /** Clicks a settings button and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, int button) {
        from.findViewById(button).performClick();
        // Waits up to 5000 for the intent the click started and launches it; the screen type comes
        // from the caller's assignment.
        return launch(nextStarted(from, 5000));
    }

    private static void toast(Activity a, int id) {
        waitFor(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Asks for an SMS code as a user can: only while the button is enabled (not counting down). */
    private static void getCode(Activity a) {
        // A second request while the countdown runs fails this check. That is why one test idles
        // the looper before asking again.
        assertTrue(a.findViewById(R.id.btnGetCode).isEnabled());
        a.findViewById(R.id.btnGetCode).performClick();
        toast(a, R.string.captcha_send_success);
    }

    /** A tap as a finger makes it: the box is pressed while it is clicked. */
    private static void tap(Activity a, int id) {
        CompoundButton b = a.findViewById(id);
        b.setPressed(true);
        // The pressed state wraps only the click and is cleared right after it.
        b.performClick();
        b.setPressed(false);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void back(Activity from, Activity screen) {
        waitFor(screen::isFinishing, 5000);
        // The screen's own intent is used as the request intent. Waiting for isFinishing first
        // makes the result code and intent final.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Sign-out clears the token and both caches and restarts the main screen in a new task, whose
     * Me tab then opens login.
     */
    @Test
    public void settingsLoadAndSignOutLeadsToLogin() {
        User me = signedInToRtm("Sam");
        SettingActivity s = settings(me);
        // Once settings are open, the sync cache holds the signed-in user's data.
        waitFor(() -> UserSyncCache.getInstance().isSync(), 5000);
        assertEquals(me.id, UserSyncCache.getInstance().getUserSync().user_id);

        s.findViewById(R.id.tvSignout).performClick();
        Intent main = nextStarted(s, 5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(TokenManager.getInstance().isLogin());
        assertFalse(UserAuthCache.getInstance().isLogin());
        assertFalse(UserSyncCache.getInstance().isSync());

        MainActivity restarted = launch(main);
        restarted.findViewById(R.id.navigation_me).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(restarted, 5000).getComponent().getClassName());
        signedInToRtm("Sue"); // the chat client takes the next account
    }

    /**
     * A switch change is saved on the server at once, and a reopened screen shows it while the
     * other switches keep their values.
     */
    @Test
    public void notificationSwitchesAreSavedAndHandedBack() {
        User me = signIn("Nia");
        SettingActivity s = settings(me);
        NotificationActivity n = open(s, R.id.tvNotification);
        CompoundButton sound = n.findViewById(R.id.switchAcceptsound);
        assertTrue(sound.isChecked());
        sound.performClick();
        waitFor(() -> !n.setting.acceptsound, 5000);
        // Only acceptsound changed; acceptmsg stays true on the server.
        assertFalse(me.setting.get("acceptsound").getAsBoolean());
        assertTrue(me.setting.get("acceptmsg").getAsBoolean());
        n.findViewById(R.id.btnOk).performClick();
        back(s, n);

        NotificationActivity again = open(s, R.id.tvNotification);
        assertFalse(((CompoundButton) again.findViewById(R.id.switchAcceptsound)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switchAcceptshake)).isChecked());
    }

    /**
     * Ticking a language unticks the other and sets the app locale and the saved choice. It also
     * changes the labels and the legal page the server serves; switching back restores English.
     */
    @Test
    public void languageChoiceSetsTheAppsLocaleTextsAndPages() {
        User me = signIn("Lea");
        SettingActivity s = settings(me);
        LanguageActivity l = open(s, R.id.tvLanguage);
        assertTrue(((CheckBox) l.findViewById(R.id.cbEnglish)).isChecked()); // the saved choice is ticked
        tap(l, R.id.cbChinese);
        assertEquals("重启后生效！", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) l.findViewById(R.id.cbEnglish)).isChecked());
        // The Chinese choice maps to Locale.CHINA and is saved as zh_CN.
        assertEquals(Locale.CHINA, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        assertEquals("zh_CN", LocalManageUtil.getSelectLanguage(l));
        // A freshly opened settings screen shows its labels in the chosen language.
        assertEquals("语言", text(settings(me), R.id.tvLanguage));
        AboutAppActivity zh = open(s, R.id.tvUseragreement);
        waitFor(() -> text(zh, R.id.tvContent).startsWith("请友善"), 5000);

        tap(l, R.id.cbEnglish);
        assertTrue(((CheckBox) open(s, R.id.tvLanguage).findViewById(R.id.cbEnglish)).isChecked());
        assertEquals(Locale.ENGLISH, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        assertEquals("Language", text(settings(me), R.id.tvLanguage));
        AboutAppActivity page = open(s, R.id.tvUseragreement);
        // The legal page asks the server for its language through the ABOUT_LANG extra.
        assertEquals("en", page.getIntent().getStringExtra("ABOUT_LANG"));
        waitFor(() -> text(page, R.id.tvContent).startsWith("Be kind"), 5000);
    }

    /**
     * A zone picked from the country list and a number confirmed by its SMS code replace the
     * user's mobile on the server.
     */
    @Test
    public void changeMobileWithTheCodeSentToIt() {
        User me = signIn("Max");
        SettingActivity s = settings(me);
        ChangeMobileActivity c = open(s, R.id.tvChangeMobile);
        assertEquals(me.mobile, text(c, R.id.etMobile));
        c.findViewById(R.id.tvZone).performClick();
        Intent pick = nextStarted(c, 5000);
        CountryActivity countries = launch(pick);
        ListView list = countries.findViewById(R.id.lvCountry);
        waitFor(() -> list.getAdapter().getCount() > 1, 5000);
        // Picks the second country row, which the check below shows is zone 852.
        list.getAdapter().getView(1, null, list).performClick();
        // The picker's result is handed to the mobile screen, which then shows the zone with its
        // name.
        shadowOf(c).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("(852)中国香港", text(c, R.id.tvZone));

        type(c, R.id.etMobile, "61230001");
        getCode(c);
        // The code is read from the server for exactly the zone and number it was sent to.
        type(c, R.id.etSms, server.lastCode("852", "61230001"));
        c.findViewById(R.id.btnFinish).performClick();
        toast(c, R.string.successfully);
        back(s, c);
        assertEquals("(852)61230001", text(s, R.id.tvChangeMobile));
        assertEquals("852", me.zone);
        assertEquals("61230001", me.mobile);
        ChangeMobileActivity again = open(s, R.id.tvChangeMobile);
        // When reopened, the screen loads the new zone from the server.
        waitFor(() -> text(again, R.id.tvZone).equals("(852)中国香港"), 5000);
    }

    /**
     * A wrong code and a number held by another user both fail, and the mobile stays as it was.
     */
    @Test
    public void wrongCodeOrTakenMobileIsRefused() {
        User other = signIn("Ola");
        // The second sign-in is the current user; the first only supplies a number already taken.
        User me = signIn("Pia");
        String mine = me.mobile;
        ChangeMobileActivity c = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        type(c, R.id.etMobile, "13811112222");
        getCode(c);
        // A leading 1 makes the code differ from the one sent.
        type(c, R.id.etSms, "1" + server.lastCode("86", "13811112222"));
        c.findViewById(R.id.btnFinish).performClick();
        toast(c, R.string.captcha_invalid);

        // Ten seconds of looper time let the code button's countdown end, so getCode can ask
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        type(c, R.id.etMobile, other.mobile);
        getCode(c);
        type(c, R.id.etSms, server.lastCode("86", other.mobile));
        c.findViewById(R.id.btnFinish).performClick();
        toast(c, R.string.failed);
        assertFalse(c.isFinishing());
        assertEquals(mine, me.mobile);
    }

    /**
     * A correct current password and a new one are saved, and the screen goes back to settings.
     */
    @Test
    public void changePasswordFromSettings() {
        User me = signIn("Pat");
        SettingActivity s = settings(me);
        ChangePasswordActivity c = open(s, R.id.tvChangePassword);
        // secret1 is the password the sign-in left, as the deletion test's login also uses.
        type(c, R.id.etCurrentPassword, "secret1");
        type(c, R.id.etNewPassword, "better22");
        c.findViewById(R.id.btnFinish).performClick();
        toast(c, R.string.successfully);
        assertEquals(SettingActivity.class.getName(), nextStarted(c, 5000).getComponent().getClassName());
        assertTrue(c.isFinishing());
        assertEquals("better22", me.password);
    }

    /**
     * Empty fields and a short password are refused on the screen. A wrong current password
     * reaches the server and fails.
     */
    @Test
    public void passwordRulesAndWrongCurrentPassword() {
        User me = signIn("Quin");
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        c.findViewById(R.id.btnFinish).performClick();
        assertEquals(c.getString(R.string.prompt_current_password), ShadowToast.getTextOfLatestToast());
        type(c, R.id.etCurrentPassword, "secret1");
        c.findViewById(R.id.btnFinish).performClick();
        assertEquals(c.getString(R.string.prompt_new_password), ShadowToast.getTextOfLatestToast());
        type(c, R.id.etNewPassword, "abcd");
        c.findViewById(R.id.btnFinish).performClick();
        assertEquals(c.getString(R.string.password_invalid), ShadowToast.getTextOfLatestToast());

        type(c, R.id.etCurrentPassword, "secret2");
        // Four letters were refused and five pass the screen's check, so the server judges the
        // wrong current password and nothing changes.
        type(c, R.id.etNewPassword, "abcde");
        c.findViewById(R.id.btnFinish).performClick();
        toast(c, R.string.failed);
        assertNull(shadowOf(c).getNextStartedActivity());
        assertEquals("secret1", me.password);
    }

    /**
     * A name of only spaces passes the screen, but the server refuses it. A real name is saved
     * with idtype Idcard and loaded again.
     */
    @Test
    public void realNameIsSavedAndShownAgain() {
        User me = signIn("Rey");
        SettingActivity s = settings(me);
        RealAuthenticationActivity r = open(s, R.id.tvReal);
        r.findViewById(R.id.btnFinish).performClick();
        assertEquals(r.getString(R.string.real_prompt_yourname), ShadowToast.getTextOfLatestToast());
        type(r, R.id.etYourName, "   ");
        type(r, R.id.etYourIDCard, "110101199003071234");
        r.findViewById(R.id.btnFinish).performClick();
        toast(r, R.string.failed);
        assertNull(server.store.reals.get(me.id));

        type(r, R.id.etYourName, "Rey Lin");
        r.findViewById(R.id.btnFinish).performClick();
        toast(r, R.string.successfully);
        assertEquals(SettingActivity.class.getName(), nextStarted(r, 5000).getComponent().getClassName());
        assertEquals("Idcard", server.store.reals.get(me.id).get("idtype").getAsString());

        RealAuthenticationActivity again = open(s, R.id.tvReal);
        waitFor(() -> text(again, R.id.etYourName).equals("Rey Lin"), 5000);
        assertEquals("110101199003071234", text(again, R.id.etYourIDCard));
    }

    /**
     * The second link in the login agreement text opens the privacy page. The About page shows an
     * inline logo, and an unknown channel gets the fetch-failed toast.
     */
    @Test
    public void legalPagesFromLoginAndAboutWithItsPicture() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agree = login.findViewById(R.id.checkBoxAgree);
        ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[1].onClick(agree);
        // Span index 1 is the privacy link, as the title check shows.
        AboutAppActivity privacy = launch(nextStarted(login, 5000));
        assertEquals(login.getString(R.string.setting_privacypolicy), privacy.getSupportActionBar().getTitle());
        waitFor(() -> text(privacy, R.id.tvContent).startsWith("Your mobile number"), 5000);

        User me = signIn("Sol");
        AboutAppActivity about = open(settings(me), R.id.tvAboutus);
        TextView content = about.findViewById(R.id.tvContent);
        waitFor(() -> text(about, R.id.tvContent).contains("share skills"), 5000);
        // The logo is an ImageSpan in the text; its bounds become non-zero once the picture has
        // loaded.
        Drawable logo = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0].getDrawable();
        waitFor(() -> logo.getBounds().width() > 0, 5000);

        Intent unknown = new Intent(about, AboutAppActivity.class).putExtra("ABOUT_LANG", "en").putExtra("ABOUT_CHANNEL", "Nothing");
        AboutAppActivity none = launch(unknown);
        toast(none, R.string.about_getcontent_fail);
    }

    /**
     * A wrong code leaves the account in place. The right code deletes it, after which signing in
     * with the old number and password fails and starts no screen.
     */
    @Test
    public void deleteAccountWithItsCodeThenLoginFails() {
        User me = signIn("Tia");
        SettingActivity s = settings(me);
        DestroyAccountActivity d = open(s, R.id.tvDestroyAccount);
        assertEquals(me.mobile, text(d, R.id.etMobile));
        getCode(d);
        // 0 differs from the code sent.
        type(d, R.id.etSms, "0");
        d.findViewById(R.id.btnFinish).performClick();
        toast(d, R.string.captcha_invalid);
        assertNotNull(server.store.users.get(me.id));

        type(d, R.id.etSms, server.lastCode("86", me.mobile));
        d.findViewById(R.id.btnFinish).performClick();
        toast(d, R.string.successfully);
        back(s, d);
        assertNull(server.store.users.get(me.id));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginName, me.mobile);
        type(login, R.id.etPassword, "secret1");
        ((CheckBox) login.findViewById(R.id.checkBoxAgree)).setChecked(true);
        login.findViewById(R.id.iBtnLogin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("登陆失败"), 5000);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
