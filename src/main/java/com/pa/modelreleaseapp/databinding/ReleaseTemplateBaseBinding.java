/*
 * Holds the views of a profile form and the ThemeColors variable for a subclass that performs the
 * actual rebinding. A subclass resolves each view and passes them all to the protected
 * constructor. The constructor copies each view into a final public field, so screen code can read
 * and write the inputs directly. The only abstract member is setItem, so a concrete binding
 * decides how the colour item reaches the views; this class neither observes mItem nor requests
 * any rebind itself.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pa.modelreleaseapp.ThemeColors;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

/**
 * Base type for the profile layout: fourteen text inputs, three text views, two image views, a
 * spinner and scroll containers. It also declares the ThemeColors item.
 */
public abstract class ReleaseTemplateBaseBinding extends android.databinding.ViewDataBinding {
    // variables
    @Bindable
    protected ThemeColors mItem;
    // views
    @NonNull
    public final android.support.design.widget.TextInputEditText companyAddress;
    @NonNull
    public final android.support.design.widget.TextInputEditText companyEmail;
    /**
     * A plain TextView rather than an input, placed among the company fields.
     */
    @NonNull
    public final android.widget.TextView companyHeader;
    @NonNull
    public final android.support.design.widget.TextInputEditText companyName;
    @NonNull
    public final android.support.design.widget.TextInputEditText companyPhone;
    @NonNull
    public final android.support.design.widget.TextInputEditText companyWebsite;
    @NonNull
    public final android.widget.ImageButton doneProfileButton;
    /**
     * Also a plain TextView, not an editable field.
     */
    @NonNull
    public final android.widget.TextView photographerAddressHint;
    @NonNull
    public final android.support.design.widget.TextInputEditText photographerCity;
    @NonNull
    public final android.support.design.widget.TextInputEditText photographerCountry;
    /**
     * A Spinner kept beside the photographerCountry text input; the two are separate fields, and
     * nothing here links their values.
     */
    @NonNull
    public final android.widget.Spinner photographerCountrySpinner;
    @NonNull
    public final android.support.design.widget.TextInputEditText photographerEmail;
    @NonNull
    public final android.support.design.widget.TextInputEditText photographerPhone;
    @NonNull
    public final android.support.design.widget.TextInputEditText photographerPostalCode;
    @NonNull
    public final android.support.design.widget.TextInputEditText photographerState;
    @NonNull
    public final android.support.design.widget.TextInputEditText photographerStreetAddress;
    @NonNull
    public final android.support.design.widget.TextInputEditText profileBusinessName;
    @NonNull
    public final android.widget.LinearLayout profileExtraContainer;
    @NonNull
    public final android.support.design.widget.TextInputEditText profileLegalName;
    /**
     * An ImageView rather than an input; any image it shows must be set by other code.
     */
    @NonNull
    public final android.widget.ImageView profileLogo;
    @NonNull
    public final android.widget.LinearLayout profileLogoContainer;
    /**
     * Typed as the app's ViewPagerScrollView rather than a framework ScrollView, so a subclass
     * must pass exactly that type.
     */
    @NonNull
    public final ViewPagerScrollView profileScrollView;
    /**
     * Like profileLogo, an ImageView whose content is set elsewhere.
     */
    @NonNull
    public final android.widget.ImageView profileSignature;
    @NonNull
    public final android.widget.TextView textView9;

    /**
     * Takes twenty-four views by position, ordered alphabetically by field name, so a subclass
     * must supply them in exactly this sequence; two neighbouring TextInputEditText arguments
     * swapped by mistake would still compile and bind the wrong inputs.
     */
    protected ReleaseTemplateBaseBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int _localFieldCount
        , android.support.design.widget.TextInputEditText companyAddress, android.support.design.widget.TextInputEditText companyEmail, android.widget.TextView companyHeader
        , android.support.design.widget.TextInputEditText companyName, android.support.design.widget.TextInputEditText companyPhone, android.support.design.widget.TextInputEditText companyWebsite
        , android.widget.ImageButton doneProfileButton, android.widget.TextView photographerAddressHint
        , android.support.design.widget.TextInputEditText photographerCity, android.support.design.widget.TextInputEditText photographerCountry, android.widget.Spinner photographerCountrySpinner
        , android.support.design.widget.TextInputEditText photographerEmail, android.support.design.widget.TextInputEditText photographerPhone, android.support.design.widget.TextInputEditText photographerPostalCode
        , android.support.design.widget.TextInputEditText photographerState, android.support.design.widget.TextInputEditText photographerStreetAddress, android.support.design.widget.TextInputEditText profileBusinessName
        , android.widget.LinearLayout profileExtraContainer, android.support.design.widget.TextInputEditText profileLegalName, android.widget.ImageView profileLogo
        , android.widget.LinearLayout profileLogoContainer, ViewPagerScrollView profileScrollView, android.widget.ImageView profileSignature, android.widget.TextView textView9) {
        // The local field count passed through tells ViewDataBinding how many observable slots to
        // reserve.
        super(_bindingComponent, _root, _localFieldCount);
        // Every field is final, so these assignments are the only place a view reference is set,
        // and the references never change after construction.
        this.companyAddress = companyAddress;
        this.companyEmail = companyEmail;
        this.companyHeader = companyHeader;
        this.companyName = companyName;
        this.companyPhone = companyPhone;
        this.companyWebsite = companyWebsite;
        this.doneProfileButton = doneProfileButton;
        this.photographerAddressHint = photographerAddressHint;
        this.photographerCity = photographerCity;
        this.photographerCountry = photographerCountry;
        this.photographerCountrySpinner = photographerCountrySpinner;
        this.photographerEmail = photographerEmail;
        this.photographerPhone = photographerPhone;
        this.photographerPostalCode = photographerPostalCode;
        this.photographerState = photographerState;
        this.photographerStreetAddress = photographerStreetAddress;
        this.profileBusinessName = profileBusinessName;
        this.profileExtraContainer = profileExtraContainer;
        this.profileLegalName = profileLegalName;
        this.profileLogo = profileLogo;
        this.profileLogoContainer = profileLogoContainer;
        this.profileScrollView = profileScrollView;
        this.profileSignature = profileSignature;
        this.textView9 = textView9;
    }
    public abstract void setItem(@Nullable ThemeColors Item);

}
