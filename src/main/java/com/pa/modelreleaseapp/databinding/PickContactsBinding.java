/*
 * Binds the contact-picking layout to a ThemeColors item and uses its primaryColor for the root's
 * background and for both the background and the divider of the list. Six slots are resolved: 0 is
 * the root, 1 is the list view found by its binding tag, and 2 to 5 come from the id table.
 * setItem and invalidateAll mark bits in mDirtyFlags and request a rebind. executeBindings then
 * claims and clears the bits under the lock and applies the colour to all three targets.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pa.modelreleaseapp.R;

public class PickContactsBinding extends PickContactsBaseBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static
    {
        // Slot 1 is missing because the list is bound by its tag, as it carries colour
        // expressions.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loading_pick_contacts_list, 2);
        sViewsWithIds.put(R.id.pick_contacts_list_header, 3);
        sViewsWithIds.put(R.id.pick_contacts_done_button, 4);
        sViewsWithIds.put(R.id.pick_contacts_select_all_button, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public PickContactsBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots hold the root, the tagged list and the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PickContactsBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ListView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageButton) bindings[5]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The list's binding tag is cleared like the root's, since both tags only served to locate
        // bound views.
        this.listView.setTag(null);
        setRootTag(root);
        // Leaves the flags at 0x2, so the first pass paints the root and the list even without an
        // item.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than merges the flags, dropping the all-ones start value.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
            // ORed so that the flags become 0x3 when setItem follows the constructor's
            // invalidateAll.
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
            // The read and reset happen under the lock, so a concurrent setItem leaves its bit for
            // a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 for a null item, giving transparent backgrounds and a transparent divider.
        int itemColorsPrimaryColor = 0;
        com.pa.modelreleaseapp.ThemeColors itemColors = mItem;

        if ((dirtyFlags & 0x3L) != 0) {



            if((dirtyFlags & 0x3L) != 0) {
                if(itemColors != null) {
                    // read item.primaryColor
                    itemColorsPrimaryColor = itemColors.primaryColor;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(itemColorsPrimaryColor));
            ViewBindingAdapter.setBackground(this.listView, Converters.convertColorToDrawable(itemColorsPrimaryColor));
            // The divider uses a third, separate ColorDrawable of the same colour, so divider
            // lines have the same colour as the list background.
            this.listView.setDivider(Converters.convertColorToDrawable(itemColorsPrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
