package com.pa.modelreleaseapp;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pa.modelreleaseapp.fragments.ContactsFragment;
import com.pa.modelreleaseapp.fragments.ProfileFragment;
import com.pa.modelreleaseapp.fragments.ReleasesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsConsentThenMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        GDPRActivity consent = TestSupport.next(GDPRActivity.class);

        consent.findViewById(R.id.gdpr_agree).performClick();
        TestSupport.next(SplashActivity.class);
        MainActivity main = TestSupport.next(MainActivity.class);

        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(main.getString(R.string.main_tab_releases), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.main_tab_profile), ((TextView) tabs.getChildAt(2)).getText().toString());
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof ReleasesFragment);
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ContactsFragment));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProfileFragment));
    }
}
