/*
 * Robolectric tests for the screens opened from the navigation drawer: upgrade offers and
 * purchases, the ad banner by label, privacy consent switches and links, FAQ, stock submitter,
 * more apps and about. open() resets the host and launches the main activity. drawer() fires a
 * menu item through the NavigationView's menu and then idles, so that whatever the item starts is
 * in place. Store tests install StoreForTests first, and openOffers keeps retrying its button
 * because the store answers later.
 */
package com.pa.modelreleaseapp;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private MainActivity main;

    @Before
    public void open() {
        TestSupport.freshHost();
        main = TestSupport.launchMain();
    }

    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idles after firing the item so the activity or dialog it opens exists before the test
        // looks for it.
        TestSupport.idle();
    }

    // Taps an upgrade button until the store has answered and the offers dialog opens.
    private static void openOffers(UpgradeActivity upgrade, int button) {
        // Until the store has answered, a click does not open a dialog (see the
        // packages_not_loaded_message toast in upgradeWithoutAStoreOffersNothing), so the click is
        // repeated inside the wait.
        TestSupport.waitFor(() -> {
            upgrade.findViewById(button).performClick();
            TestSupport.idle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        });
    }

    private java.util.List<String> offered() {
        ListView items = TestSupport.dialog().getListView();
        java.util.List<String> names = new java.util.ArrayList<>();
        // A dialog with no list view yields an empty list; each entry is trimmed of surrounding
        // spaces.
        for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
            names.add(items.getAdapter().getItem(i).toString().trim());
        }
        // Dismissing the dialog lets the next openOffers wait for a dialog that is newly shown,
        // not this one.
        TestSupport.dialog().dismiss();
        return names;
    }

    @Test
    public void upgradeWithoutAStoreOffersNothing() {
        drawer(R.id.nav_upgrade);
        UpgradeActivity upgrade = TestSupport.next(UpgradeActivity.class);
        assertEquals(upgrade.getString(R.string.playstore_not_avaiable_message), ShadowToast.getTextOfLatestToast());
        upgrade.findViewById(R.id.upgrade_button).performClick();
        assertEquals(upgrade.getString(R.string.packages_not_loaded_message), ShadowToast.getTextOfLatestToast());
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // With no store, no dialog is shown and the label stays an empty string.
        assertEquals("", LicenseManager.Companion.getInstance().getText());
    }

    @Test
    public void upgradeOffersWhatTheLabelCanBuy() {
        StoreForTests.install();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        openOffers(upgrade, R.id.upgrade_button);
        // Under the default label, three offers are listed, each as a product name, three spaces
        // and a price.
        assertEquals(java.util.Arrays.asList("studioupgrade   $1.99", "professionalupgrade   $1.99", "premiumupgrade   $1.99"), offered());

        LicenseManager.Companion.getInstance().setText(upgrade.getString(R.string.premium_package_label));
        UpgradeActivity premium = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        openOffers(premium, R.id.upgrade_button2);
        // The premium label's upgrade button2 lists two offers.
        assertEquals(2, offered().size());

        LicenseManager.Companion.getInstance().setText(upgrade.getString(R.string.pro_package_label));
        UpgradeActivity pro = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        openOffers(pro, R.id.upgrade_button3);
        // The pro label's upgrade button3 lists one offer.
        assertEquals(java.util.Collections.singletonList("studiofrompro   $1.99"), offered());
    }

    @Test
    public void purchaseSetsTheLabelAndOpensItsGates() {
        StoreForTests store = StoreForTests.install();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        openOffers(upgrade, R.id.upgrade_button);
        TestSupport.dialog().dismiss();
        // The product is added to the store's owned set before the purchase callback; the label
        // then becomes pro, the screen finishes, and a MainActivity opens with the banner gone.
        store.owned.add("profrompremium");
        upgrade.onProductPurchased("profrompremium", null);
        assertEquals(upgrade.getString(R.string.pro_package_label), LicenseManager.Companion.getInstance().getText());
        assertTrue(upgrade.isFinishing());
        MainActivity paid = TestSupport.next(MainActivity.class);
        assertEquals(View.GONE, paid.findViewById(R.id.adView).getVisibility());

        store.owned.add("studioupgrade");
        upgrade.onProductPurchased("studioupgrade", null);
        assertEquals(upgrade.getString(R.string.studio_package_label), LicenseManager.Companion.getInstance().getText());
        // Once the owned set is emptied, a purchase callback falls back to the free label.
        store.owned.clear();
        upgrade.onProductPurchased("refunded", null);
        assertEquals(upgrade.getString(R.string.free_package_label), LicenseManager.Companion.getInstance().getText());
    }

    @Test
    public void bannerShowsOnlyForTheFreeLabel() {
        // The banner shows both under the default label and with the free label set explicitly.
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        LicenseManager.Companion.getInstance().setText(main.getString(R.string.free_package_label));
        assertEquals(View.VISIBLE, Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void consentKeepsItsSwitchesAndOpensTheLinks() {
        drawer(R.id.nav_privacy);
        GDPRActivity consent = TestSupport.next(GDPRActivity.class);
        ((Switch) consent.findViewById(R.id.privacyswitch)).setChecked(true);
        ((Switch) consent.findViewById(R.id.privacyswitch2)).setChecked(true);
        ((Switch) consent.findViewById(R.id.privacyswitch2)).setChecked(false);
        // Each switch is stored in its own SharedPreferences file under a key with the same name;
        // turning the second switch back off stores false.
        assertTrue(consent.getSharedPreferences("privacySwitchisChecked", Context.MODE_PRIVATE).getBoolean("privacySwitchisChecked", false));
        assertTrue(!consent.getSharedPreferences("adsSwitchisChecked", Context.MODE_PRIVATE).getBoolean("adsSwitchisChecked", true));
        GDPRActivity again = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.privacyswitch)).isChecked());

        // Links are found by their text; findViewsWithText can return several views, and clickable
        // picks the first that responds to clicks.
        View root = again.findViewById(R.id.privacyswitch).getRootView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, again.getString(R.string.privacy_policy), View.FIND_VIEWS_WITH_TEXT);
        clickable(found).performClick();
        Intent privacy = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        found.clear();
        root.findViewsWithText(found, again.getString(R.string.terms_of_use), View.FIND_VIEWS_WITH_TEXT);
        clickable(found).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(again).getNextStartedActivity().getAction());
    }

    private static View clickable(java.util.List<View> views) {
        for (View view : views) {
            if (view.isClickable()) {
                return view;
            }
        }
        // Fails the test when no matching view is clickable.
        throw new AssertionError("no link");
    }

    @Test
    public void faqShowsItsPage() {
        drawer(R.id.nav_faq);
        helpfaq faq = TestSupport.next(helpfaq.class);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        faq.getWindow().getDecorView().findViewsWithText(found, "How do I make a release?", View.FIND_VIEWS_WITH_TEXT);
        // The FAQ page contains this question text exactly once.
        assertEquals(1, found.size());
    }

    @Test
    public void stockSubmitterOpensTheUploadPage() {
        drawer(R.id.nav_ss);
        stockSubmitterActivity submitter = TestSupport.next(stockSubmitterActivity.class);
        submitter.findViewById(R.id.ssBtn).performClick();
        Intent view = shadowOf(submitter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the host of the opened link is checked.
        assertEquals("upload-tool.example", view.getData().getHost());
    }

    @Test
    public void moreAppsListsNineAppsAndOpensTheirLinks() {
        drawer(R.id.nav_more_apps);
        ListView apps = main.findViewById(R.id.more_apps_list);
        // The list has nine entries; row 2 is titled NAL_fc_title, and clicking the row view
        // itself opens NAL_fc_link.
        assertEquals(9, apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(2, null, apps);
        assertEquals(main.getString(R.string.NAL_fc_title), ((TextView) row.findViewById(R.id.app_title)).getText().toString());
        row.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(main.getString(R.string.NAL_fc_link), view.getDataString());
    }

    @Test
    public void aboutIsColouredFromTheTheme() {
        drawer(R.id.nav_about);
        TextView version = TestSupport.dialog().findViewById(R.id.app_version_number);
        // Idles before reading the colour, and expects the version text to be coloured with the
        // splash theme's primaryDarkColor.
        TestSupport.idle();
        assertEquals(SplashActivity.themeColors.primaryDarkColor, version.getCurrentTextColor());
    }
}
