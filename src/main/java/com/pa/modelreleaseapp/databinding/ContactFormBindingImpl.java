/*
 * Binds the contact form layout: mapBindings finds 29 views once, 28 go to ContactFormBinding and
 * the root RelativeLayout is kept here. All mutable state is one dirty-flag word guarded by this
 * object's lock. setColorScheme and invalidateAll set bits in it and request a rebind, and
 * executeBindings takes and clears those bits. Bit 0 means the scheme changed and bit 1 means
 * everything is invalid, and either one triggers the same repaint of the root's background from
 * the scheme's primary colour.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.ThemeColors;

public class ContactFormBindingImpl extends ContactFormBinding {

    /**
     * No included layouts, so mapBindings creates no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each layout id to its slot in the bindings array; slot 0 is not listed and holds the
     * root layout.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.profile_scrollView, 1);
        sViewsWithIds.put(R.id.contact_photo, 2);
        sViewsWithIds.put(R.id.contact_actions_container, 3);
        sViewsWithIds.put(R.id.call_contact, 4);
        sViewsWithIds.put(R.id.email_contact, 5);
        sViewsWithIds.put(R.id.delete_contact, 6);
        sViewsWithIds.put(R.id.sync_contact, 7);
        sViewsWithIds.put(R.id.contact_name, 8);
        sViewsWithIds.put(R.id.contact_phone, 9);
        sViewsWithIds.put(R.id.contact_email, 10);
        sViewsWithIds.put(R.id.contact_birthday_month, 11);
        sViewsWithIds.put(R.id.contact_birthday_day, 12);
        sViewsWithIds.put(R.id.contact_birthday_year, 13);
        sViewsWithIds.put(R.id.contact_ethnicity_spinner, 14);
        sViewsWithIds.put(R.id.contact_address_hint, 15);
        sViewsWithIds.put(R.id.contact_street_address, 16);
        sViewsWithIds.put(R.id.contact_city, 17);
        sViewsWithIds.put(R.id.contact_state, 18);
        sViewsWithIds.put(R.id.contact_postal_code, 19);
        sViewsWithIds.put(R.id.contact_country, 20);
        sViewsWithIds.put(R.id.model_country_spinner, 21);
        sViewsWithIds.put(R.id.contact_gender, 22);
        sViewsWithIds.put(R.id.contact_gender_undefined, 23);
        sViewsWithIds.put(R.id.contact_gender_male, 24);
        sViewsWithIds.put(R.id.contact_gender_female, 25);
        sViewsWithIds.put(R.id.contact_gender_other, 26);
        sViewsWithIds.put(R.id.contact_gender_other_text, 27);
        sViewsWithIds.put(R.id.done_contact_button, 28);
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    /**
     * 29 is the array size: slot 0 for the root plus slots 1 to 28 from sViewsWithIds.
     */
    public ContactFormBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the view in the slot that sViewsWithIds gives, in ContactFormBinding's
     * parameter order; for example slot 4 is call_contact and goes first as callContact, and slot
     * 12 (day) comes before slot 11 (month).
     */
    private ContactFormBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing 0 local fields means nothing observable is tracked, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[15]
            , (android.widget.Spinner) bindings[12]
            , (android.widget.Spinner) bindings[11]
            , (android.widget.Spinner) bindings[13]
            , (android.support.design.widget.TextInputEditText) bindings[17]
            , (android.support.design.widget.TextInputEditText) bindings[20]
            , (android.support.design.widget.TextInputEditText) bindings[10]
            , (android.widget.Spinner) bindings[14]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.RadioButton) bindings[25]
            , (android.widget.RadioButton) bindings[24]
            , (android.widget.RadioButton) bindings[26]
            , (android.widget.EditText) bindings[27]
            , (android.widget.RadioButton) bindings[23]
            , (android.support.design.widget.TextInputEditText) bindings[8]
            , (android.support.design.widget.TextInputEditText) bindings[9]
            , (android.widget.ImageView) bindings[2]
            , (android.support.design.widget.TextInputEditText) bindings[19]
            , (android.support.design.widget.TextInputEditText) bindings[18]
            , (android.support.design.widget.TextInputEditText) bindings[16]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageButton) bindings[28]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.Spinner) bindings[21]
            , (com.pa.modelreleaseapp.widgets.ViewPagerScrollView) bindings[1]
            , (android.widget.ImageButton) bindings[7]
            );
        // Slot 0 is the root RelativeLayout, kept private because only executeBindings uses it.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag that was used to find the root during mapping, now that the view is held
        // in a field.
        this.rootLayout.setTag(null);
        // Stores this binding as the root view's tag, so the binding can later be fetched from the
        // view.
        setRootTag(root);
        // Runs after every field is assigned; it replaces the all-ones initial flags with 0x2, so
        // the first pass paints the background even if no scheme is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: flag 1 alone covers every binding, so a pending flag 0
                // adds nothing.
                mDirtyFlags = 0x2L;
        }
        // Rebinds are deferred, and a request made while one is already pending does not add a
        // second pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work; the word is zero only after a pass
            // has taken the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the colorScheme variable, the same id passed to notifyPropertyChanged; a
        // non-null value of another type throws ClassCastException here.
        if (1 == variableId) {
            setColorScheme((ThemeColors) variable);
        }
        else {
            // Unknown ids leave the binding unchanged and are reported back with false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setColorScheme(@Nullable ThemeColors ColorScheme) {
        // Stored before the bit is set, so a pass that sees bit 0 reads the new scheme.
        this.mColorScheme = ColorScheme;
        synchronized(this) {
            // OR keeps a pending full invalidation: flags 0x2 become 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Tells property-change listeners that property 1, the @Bindable mColorScheme, changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags in one locked step; a setColorScheme arriving mid-pass
            // sets a fresh bit and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when no scheme is set, and 0 as an ARGB colour is fully transparent.
        int colorSchemeMPrimaryColor = 0;
        // Getters
        if ((dirtyFlags & 0x3L) != 0) {
            // A null scheme leaves the colour at 0 instead of throwing.
            if(mColorScheme != null) {
                // read colorScheme.primaryColor
                colorSchemeMPrimaryColor = mColorScheme.primaryColor;
            }
        }
        // Mask 0x3 tests both bits: after setColorScheme the flags are 0x1, after invalidateAll
        // 0x2, and either gives a non-zero result.
        if ((dirtyFlags & 0x3L) != 0) {
            // convertColorToDrawable wraps the int in a new ColorDrawable, so each pass replaces
            // the root's background drawable.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, android.databinding.adapters.Converters.convertColorToDrawable(colorSchemeMPrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorScheme
        flag 1 (0x2L): null
        flag mapping end*/
}
