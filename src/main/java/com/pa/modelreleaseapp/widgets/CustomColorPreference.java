package com.pa.modelreleaseapp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.pa.modelreleaseapp.R;

/**
 * A preference that holds a colour as an int and shows it in a swatch. It opens no picker of its
 * own: the screen that owns it picks the colour and hands it to setColor.
 */
public class CustomColorPreference extends Preference {

    public CustomColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_color_swatch);
    }

    public void setColor(int color) {
        persistInt(color);
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View swatch = view.findViewById(R.id.cpv_preference_preview_color_panel);
        if (swatch != null) {
            swatch.setBackgroundColor(getPersistedInt(Color.BLACK));
        }
    }
}
