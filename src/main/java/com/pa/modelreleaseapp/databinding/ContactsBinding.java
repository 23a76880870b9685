/*
 * Binds the contacts screen layout to a ThemeColors value and paints only the root RelativeLayout
 * with that value's primaryColor. The constructor resolves eleven view slots through mapBindings,
 * passes ten of them to PhotoGridBinding and keeps slot 0 as the root. setColorScheme and
 * invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings later reads and
 * clears those bits under the object's lock and applies the colour. The constructor's closing
 * invalidateAll call makes the first pass apply a background even if no scheme is ever set.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pa.modelreleaseapp.R;

public class ContactsBinding extends PhotoGridBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static
    {
        // Maps each layout id to its slot in the array that mapBindings fills; slot 0 is the root,
        // and these ids take slots 1 to 10, matching the casts in the private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.search_bar, 1);
        sViewsWithIds.put(R.id.contacts_search_image, 2);
        sViewsWithIds.put(R.id.contacts_search_input, 3);
        sViewsWithIds.put(R.id.contacts_actions, 4);
        sViewsWithIds.put(R.id.sync_contacts, 5);
        sViewsWithIds.put(R.id.delete_contacts, 6);
        sViewsWithIds.put(R.id.select_all_contacts, 7);
        sViewsWithIds.put(R.id.contacts_list_header, 8);
        sViewsWithIds.put(R.id.contacts_list, 9);
        sViewsWithIds.put(R.id.new_contact_button, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ContactsBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 11 sizes the bindings array as the root plus the ten id-mapped views; there
        // are no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ContactsBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero observed local fields, which is why onFieldChange never has anything to
        // handle.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.GridView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clearing the root's tag removes the data binding marker the layout placed there, once
        // the view has been captured.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves mDirtyFlags at 0x2, so the first executeBindings applies a background even when
        // no colour scheme is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing the all-ones initial value and any pending
                // 0x1 bit; 0x2 still falls inside the 0x3 mask that executeBindings checks.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings clears the flags, and true again after
            // each setColorScheme or invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is handled; any other id leaves this binding untouched and returns
        // false.
        if (1 == variableId) {
            // A non-null value that is not a ThemeColors makes this cast throw ClassCastException.
            setColorScheme((com.pa.modelreleaseapp.ThemeColors) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setColorScheme(@Nullable com.pa.modelreleaseapp.ThemeColors ColorScheme) {
        this.mColorScheme = ColorScheme;
        synchronized(this) {
            // Bit 0x1 marks the scheme as changed; ORing keeps a pending invalidateAll bit.
            mDirtyFlags |= 0x1L;
        }
        // Tells registered property listeners that variable 1 changed, before the rebind is
        // scheduled.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to react to.
        return false;
    }

    /**
     * Executes pending data bindings at request time and updates view hierarchy.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the same lock the setters use, so a change made
        // while views update sets new bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when colorScheme is null; a ColorDrawable of 0 is fully transparent, so a null
        // scheme gives the root a transparent background.
        int colorSchemePrimaryColor = 0;
        com.pa.modelreleaseapp.ThemeColors colorScheme = mColorScheme;

        // Either bit triggers the colour read, 0x1 from setColorScheme or 0x2 from invalidateAll;
        // for example, flags are 0x2 right after construction and 0x3 if setColorScheme follows.
        if ((dirtyFlags & 0x3L) != 0) {



            if((dirtyFlags & 0x3L) != 0) {
                if(colorScheme != null) {
                    colorSchemePrimaryColor = colorScheme.primaryColor;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Builds a new ColorDrawable on each pass; for example, primaryColor 0xFF000000 gives
            // an opaque black background.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(colorSchemePrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorScheme
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
