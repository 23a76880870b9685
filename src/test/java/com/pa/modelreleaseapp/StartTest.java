/*
 * Checks the app's start paths under Robolectric. It covers a fresh install moving through consent
 * to the main screen and its tabs, and a version-1 database file opened by the helper. It also
 * covers the license label set from an owned store purchase and a stored language kept on a cold
 * start. Each test first resets the host through TestSupport, and TestSupport.next follows the
 * activity chain one started activity at a time.
 */
package com.pa.modelreleaseapp;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pa.modelreleaseapp.fragments.ContactsFragment;
import com.pa.modelreleaseapp.fragments.ProfileFragment;
import com.pa.modelreleaseapp.fragments.ReleasesFragment;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsConsentThenMainScreen() {
        TestSupport.freshHost();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a fresh host nothing has been agreed, so the splash screen finishes itself and hands
        // over to the consent screen.
        assertTrue(splash.isFinishing());
        GDPRActivity consent = TestSupport.next(GDPRActivity.class);

        consent.findViewById(R.id.gdpr_agree).performClick();
        // After agreeing, the chain passes through the splash screen again before it reaches the
        // main screen.
        TestSupport.next(SplashActivity.class);
        MainActivity main = TestSupport.next(MainActivity.class);

        // The tab strip's first child holds one view per tab, so three children means three tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(main.getString(R.string.main_tab_releases), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.main_tab_profile), ((TextView) tabs.getChildAt(2)).getText().toString());
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof ReleasesFragment);
        // Clicking the third tab selects pager index 2, and by then the contacts and profile
        // fragments exist too.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ContactsFragment));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProfileFragment));
        // No store here: nothing is owned, so the label stays empty (unpaid).
        assertEquals("", LicenseManager.Companion.getInstance().getText());
    }

    @Test
    public void databaseOfTheFirstVersionIsUpgradedWithItsTemplates() {
        TestSupport.freshHost();
        // The file at the helper's database path is built by hand: one-column stub tables, an
        // empty templates table, and version 1.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("modelReleaser");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String table : new String[]{"releases", "draft", "contacts", "profiles", "calendar"}) {
            old.execSQL("CREATE TABLE " + table + "(id INTEGER)");
        }
        old.execSQL("CREATE TABLE templates(template_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,title TEXT,text TEXT,custom_fields TEXT,template_type TEXT,template_language TEXT)");
        old.setVersion(1);
        old.close();
        // The helper opens this existing file rather than creating a new one, so templates are
        // counted only if its upgrade from version 1 adds them.
        assertTrue(new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication()).countTemplates() > 0);
    }

    @Test
    public void startSetsTheLabelOfTheOwnedPackage() {
        TestSupport.freshHost();
        // The test store reports "profrompremium" as owned.
        StoreForTests.install().owned.add("profrompremium");
        TestSupport.acceptConsent();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The label is filled only after the purchase lookup finishes, so the test waits for it
        // before taking the main screen.
        TestSupport.waitFor(() -> !LicenseManager.Companion.getInstance().getText().isEmpty());
        MainActivity main = TestSupport.next(MainActivity.class);
        assertEquals(main.getString(R.string.pro_package_label), LicenseManager.Companion.getInstance().getText());
        // Under the pro label the banner ad view is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void coldStartKeepsTheChosenLanguage() {
        TestSupport.freshHost();
        // The language is stored before anything starts, as an earlier run would leave it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.NAL_pref_language_key), "de").commit();
        MainActivity main = TestSupport.launchMain();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Freigaben", ((TextView) tabs.getChildAt(0)).getText().toString());
        // Resets the JVM default locale so later tests run in English.
        java.util.Locale.setDefault(java.util.Locale.ENGLISH);
    }
}
