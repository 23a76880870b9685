package com.pa.modelreleaseapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.pa.modelreleaseapp.helpers.AppUtils;

/**
 * The launcher. It sends a first start to the consent screen, applies the chosen theme, keeps its
 * colours for every other screen in {@link #instance}, asks for the PIN when one is set, and then
 * opens the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    // The colours of the current theme, read by the bindings and the screens.
    public static ThemeColors instance;

    private static final long LAUNCH_DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences gdprSettings = getSharedPreferences("GDPRFileModelReleaser", MODE_PRIVATE);
        if (!gdprSettings.getBoolean("hasAcceptedGDPRModelReleaser", false)) {
            startActivity(new Intent(this, GDPRActivity.class));
            finish();
            return;
        }

        AppUtils.applyTheme(this);
        instance = new ThemeColors(this);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (pref.getBoolean(getString(R.string.NAL_pref_enable_pin_key), false)) {
            // The dialog calls launchMainAfterDelay() when it closes.
            AppUtils.showPinDialog(false, false, this);
        } else {
            launchMainAfterDelay();
        }
    }

    public void launchMainAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, LAUNCH_DELAY);
    }
}
