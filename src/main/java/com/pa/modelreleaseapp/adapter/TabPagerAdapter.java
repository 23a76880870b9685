/*
 * Supplies pager pages from an array of fragment classes, creating each page by reflection on
 * first request and caching it by position. Fragments the FragmentManager already holds are reused
 * for the position whose class matches. Titles and icons come from arrays set separately, which
 * must be set before getPageTitle or getIcon is called.
 */
package com.pa.modelreleaseapp.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private Class[] fragmentClasses;
	private Fragment[] fragments;
	private String titles[];
	private Drawable[] icons;

	public TabPagerAdapter(Class[] fragments, FragmentManager fm) {
		super(fm);
		this.fragmentClasses = fragments;
		this.fragments = new Fragment[fragments.length];
		// After a recreation the pages come back with the activity, and getItem hands out those.
		for (Fragment restored : fm.getFragments()) {
			// Matching is by exact class, so when a class appears twice only its first position
			// receives the restored fragment.
			int position = Arrays.asList(fragments).indexOf(restored.getClass());
			if (position >= 0) this.fragments[position] = restored;
		}
	}

	@Override
	public int getCount() {
		return fragmentClasses.length;
	}

	@Override
	public Fragment getItem(int position) {
		// create a new fragment if needed
		if (fragments[position] == null) {
			Object fragment = null;
			try {
				// Requires an accessible no-argument constructor. On failure the error is printed,
				// null is returned, and the slot stays empty, so a later call tries again.
				fragment = fragmentClasses[position].newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (fragments[position] = (Fragment) fragment);
		} else {
			return fragments[position];
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	public Drawable getIcon(int position) {
		return icons[position];
	}

	public void setIcons(Drawable[] icons) {
		this.icons = icons;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}
}
