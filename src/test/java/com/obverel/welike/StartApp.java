package com.obverel.welike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a user would, from its launcher activity under Robolectric with the backend
 * stand-in running, and saves a picture of each screen it shows into target/screens.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    /** A fresh install: no language chosen yet. */
    @Override
    protected void chooseEnglish() {
    }

    @Test
    public void start() throws IOException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        save(welcome.getWindow().getDecorView(), "1-welcome");
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            save(consent.getWindow().getDecorView(), "2-consent");
            consent.findViewById(R.id.btn_ok).performClick();
        }
        Intent next = nextStarted(welcome, 5000);
        Activity screen = launch(next);
        waitFor(() -> true, 500);
        save(screen.getWindow().getDecorView(), "3-" + screen.getClass().getSimpleName());
    }

    private static void save(View view, String name) throws IOException {
        view = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
