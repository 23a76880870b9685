/*
 * Builds the app's main screen and routes the drawer's choices. onCreate first restores the
 * selected profile id from preferences, then inflates the drawer layout through data binding,
 * colours both it and the included tabs with the colours SplashActivity kept, and attaches a
 * three-page pager to the sliding tab strip; setupAds runs last. The static selectedProfileId and
 * rewardCode are shared with other screens. loadProfiles and onRequestPermissionsResult reach into
 * the first two pages by their fixed positions 0 and 1 in pageClasses.
 */
package com.pa.modelreleaseapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pa.modelreleaseapp.adapter.TabPagerAdapter;
import com.pa.modelreleaseapp.databinding.AbstractDrawerBinding;
import com.pa.modelreleaseapp.databinding.AbstractLicensesBinding;
import com.pa.modelreleaseapp.databinding.TabsBindingImpl;
import com.pa.modelreleaseapp.fragments.ContactsFragment;
import com.pa.modelreleaseapp.fragments.MoreAppsFragment;
import com.pa.modelreleaseapp.fragments.ProfileFragment;
import com.pa.modelreleaseapp.fragments.ReleasesFragment;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.widgets.SlidingTabLayout;

/**
 * The main screen: the drawer and three tabs, the releases, the contacts and the photographer's
 * profile.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // The profile whose releases and contacts are shown, -1 for none.
    public static int selectedProfileId = -1;

    // The reward code that the release list shows once to buyers of an earlier version.
    public static String rewardCode;

    private AbstractDrawerBinding binding;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before super.onCreate so that fragments restored during super.onCreate already see
        // the id; -1 when no profile has been chosen.
        selectedProfileId = pref.getInt(getString(R.string.NAL_pref_profile_id_key), -1);
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.setModel(SplashActivity.themeColors);
        // The included tabs layout has its own binding, which the drawer's binding leaves uncoloured.
        TabsBindingImpl tabsBinding = DataBindingUtil.getBinding((View) findViewById(R.id.view_pager).getParent());
        // The tabs binding is found through the view pager's parent, the root of the included
        // layout that the binding is attached to.
        tabsBinding.setColorScheme(SplashActivity.themeColors);

        // The menu is inflated here rather than from the layout, and this activity answers its
        // selections.
        binding.navigationView.inflateMenu(R.menu.activity_main_drawer);
        binding.navigationView.setNavigationItemSelectedListener(this);
        findViewById(R.id.navigation_drawer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.drawer.openDrawer(GravityCompat.START);
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        Class[] pageClasses = {ReleasesFragment.class, ContactsFragment.class, ProfileFragment.class};
        pagerAdapter = new TabPagerAdapter(pageClasses, getSupportFragmentManager());
        pagerAdapter.setTitles(new String[]{getString(R.string.main_tab_releases),
                getString(R.string.main_tab_contacts), getString(R.string.main_tab_profile)});
        viewPager.setAdapter(pagerAdapter);
        // With three pages the limit is 2, so every page stays loaded whichever tab is shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabViewIds(R.layout.tab_title, 0);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);

        setupAds();
    }

    // Reloads what the tabs show of the selected profile after it changed.
    public void loadProfiles() {
        ((ReleasesFragment) pagerAdapter.getItem(0)).loadReleases();
        ((ContactsFragment) pagerAdapter.getItem(1)).loadContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ContactsFragment asks through this activity, so its answer is handed on to it.
        pagerAdapter.getItem(1).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed for every item, even one that matches no branch; true is returned
        // in all cases, so the item is shown as selected.
        binding.drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_calendar) {
            startActivity(new Intent(this, SessionsManagerActivity.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_upgrade) {
            startActivity(new Intent(this, UpgradeActivity.class));
        } else if (id == R.id.nav_more_apps) {
            // Added over the whole content area and put on the back stack, so Back removes the
            // fragment instead of leaving the activity.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MoreAppsFragment()).addToBackStack(null).commit();
        } else if (id == R.id.nav_faq) {
            startActivity(new Intent(this, helpfaq.class));
        } else if (id == R.id.nav_privacy) {
            startActivity(new Intent(this, GDPRActivity.class));
        } else if (id == R.id.nav_ss) {
            startActivity(new Intent(this, stockSubmitterActivity.class));
        } else if (id == R.id.nav_about) {
            // Inflated with no parent because the dialog owns the view; its colours come from the
            // same themeColors as the screen.
            AbstractLicensesBinding about = DataBindingUtil.inflate(getLayoutInflater(), R.layout.about_layout, null, false);
            about.setModel(SplashActivity.themeColors);
            new AlertDialog.Builder(this, R.style.DialogStyle).setView(about.getRoot())
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        return true;
    }

    // The banner shows only for an empty or free package label.
    private void setupAds() {
        String label = LicenseManager.Companion.getInstance().getText();
        AdView adView = (AdView) findViewById(R.id.adView);
        // A non-empty label that is not the free one means a paid package, so the banner is hidden
        // and no ad is requested.
        if (label.length() > 0 && !label.equals(getString(R.string.free_package_label))) {
            adView.setVisibility(View.GONE);
        } else {
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
