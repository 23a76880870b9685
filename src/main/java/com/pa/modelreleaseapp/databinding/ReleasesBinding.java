/*
 * Binds the releases list layout to a ThemeColors item and uses its primaryColor only for the root
 * RelativeLayout's background. mapBindings resolves eleven slots, the root at 0 and ten id-mapped
 * views at 1 to 10, which the private constructor casts and passes up to ReleasesBaseBinding.
 * setItem and invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings later
 * claims and clears those bits under the object's lock and applies the colour.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pa.modelreleaseapp.R;

public class ReleasesBinding extends ReleasesBaseBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static
    {
        // Every slot other than the root comes from this table, so only the root has a binding tag
        // to clear.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.search_bar, 1);
        sViewsWithIds.put(R.id.release_search_image, 2);
        sViewsWithIds.put(R.id.releases_search_input, 3);
        sViewsWithIds.put(R.id.releases_actions, 4);
        sViewsWithIds.put(R.id.delete_releases, 5);
        sViewsWithIds.put(R.id.share_releases, 6);
        sViewsWithIds.put(R.id.select_all_releases, 7);
        sViewsWithIds.put(R.id.created_releases_list_header, 8);
        sViewsWithIds.put(R.id.created_releases_list, 9);
        sViewsWithIds.put(R.id.new_creation_button, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ReleasesBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots hold the root plus the ten ids above; there are no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ReleasesBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's order, not slot order: slot 9, the
        // created-releases list, is passed first as listView, and slot 10 is passed as
        // newReleaseButton.
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 0x2, so the root gets a background on the first pass even without an item.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so the all-ones initial value becomes 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 1 is accepted; other ids return false and change nothing.
        if (1 == variableId) {
            // A non-null value of another type throws ClassCastException here.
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
            // ORed so that an earlier invalidateAll bit survives; the flags become 0x3 when this
            // runs after construction.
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
            // Read and reset together under the lock, so bits set during this pass are kept for
            // the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 for a null item, which gives a transparent ColorDrawable.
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

            // For example, primaryColor 0xFF000000 yields an opaque black root background; each
            // pass builds a new ColorDrawable.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(colorSchemePrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
