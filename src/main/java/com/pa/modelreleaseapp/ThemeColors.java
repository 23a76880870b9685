package com.pa.modelreleaseapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

public class ThemeColors {
	public int primaryColor;
	public int primaryDarkColor;
	public int overlayColor;
	public ThemeColors(Context context) {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
		primaryColor = typedValue.data;

		theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
		primaryDarkColor = typedValue.data;
		// create an overlay of the primary dark color with alpha 0x70
		overlayColor = primaryDarkColor & 0xffffff | 0x70000000;
	}
	// with no context give orange default values
	public ThemeColors() {
		primaryColor = Color.parseColor("#ffffff");
		primaryDarkColor = Color.parseColor("#ff9600");
		overlayColor = Color.parseColor("#70ff9600");
	}
}
