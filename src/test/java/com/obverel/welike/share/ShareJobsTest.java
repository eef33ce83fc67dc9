/*
 * Drives the app's share flow end to end under Robolectric against the stub server. A feed post's
 * share button starts ShareDialogActivity with a share_url, and each share button is then checked
 * for its effect: clipboard, toast, started intent or activity result. The QR path also needs file
 * decoding, so the class installs FileImageDecoder as a shadow for every test in it. The test runs
 * in one order that the steps rely on: the feed must load before sharing, packages must be
 * installed before their buttons are pressed, and permissions must be granted before the QR screen
 * opens.
 */
package com.obverel.welike.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.ImageDecoder;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.posts.PostJobsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** C6: sharing a post or the invite link. */
@Config(shadows = ShareJobsTest.FileImageDecoder.class)
public class ShareJobsTest extends AppTest {

    /** The device's decoder for a picture file (ImageView.setImageURI), which Robolectric's shadow leaves out on SDK 35. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Reads the whole descriptor into a byte array and hands it to the shadow's byte-array
         * decoder, so a file-backed source decodes like an in-memory one.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            byte[] data = new FileInputStream(fd).readAllBytes();
            return ImageDecoder_nCreateByteArray(data, 0, data.length, src);
        }
    }

    @Test
    public void sharePostLinkToClipboardAppsAndQrCode() throws IOException {
        // Ann's post is the only one served, so row 0 of the feed is this post.
        JsonObject p = PostJobsTest.post(PostJobsTest.author("Ann"), "text", "Look at this", 0);
        signIn("Mia");
        String me = UserAuthCache.getInstance().getUserAuth().getId();
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The adapter fills asynchronously from the server, so rows are only clickable once the
        // count is above zero.
        waitFor(() -> list.getAdapter().getItemCount() > 0, 5000);
        row(list, 0).findViewById(R.id.tvShare).performClick();
        Intent intent = nextStarted(main, 1000);
        // The expected link is the server base, the post id and the signed-in user's id as
        // invite_code; for example, post id 1 and user id 7 give base + "/post/1?invite_code=7".
        String url = server.baseUrl() + "/post/" + p.get("id").getAsString() + "?invite_code=" + me;
        assertEquals(url, intent.getStringExtra("share_url"));

        // Launching the captured intent gives a share screen with exactly the extras the feed
        // supplied.
        ShareDialogActivity share = launch(intent);
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        share.findViewById(R.id.iv_share_copylink).performClick();
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(share.getString(R.string.share_copy_clipboard), ShadowToast.getTextOfLatestToast());

        // No package is installed yet at this point, so this button is expected to show the
        // not-installed toast.
        share.findViewById(R.id.iv_share_wechat).performClick();
        assertEquals(share.getString(R.string.weixin_notinstall), ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a bare PackageInfo under that package name is enough for the share screen's
        // install check, so the iv_share_qq button starts an intent aimed at that package.
        shadowOf(share.getPackageManager()).installPackage(qq);
        share.findViewById(R.id.iv_share_qq).performClick();
        Intent toQq = nextStarted(share, 1000);
        assertEquals(qq.packageName, toQq.getPackage());
        assertTrue(toQq.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        // Feeding RESULT_OK back to the share screen exercises its result handler, which the next
        // line expects to toast the literal JSON text.
        shadowOf(share).receiveResult(toQq, Activity.RESULT_OK, null);
        assertEquals("{\"ret\":0}", ShadowToast.getTextOfLatestToast());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(share.getPackageManager()).installPackage(twitter);
        share.findViewById(R.id.iv_share_twitter).performClick();
        Intent chooser = nextStarted(share, 1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent; its text is the post text, one space, then the
        // link.
        assertEquals("Look at this " + url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Storage permissions are granted before the QR button because the QR screen writes its
        // image to the public Downloads folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.iv_share_qrcode).performClick();
        // The share screen finishes itself as soon as it starts the QR screen.
        assertTrue(share.isFinishing());
        QrcodeActivity qr = launch(nextStarted(share, 1000));
        ImageView code = qr.findViewById(R.id.imageView);
        // The drawable appears once the saved file has been decoded through FileImageDecoder.
        waitFor(() -> code.getDrawable() != null, 5000);
        byte[] saved = Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myqrcode.png").toPath());
        // The first four bytes of the saved file must be the PNG signature, read as ISO-8859-1 so
        // each byte maps to one char.
        assertEquals("\u0089PNG", new String(saved, 0, 4, StandardCharsets.ISO_8859_1));
        qr.findViewById(R.id.btnSave).performClick();
        assertEquals("保存图片到相册完毕...", ShadowToast.getTextOfLatestToast());

        // with no link given, the invite link at the server's address
        ShareDialogActivity invite = launch(new Intent(main, ShareDialogActivity.class));
        invite.findViewById(R.id.iv_share_copylink).performClick();
        // Without a share_url extra the link falls back to the server root carrying only
        // invite_code.
        assertEquals(server.baseUrl() + "/?invite_code=" + me, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
