package com.pa.modelreleaseapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see the README): Robolectric plays the host. It launches the manifest's
 * launcher activity, follows every activity the app starts, prints the screen it reaches and saves
 * a picture of it to target/screen.png. With -Dstart.agree=true it taps "agree" on the consent
 * screen, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.pa.modelreleaseapp");
        launch.setClassName("com.pa.modelreleaseapp", SplashActivity.class.getName());
        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        if (Boolean.getBoolean("start.agree") && screen instanceof GDPRActivity) {
            screen.findViewById(R.id.gdpr_agree).performClick();
            screen = follow(screen);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved: " + file.getAbsolutePath());
    }

    // Runs the app's pending work and starts each activity it asks for, until it asks for none.
    private static Activity follow(Activity current) {
        while (true) {
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
