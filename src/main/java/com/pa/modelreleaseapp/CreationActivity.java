/*
 * Hosts the release-creation screen: two swipeable pages under a sliding tab strip, a release form
 * on page 0 and a template editor on page 1, plus a row of action cards whose visibility follows
 * the selected page. onCreate must run first, because it builds the pager adapter that every
 * dialog and getter later reaches into through getItem(0) cast to CreateReleaseFragment. Save,
 * load and create actions are handed to that fragment, and their boolean results pick the text of
 * one shared Toast. Back presses and the exit icon both go through a confirmation dialog before
 * the activity closes.
 */
package com.pa.modelreleaseapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pa.modelreleaseapp.adapter.TabPagerAdapter;
import com.pa.modelreleaseapp.databinding.AbstractCreationBinding;
import com.pa.modelreleaseapp.fragments.CreateReleaseFragment;
import com.pa.modelreleaseapp.fragments.TemplateEditFragment;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.widgets.SlidingTabLayout;

public class CreationActivity extends AppCompatActivity {

    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    private Toast toast;
    /**
     * Singleton license holder whose text decides in setupAds whether the ad banner is loaded or
     * hidden.
     */
    private LicenseManager purchaseState;
    /**
     * Stays -1 unless the launching Intent carries extras; other code reads it through getEditId.
     */
    private int editId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchaseState = LicenseManager.Companion.getInstance();
        AppUtils.applyTheme(this);

        AbstractCreationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_creation);
        // SplashActivity.themeColors must already be set. It feeds the binding and the accent colour
        // for every button below.
        binding.setModel(SplashActivity.themeColors);

        try {
            // With no extras getExtras() returns null, the call throws and the catch leaves editId
            // at -1; with extras but no "editID" key, Bundle.getInt returns 0.
            editId = getIntent().getExtras().getInt("editID");
        } catch (Exception e) {
        }

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The flag defaults to false, so the tutorial launches on the first visit only; after that
        // the stored true skips it.
        Boolean showTutorial = sharedPref.getBoolean("showTutorialCreateMR", false);
        if (!showTutorial) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("showTutorialCreateMR", Boolean.TRUE);
            editor.apply();

            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
        }

        setupAds();

        // One Toast is created here and reused by the save and load dialogs, which change its text
        // before each show().
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

        tabLayout = (SlidingTabLayout) findViewById(R.id.creation_sliding_tabs);
        tabLayout.setTabViewIds(R.layout.tab_title, 0);
        tabLayout.setDistributeEvenly(true);
        viewPager = (ViewPager) findViewById(R.id.creation_view_pager);
        // Page order matters: index 0 must be CreateReleaseFragment because the click listeners,
        // dialogs and getters below cast getItem(0) to it.
        Class[] pageClasses = {CreateReleaseFragment.class, TemplateEditFragment.class};
        pagerAdapter = new TabPagerAdapter(pageClasses, getSupportFragmentManager());
        String[] titles = {getResources().getString(R.string.creation_tab_release_text), getResources().getString(R.string.creation_tab_template_text)};
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        // With two pages the limit is 1, so the page not on screen stays created while the other
        // is shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        tabLayout.setViewPager(viewPager);

        ImageView exit = (ImageView) findViewById(R.id.exit);
        exit.setColorFilter(SplashActivity.themeColors.accentColor);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so the exit icon also asks for
                // confirmation.
                CreationActivity.this.onBackPressed();
            }
        });

        final CardView saveDraft = (CardView) findViewById(R.id.save_draft);
        TextView saveDraftTv = (TextView) findViewById(R.id.save_draft_text);
        saveDraftTv.setTextColor(SplashActivity.themeColors.accentColor);
        saveDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });

        final CardView loadDraft = (CardView) findViewById(R.id.load_draft);
        TextView loadDraftTv = (TextView) findViewById(R.id.load_draft_text);
        loadDraftTv.setTextColor(SplashActivity.themeColors.accentColor);
        loadDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadDialog();
            }
        });

        final CardView createRelease = (CardView) findViewById(R.id.create_release);
        TextView createReleaseTv = (TextView) findViewById(R.id.create_release_text);
        createReleaseTv.setTextColor(SplashActivity.themeColors.accentColor);
        // Creating a release is handed to the page 0 fragment, which receives this activity as its
        // argument.
        createRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CreateReleaseFragment) pagerAdapter.getItem(0)).validateRelease(CreationActivity.this);
            }
        });

        // The pager starts on page 0 and onPageSelected runs only on a change, so the page 0 state
        // (save and load hidden, create shown) is set here by hand.
        saveDraft.setVisibility(View.INVISIBLE);
        loadDraft.setVisibility(View.INVISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Page 1 shows save and load and hides create; page 0 shows only create.
                if (position == 1) {
                    createRelease.setVisibility(View.INVISIBLE);
                } else {
                    createRelease.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    saveDraft.setVisibility(View.INVISIBLE);
                } else {
                    saveDraft.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    loadDraft.setVisibility(View.INVISIBLE);
                } else {
                    loadDraft.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The activity closes only through the Leave button of this dialog.
        showLeaveDialog();
    }

    void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        // The negative button is Leave and the positive one is Stay; because the dialog is
        // cancelable, dismissing it with back keeps the user on this screen.
        builder.setMessage(getResources().getString(R.string.leaving_unfinished_creation_activity_message))
                .setCancelable(true)
                .setNegativeButton(R.string.leave_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Calls the superclass directly; calling this.onBackPressed would reopen
                        // the dialog instead of closing.
                        CreationActivity.super.onBackPressed();
                    }
                })
                .setPositiveButton(R.string.stay_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(getResources().getString(R.string.save_notification))
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.save_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // saveRelease reports success as a boolean; the result only chooses which
                        // message the shared toast shows.
                        if (((CreateReleaseFragment) pagerAdapter.getItem(0)).saveRelease(CreationActivity.this)) {
                            toast.setText(getResources().getString(R.string.save_success_message));
                        } else {
                            toast.setText(getResources().getString(R.string.save_failed_message));
                        }
                        toast.show();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    void showLoadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(getResources().getString(R.string.load_notification))
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.load_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The -1 argument is passed through as it stands; a false result shows the
                        // generic error string.
                        if (((CreateReleaseFragment) pagerAdapter.getItem(0)).loadRelease(CreationActivity.this, -1))
                            toast.setText(getResources().getString(R.string.load_success_message));
                        else
                            toast.setText(getResources().getString(R.string.error));
                        toast.show();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    public TextView getModelChoice() {
        // Each getter reaches through page 0 of the adapter, so it needs onCreate to have built
        // pagerAdapter first.
        return ((CreateReleaseFragment) pagerAdapter.getItem(0)).getModelChoice();
    }

    public TextView getWitnessChoice() {
        return ((CreateReleaseFragment) pagerAdapter.getItem(0)).getWitnessChoice();
    }

    public TextView getCompensationChoice() {
        return ((CreateReleaseFragment) pagerAdapter.getItem(0)).getCompensationChoice();
    }

    public TextView getCustomChoice() {
        return ((CreateReleaseFragment) pagerAdapter.getItem(0)).getCustomChoice();
    }

    public int getEditId() {
        // Either -1 (no extras), 0 (extras without the key) or the value passed in.
        return editId;
    }

    public TabPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    // Ads are hidden for any purchased package other than the free one
    private void setupAds() {
        // An empty license text counts as free too, so both "" and text equal to the free label
        // reach the else branch and load ads.
        if (purchaseState.getText().length() > 0 && !purchaseState.getText().equals(getString(R.string.free_package_label))) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
}
