package com.pa.modelreleaseapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.PdfDocumentGenerator;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays the host in tests: starts the app and the activities it asks for. */
final class TestSupport {
    private TestSupport() {
    }

    // What a new install has: no cached provider roots from an earlier test, no purchase.
    static void freshHost() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LicenseManager.Companion.getInstance().setText("");
    }

    static void acceptConsent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("GDPRFileModelReleaser", Context.MODE_PRIVATE)
                .edit().putBoolean("hasAcceptedGDPRModelReleaser", true).commit();
    }

    static void idle() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    // Starts the activity that the app asked for last, checking its class.
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            // A permission request or a chooser: not a screen of the app.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        lastController = Robolectric.buildActivity(type, intent).setup();
        return (T) lastController.get();
    }

    // The controller of the activity that next() started last, to play the host's lifecycle.
    static ActivityController<? extends Activity> lastController;

    // Waits for the app's background work, running the main thread meanwhile.
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Taps an item of the latest list dialog.
    static void chooseItem(int position) {
        dialog().getListView().performItemClick(null, position, position);
        idle();
    }

    // Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog.
    static void press(int button) {
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // A user's signature: a stroke drawn on DrawingActivity, returned as its result.
    static Intent drawSignature() {
        DrawingActivity pad = next(DrawingActivity.class);
        View surface = ((ViewGroup) pad.findViewById(R.id.drawing_layout)).getChildAt(0);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 30, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 15, 0));
        pad.findViewById(R.id.drawing_done).performClick();
        return shadowOf(pad).getResultIntent();
    }

    // Hands the result of the activity that `from` started for a result back to it, as the host
    // does; plain starts and permission requests on the way are passed over.
    static void returnResult(Activity from, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = awaitForResult(from);
        shadowOf(from).receiveResult(request.intent, resultCode, data);
        idle();
    }

    static ShadowActivity.IntentForResult awaitForResult(Activity from) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
            if (request != null && request.requestCode >= 0
                    && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.intent.getAction())) {
                return request;
            }
            assertTrue("nothing started for a result", System.currentTimeMillis() < end);
            if (request == null) {
                idle();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    // A release as the app makes it: its row and its PDF from PdfDocumentGenerator.
    static int makeRelease(String name, int templateId) {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication());
        if (db.countTemplates() == 0) {
            db.insertDefaultTemplates("en");
        }
        if (templateId == 0) {
            templateId = db.getTemplateIds()[0];
        }
        int id = db.insertRelease(templateId, MainActivity.selectedProfileId, name, null, "Anna Smith", "555", "anna@example.com",
                0, 0, 0, 1, "1 Road", "Town", "ST", 0, "12345", "", "", "", "", "", 0, "", "", null, null, null,
                0, 0, 0, "", "", 0, 0, 0, "", "", "", 0, "");
        db.close();
        new PdfDocumentGenerator(RuntimeEnvironment.getApplication(), id).generatePdf(1, true);
        return id;
    }

    static File documents() {
        return new File(new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder), AppUtils.documentsFolder);
    }

    // Taps a preference's row on a settings screen.
    static void tapPreference(android.preference.PreferenceActivity screen, int keyId) {
        android.widget.ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
        String key = screen.getString(keyId);
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof android.preference.Preference && key.equals(((android.preference.Preference) row).getKey())) {
                screen.getPreferenceScreen().onItemClick(null, null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(key + " is not on the screen");
    }

    // Runs the launcher past consent to the main screen.
    static MainActivity launchMain() {
        acceptConsent();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next(MainActivity.class);
        idle();
        return main;
    }
}
