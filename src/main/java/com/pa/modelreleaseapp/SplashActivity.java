package com.pa.modelreleaseapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pa.modelreleaseapp.helpers.AppUtils;

/**
 * The launcher. It sends a first start to the consent screen, applies the chosen theme and
 * language, keeps the theme's colours for every other screen in {@link #themeColors}, sets the package
 * label from the store's owned products, asks for the PIN when one is set, and then opens the main
 * screen.
 */
public class SplashActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    // The colours of the current theme, read by the bindings and the screens.
    public static ThemeColors themeColors;

    private static final long LAUNCH_DELAY = 1000;

    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences gdprSettings = getSharedPreferences("GDPRFileModelReleaser", MODE_PRIVATE);
        if (!gdprSettings.getBoolean("hasAcceptedGDPRModelReleaser", false)) {
            startActivity(new Intent(this, GDPRActivity.class));
            finish();
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.applyTheme(this);
        AppUtils.setLocale(pref.getString(getString(R.string.NAL_pref_language_key), getString(R.string.NAL_pref_language_default)), this, false);
        themeColors = new ThemeColors(this);

        // The store answers in onBillingInitialized; without one the label stays empty.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            billingProcessor = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
        }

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

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBillingInitialized() {
        billingProcessor.loadOwnedPurchasesFromGoogle();
        UpgradeActivity.setPackageLabel(this, billingProcessor, LicenseManager.Companion.getInstance());
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }
}
