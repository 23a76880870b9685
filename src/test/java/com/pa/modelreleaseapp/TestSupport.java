package com.pa.modelreleaseapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Plays the host in tests: starts the app and the activities it asks for. */
final class TestSupport {
    private TestSupport() {
    }

    static void acceptConsent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("GDPRFileModelReleaser", Context.MODE_PRIVATE)
                .edit().putBoolean("hasAcceptedGDPRModelReleaser", true).commit();
    }

    static void idle() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    // Starts the activity that the app asked for last, checking its class.
    static <T extends Activity> T next(Class<T> type) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Runs the launcher past consent to the main screen.
    static MainActivity launchMain() {
        acceptConsent();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next(MainActivity.class);
        idle();
        return main;
    }
}
