/*
 * Binds the profile screen layout. The constructor resolves 25 view slots from the inflated tree,
 * hands 24 of them to the base binding and keeps slot 0, the root RelativeLayout, for itself.
 * Setting a ThemeColors item through setItem or setVariable marks a dirty bit and requests a
 * rebind. executeBindings later reads and clears the bits under the instance lock and paints the
 * root background with the item's primaryColor. invalidateAll forces that repaint even when no
 * item has been set.
 */
package com.pa.modelreleaseapp.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pa.modelreleaseapp.R;

public class ProfileBinding extends ReleaseTemplateBaseBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each view id in the layout to its slot in the bindings array; slot 0 is left for the
     * root, so the 24 ids fill slots 1 to 24.
     */
    @Nullable
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    static {
        viewIds.put(R.id.profile_scrollView, 1);
        viewIds.put(R.id.textView9, 2);
        viewIds.put(R.id.profile_legal_name, 3);
        viewIds.put(R.id.profile_business_name, 4);
        viewIds.put(R.id.profile_signature, 5);
        viewIds.put(R.id.profile_extra_container, 6);
        viewIds.put(R.id.photographer_phone, 7);
        viewIds.put(R.id.photographer_email, 8);
        viewIds.put(R.id.photographer_address_hint, 9);
        viewIds.put(R.id.photographer_street_address, 10);
        viewIds.put(R.id.photographer_city, 11);
        viewIds.put(R.id.photographer_state, 12);
        viewIds.put(R.id.photographer_postal_code, 13);
        viewIds.put(R.id.photographer_country, 14);
        viewIds.put(R.id.photographer_country_spinner, 15);
        viewIds.put(R.id.company_header, 16);
        viewIds.put(R.id.company_name, 17);
        viewIds.put(R.id.company_address, 18);
        viewIds.put(R.id.company_email, 19);
        viewIds.put(R.id.company_phone, 20);
        viewIds.put(R.id.company_website, 21);
        viewIds.put(R.id.profile_logo_container, 22);
        viewIds.put(R.id.profile_logo, 23);
        viewIds.put(R.id.done_profile_button, 24);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootView;

    public ProfileBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and returns an array of 25 views indexed by the slots in
        // viewIds, which the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, includes, viewIds));
    }
    private ProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the order of the base constructor's parameters, not in slot order,
        // so each cast must match the view type stored at that slot; the 0 is the number of
        // observable local fields this binding watches.
        super(bindingComponent, root, 0
            , (android.support.design.widget.TextInputEditText) bindings[18]
            , (android.support.design.widget.TextInputEditText) bindings[19]
            , (android.widget.TextView) bindings[16]
            , (android.support.design.widget.TextInputEditText) bindings[17]
            , (android.support.design.widget.TextInputEditText) bindings[20]
            , (android.support.design.widget.TextInputEditText) bindings[21]
            , (android.widget.ImageButton) bindings[24]
            , (android.widget.TextView) bindings[9]
            , (android.support.design.widget.TextInputEditText) bindings[11]
            , (android.support.design.widget.TextInputEditText) bindings[14]
            , (android.widget.Spinner) bindings[15]
            , (android.support.design.widget.TextInputEditText) bindings[8]
            , (android.support.design.widget.TextInputEditText) bindings[7]
            , (android.support.design.widget.TextInputEditText) bindings[13]
            , (android.support.design.widget.TextInputEditText) bindings[12]
            , (android.support.design.widget.TextInputEditText) bindings[10]
            , (android.support.design.widget.TextInputEditText) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.support.design.widget.TextInputEditText) bindings[3]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.LinearLayout) bindings[22]
            , (com.pa.modelreleaseapp.widgets.ViewPagerScrollView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        this.rootView = (android.widget.RelativeLayout) bindings[0];
        // The root's layout tag is cleared, then setRootTag stores this binding on the root so it
        // can be looked up from the view later.
        this.rootView.setTag(null);
        setRootTag(root);
        // Marks the null-item flag so the first rebind sets the background even if setItem is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, because bit 0x2 alone is enough: executeBindings
                // applies the background whenever either bit of 0x3 is set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Id 1 is the item variable; any other id is not handled here and is reported by
            // returning false.
            case 1 :
                setItem((com.pa.modelreleaseapp.ThemeColors) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable com.pa.modelreleaseapp.ThemeColors item) {
        this.mItem = item;
        synchronized(this) {
            // The flag is set under the same lock executeBindings uses to read and clear the
            // flags, so the two do not interleave.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        // Only schedules executeBindings; the background does not change within this call.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so changes that arrive during this pass set
        // fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.pa.modelreleaseapp.ThemeColors item = mItem;
        int itemPrimaryColor = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null item the color stays 0, which converts to a fully transparent
                // background.
                if (item != null) {
                    // read item.primaryColor
                    itemPrimaryColor = item.primaryColor;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.rootView, android.databinding.adapters.Converters.convertColorToDrawable(itemPrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
