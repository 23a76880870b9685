/*
 * Resolves colors from the current theme once, at construction, into public int fields, so callers
 * read plain ARGB values instead of querying the theme. The Context constructor fills every field
 * from theme attributes. The no-argument constructor sets only the primary, primary dark and
 * overlay colors and leaves the rest at zero.
 */
package com.pa.modelreleaseapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

public class ThemeColors {
	public int primaryColor;
	public int primaryDarkColor;
	public int overlayColor;
	public int accentColor;
	public int backgroundColor;
	public int iconColor;
	public int placeholderColor;
	public int scrollHandleColor;
	public int secondaryColor;
	public int themeColor;
	public int tintColor;
	public ThemeColors(Context context) {
		// One TypedValue is shared by the first two lookups, and each resolveAttribute call
		// overwrites its data.
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
		primaryColor = typedValue.data;

		theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
		primaryDarkColor = typedValue.data;
		// create an overlay of the primary dark color with alpha 0x70
		overlayColor = primaryDarkColor & 0xffffff | 0x70000000;

		accentColor = resolveColor(theme, R.attr.colorAccent);
		backgroundColor = resolveColor(theme, R.attr.themeBackgroundColor);
		iconColor = resolveColor(theme, R.attr.themeIconColor);
		placeholderColor = resolveColor(theme, R.attr.themePlaceholderColor);
		scrollHandleColor = resolveColor(theme, R.attr.themeScrollHandleColor);
		secondaryColor = resolveColor(theme, R.attr.themeSecondaryColor);
		themeColor = resolveColor(theme, R.attr.themeMainColor);
		tintColor = resolveColor(theme, R.attr.themeTintColor);
	}

	/**
	 * Resolves attr, following references, and returns the raw data field, which holds the color
	 * int for a color attribute. A fresh TypedValue per call keeps the lookups independent.
	 */
	private static int resolveColor(Resources.Theme theme, int attr) {
		TypedValue typedValue = new TypedValue();
		theme.resolveAttribute(attr, typedValue, true);
		return typedValue.data;
	}
	// with no context give orange default values
	public ThemeColors() {
		primaryColor = Color.parseColor("#ffffff");
		primaryDarkColor = Color.parseColor("#ff9600");
		// Uses the same 0x70 alpha over the primary dark color as the themed overlay does.
		overlayColor = Color.parseColor("#70ff9600");
	}
}
