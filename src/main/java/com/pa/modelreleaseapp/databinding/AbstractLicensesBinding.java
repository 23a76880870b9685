/*
 * Data-binding base class for the licenses screen: final references to its scroll view, container
 * and five text views, plus a bindable ThemeColors model. LicensesBindingImpl supplies the views
 * and implements setModel, which leads to a rebind that colours some of the texts.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pa.modelreleaseapp.ThemeColors;

public abstract class AbstractLicensesBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout aboutContainer;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView licensesText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView versionText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final TextView subtitleText;
    /**
     * Source of the colour applied on rebind; null is allowed and gives colour value 0 in the
     * subclass.
     */
    @Bindable
    protected ThemeColors mModel;

    /**
     * Parameters are in the order the subclass passes them from its bindings array; their slots do
     * not follow this order.
     */
    protected AbstractLicensesBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , LinearLayout aboutContainer
            , ScrollView scrollView
            , TextView licensesText
            , TextView titleText
            , TextView versionText
            , TextView footerText
            , TextView subtitleText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.aboutContainer = aboutContainer;
        this.scrollView = scrollView;
        this.licensesText = licensesText;
        this.titleText = titleText;
        this.versionText = versionText;
        this.footerText = footerText;
        this.subtitleText = subtitleText;
    }

    public abstract void setModel(@Nullable ThemeColors model);
}
