/*
 * Covers password login, registration, SMS-code login, password reset and the first-time profile
 * against the test server. Accounts are seeded straight into the server's store, screens are built
 * with Robolectric and filled by typed text and clicks, and the codes the server sent are read
 * back with lastCode. Screens post their toast and then the next screen with a delay, so after
 * moves the main looper's clock on before reading the started activity. Each test checks the
 * intent started, the app's caches and token manager, and the user record in the store.
 */
package com.obverel.welike.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.baseui.CountryActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.LoginCache;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.User;

/** A2 to A6: password login, register, SMS-code login, reset password, first-time profile. */
public class AccountJobsTest extends AppTest {

    /**
     * Seeds password "secret1" and a mobile of 13700000000 plus the user count. An empty nickname
     * also gives an empty head photo, the profile the first-time setting test starts from.
     */
    private static User account(String nickname) {
        User u = server.store.newUser("86", String.valueOf(13700000000L + server.store.users.size()), "en");
        u.password = "secret1";
        u.profile.addProperty("nickname", nickname);
        u.profile.addProperty("headphoto", nickname.isEmpty() ? "" : server.baseUrl() + "/cdn/none.png");
        return u;
    }

    /**
     * Polls until the latest toast equals the string resource, for toasts that follow a server
     * answer instead of appearing during the click.
     */
    private static void toast(Activity a, int id) {
        waitFor(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Runs the delayed steps (toast, then the next screen) the screens post after an answer. */
    private static Intent after(Activity a, long millis) {
        // idleFor moves the paused main looper on by millis and runs every task due in that span.
        // getNextStartedActivity then gives null when no screen was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(a).getNextStartedActivity();
    }

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void passwordLogin(LoginActivity login, String mobile, String password) {
        type(login, R.id.etLoginName, mobile);
        type(login, R.id.etPassword, password);
        ((CheckBox) login.findViewById(R.id.checkBoxAgree)).setChecked(true);
        login.findViewById(R.id.iBtnLogin).performClick();
    }

    @Test
    public void passwordLoginWithPickedZone() throws Exception {
        User u = account("Ann");
        // The account is moved to zone 852, so the login below has to send the zone picked from
        // the country list.
        u.zone = "852";
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tvZone).performClick();
        Intent pick = nextStarted(login, 5000);
        CountryActivity countries = launch(pick);
        ListView list = countries.findViewById(R.id.lvCountry);
        waitFor(() -> list.getAdapter().getCount() > 1, 5000);
        // Clicks row 1 of the country list; the label check below confirms it is the 852 entry.
        list.getAdapter().getView(1, null, list).performClick();
        // Robolectric doesn't deliver a finished screen's result, so the country screen's code and
        // intent are handed to the login screen by hand.
        shadowOf(login).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("(852)中国香港", ((TextView) login.findViewById(R.id.tvZone)).getText().toString());

        passwordLogin(login, u.mobile, "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(login, 5000).getComponent().getClassName());
        assertEquals(String.valueOf(u.id), UserAuthCache.getInstance().getUserAuth().getId());
        assertEquals("852", LoginCache.getInstance().get().getZone());
        // Each login cache file is read as ISO-8859-1, which maps every byte to one character. The
        // plain password then can't be stored in any file without the search finding it.
        File[] cached = new File(login.getCacheDir(), "logincache").listFiles();
        assertTrue(cached.length > 0);
        for (File f : cached) {
            assertFalse(new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("secret1"));
        }
        assertTrue(TokenManager.getInstance().isLogin());

        // the saved zone is shown and used again, here and on the screens the login screen opens
        LoginActivity again = loginScreen();
        // Each of the three links opens a screen that must show the saved zone as well.
        for (int link : new int[]{R.id.tvSignup, R.id.tvLoginWithoutPassword, R.id.tvForgetpassword}) {
            again.findViewById(link).performClick();
            Activity next = launch(nextStarted(again, 5000));
            waitFor(() -> text(next, R.id.tvZone).equals("(852)中国香港"), 5000);
        }
        waitFor(() -> text(again, R.id.tvZone).equals("(852)中国香港"), 5000);
        passwordLogin(again, u.mobile, "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(again, 5000).getComponent().getClassName());
    }

    @Test
    public void loginRefusesBadInput() {
        User u = account("Bo");
        LoginActivity login = loginScreen();
        // These refusals come before any request, so the toast is checked at once without waiting.
        passwordLogin(login, u.mobile, "");
        assertEquals(login.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        passwordLogin(login, u.mobile, "abc");
        assertEquals(login.getString(R.string.password_invalid), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPassword, "secret1");
        ((CheckBox) login.findViewById(R.id.checkBoxAgree)).setChecked(false);
        login.findViewById(R.id.iBtnLogin).performClick();
        assertEquals(login.getString(R.string.agree_terms_login), ShadowToast.getTextOfLatestToast());

        passwordLogin(login, u.mobile, "wrong-pass");
        // A wrong password does reach the server: its failure toast starts with the fixed prefix,
        // no screen starts and no token is held.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("登陆失败"), 5000);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(TokenManager.getInstance().isLogin());
    }

    @Test
    public void registerWithTheServersCode() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tvSignup).performClick();
        RegisterActivity reg = launch(nextStarted(login, 5000));
        String mobile = "13600000001";
        type(reg, R.id.etLoginName, mobile);
        TextView getCode = reg.findViewById(R.id.btnGetCode);
        // The original label is kept so it can be compared once the countdown ends.
        CharSequence label = getCode.getText();
        getCode.performClick();
        toast(reg, R.string.captcha_send_success);
        // The code button stays disabled while its countdown runs.
        assertFalse(getCode.isEnabled());

        // Reads the code the server generated for zone 86 and this number.
        type(reg, R.id.etSmsCode, server.lastCode("86", mobile));
        type(reg, R.id.etPassword, "pass1234");
        ((CheckBox) reg.findViewById(R.id.checkBoxAgree)).setChecked(true);
        reg.findViewById(R.id.btnRegister).performClick();
        toast(reg, R.string.register_success);
        // After 1000 ms of looper time the registration screen opens the first-time setting
        // screen.
        assertEquals(FirstSettingActivity.class.getName(), after(reg, 1000).getComponent().getClassName());
        assertEquals("pass1234", server.store.byMobile("86", mobile).password);
        assertTrue(TokenManager.getInstance().isLogin());

        // Thirty seconds of looper time run the countdown out, so the button is enabled again with
        // its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(getCode.isEnabled());
        assertEquals(label, getCode.getText());
    }

    @Test
    public void codeLoginWithTheServersCode() {
        User u = account("Cy");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tvLoginWithoutPassword).performClick();
        LoginWithoutPwdActivity first = launch(nextStarted(login, 5000));
        type(first, R.id.etLoginName, u.mobile);
        first.findViewById(R.id.iBtnNext).performClick();
        // The second step of code login is opened by the first screen after the number is entered.
        LoginWithoutPwdFinishActivity finish = launch(nextStarted(first, 5000));
        type(finish, R.id.etSmsCode, server.lastCode("86", u.mobile));
        finish.findViewById(R.id.btnLogin).performClick();
        // The server's answer "ok" appears as the toast.
        waitFor(() -> "ok".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(MainActivity.class.getName(), after(finish, 1000).getComponent().getClassName());
        assertEquals(String.valueOf(u.id), UserAuthCache.getInstance().getUserAuth().getId());
    }

    @Test
    public void resetPasswordWithTheServersCode() {
        User u = account("Di");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tvForgetpassword).performClick();
        ForgetPwdActivity first = launch(nextStarted(login, 5000));
        type(first, R.id.etLoginName, u.mobile);
        first.findViewById(R.id.iBtnNext).performClick();
        ForgetPwdFinishActivity finish = launch(nextStarted(first, 5000));
        type(finish, R.id.etSmsCode, server.lastCode("86", u.mobile));
        type(finish, R.id.etPassword, "newpass9");
        finish.findViewById(R.id.btnChangePassword).performClick();
        toast(finish, R.string.password_changed_success);
        // After 1500 ms the reset screen opens the login screen. The new password is stored and
        // the cached login name is this mobile.
        assertEquals(LoginActivity.class.getName(), after(finish, 1500).getComponent().getClassName());
        assertEquals("newpass9", u.password);
        assertEquals(u.mobile, LoginCache.getInstance().get().getLoginName());
    }

    @Test
    public void wrongSmsCodesAreRefused() {
        User u = account("Ed");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.etLoginName, "13600000002");
        reg.findViewById(R.id.btnGetCode).performClick();
        toast(reg, R.string.captcha_send_success);
        // Prepending "1" makes the code one digit longer, so it can't match. Registration fails
        // and no user exists for the number.
        type(reg, R.id.etSmsCode, "1" + server.lastCode("86", "13600000002"));
        type(reg, R.id.etPassword, "pass1234");
        ((CheckBox) reg.findViewById(R.id.checkBoxAgree)).setChecked(true);
        reg.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "Wrong or expired code".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(server.store.byMobile("86", "13600000002"));

        // The finish screens are launched directly with Mobile and Zone extras, skipping the first
        // step. The same intent is reused for the reset screen through setClass.
        Intent it = new Intent(reg, LoginWithoutPwdFinishActivity.class).putExtra("Mobile", u.mobile).putExtra("Zone", "86");
        LoginWithoutPwdFinishActivity code = launch(it);
        code.findViewById(R.id.btnGetCode).performClick();
        toast(code, R.string.captcha_send_success);
        type(code, R.id.etSmsCode, "0");
        code.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "Wrong or expired code".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A refused code starts no screen, even after 1000 ms.
        assertNull(after(code, 1000));
        assertFalse(TokenManager.getInstance().isLogin());

        ForgetPwdFinishActivity reset = launch(it.setClass(reg, ForgetPwdFinishActivity.class));
        type(reset, R.id.etSmsCode, "0");
        type(reset, R.id.etPassword, "other99");
        reset.findViewById(R.id.btnChangePassword).performClick();
        waitFor(() -> "Wrong or expired code".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The refused reset leaves the seeded password unchanged.
        assertEquals("secret1", u.password);
    }

    @Test
    public void firstSettingWithPickedPhoto() throws Exception {
        // The empty nickname makes the password login lead to the first-time setting screen.
        User u = account("");
        LoginActivity login = loginScreen();
        passwordLogin(login, u.mobile, "secret1");
        FirstSettingActivity first = launch(nextStarted(login, 5000));

        // Submit checks the nickname first and the head photo second, each with its own toast.
        first.findViewById(R.id.btnSubmit).performClick();
        assertEquals(first.getString(R.string.nickname_empty), ShadowToast.getTextOfLatestToast());
        type(first, R.id.etNickname, "Fay");
        first.findViewById(R.id.btnSubmit).performClick();
        assertEquals(first.getString(R.string.headphoto_empty), ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.btnUploadAvatar).performClick();
        // The avatar button opens the picture selector for a result.
        Intent picker = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.getComponent().getClassName());
        // An 8x8 PNG in the cache directory is handed back as the cropped picture through its cut
        // path, with RESULT_OK.
        File png = new File(first.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setCutPath(png.getPath());
        shadowOf(first).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The picked picture is uploaded, and the server stores a head photo address under
        // /cdn/head.
        toast(first, R.string.successfully);
        assertTrue(u.headphoto().startsWith(server.baseUrl() + "/cdn/head"));

        first.findViewById(R.id.btnSubmit).performClick();
        toast(first, R.string.setnickname_success);
        // After 1000 ms the screen opens the main screen, with the nickname saved on the server,
        // and finishes itself.
        assertEquals(MainActivity.class.getName(), after(first, 1000).getComponent().getClassName());
        assertEquals("Fay", u.nickname());
        assertTrue(first.isFinishing());
        // what the Me tab and the call screen read, also after a restart
        UserAuth saved = new UserAuthCache().getUserAuth();
        assertEquals("Fay", saved.getNickname());
        assertEquals(u.headphoto(), saved.getHeadphoto());
        assertEquals("Fay", SPUtil.getInstance(first).getNickname());
        assertEquals(u.headphoto(), SPUtil.getInstance(first).getHeadphoto());
    }
}
