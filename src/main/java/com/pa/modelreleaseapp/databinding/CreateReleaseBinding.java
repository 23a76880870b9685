/*
 * Binds the create-release layout to a ThemeColors item and paints both contentLayout and
 * frameContainer with its primaryColor. mapBindings fills nine slots: 0 is the root, 1 and 2 are
 * the tagged contentLayout and frameContainer that carry expressions, and 3 to 8 come from the id
 * table. setItem and invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings
 * then takes and clears those bits under the lock before setting the backgrounds.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pa.modelreleaseapp.R;

public class CreateReleaseBinding extends CreateReleaseBaseBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static
    {
        // Slots 1 and 2 are absent here because those views are located by their binding tags
        // rather than by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.general_release_info_choice, 3);
        sViewsWithIds.put(R.id.model_or_property_info_choice, 4);
        sViewsWithIds.put(R.id.witness_info_choice, 5);
        sViewsWithIds.put(R.id.custom_info_choice, 6);
        sViewsWithIds.put(R.id.compensation_info_choice, 7);
        sViewsWithIds.put(R.id.create_release_bar_container, 8);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public CreateReleaseBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots hold the root, the two tagged layouts and the six id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CreateReleaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match the base constructor's parameter order; for example, slot 7 becomes
        // compensationInfoChoice and slot 2 becomes frameContainer.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (android.support.design.widget.AppBarLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[2]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            );
        // The binding tags on the two colour-bound layouts and on the root are cleared once those
        // views have been captured.
        this.contentLayout.setTag(null);
        this.frameContainer.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 0x2, so the first pass colours both layouts even if setItem is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags, so after construction they read 0x2 instead of the
                // all-ones initial value.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports work pending until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the only variable; other ids return false with no side effects.
        if (1 == variableId) {
            setItem((com.pa.modelreleaseapp.ThemeColors) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.pa.modelreleaseapp.ThemeColors Item) {
        this.mItem = Item;
        synchronized(this) {
            // ORed so that a pending invalidateAll bit survives; after construction plus setItem
            // the flags read 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Executes pending data bindings at request time and updates view hierarchy.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taken and cleared in one locked step, so a setItem racing with this pass leaves its
            // bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults to 0, so a null item yields a transparent ColorDrawable on both layouts.
        int colorSchemePrimaryColor = 0;
        com.pa.modelreleaseapp.ThemeColors itemColors = mItem;

        if ((dirtyFlags & 0x3L) != 0) {



            if((dirtyFlags & 0x3L) != 0) {
                if(itemColors != null) {
                    colorSchemePrimaryColor = itemColors.primaryColor;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Each layout gets its own ColorDrawable from a separate convert call rather than a
            // shared instance.
            ViewBindingAdapter.setBackground(this.contentLayout, Converters.convertColorToDrawable(colorSchemePrimaryColor));
            ViewBindingAdapter.setBackground(this.frameContainer, Converters.convertColorToDrawable(colorSchemePrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
