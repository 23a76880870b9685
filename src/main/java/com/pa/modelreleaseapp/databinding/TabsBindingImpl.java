/*
 * Binds the tab screen layout: mapBindings fills 6 slots, five views go to TabsBinding and the
 * root RelativeLayout stays private. Scheme changes and invalidation set bits in a flag word under
 * this object's lock and request a rebind. executeBindings takes the bits and, if either is set,
 * paints only the ad view with the scheme's primary colour.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.ThemeColors;

public class TabsBindingImpl extends TabsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 2 to 5 come by id; slot 0 is the root, and slot 1, the ad view, is found by its tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.detail_headerBar, 2);
        sViewsWithIds.put(R.id.sliding_tabs, 3);
        sViewsWithIds.put(R.id.view_pager, 4);
        sViewsWithIds.put(R.id.navigation_drawer_button, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public TabsBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root, the tagged ad view and four id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private TabsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5 (drawer button) is passed third, ahead of slots 3 and 4, to match TabsBinding's
        // parameter order.
        super(bindingComponent, root, 0
            , (com.google.android.gms.ads.AdView) bindings[1]
            , (android.support.design.widget.AppBarLayout) bindings[2]
            , (android.widget.ImageButton) bindings[5]
            , (com.pa.modelreleaseapp.widgets.SlidingTabLayout) bindings[3]
            , (android.support.v4.view.ViewPager) bindings[4]
            );
        // Clears the lookup tags of the ad view and the root once both are held in fields.
        this.adView.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts with flag 0x2, so the first pass colours the ad view even with no scheme set,
        // using 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full invalidation replaces the flags rather than ORing, since it covers the
                // scheme bit.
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
        // Id 1 routes to setColorScheme below; other ids return false.
        if (1 == variableId) {
            setColorScheme((ThemeColors) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorScheme(@Nullable ThemeColors ColorScheme) {
        this.mColorScheme = ColorScheme;
        synchronized(this) {
            // A pending 0x2 becomes 0x3; the bit stays until executeBindings clears it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset under the lock, so changes during the pass schedule a new one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorSchemeMPrimaryColor = 0;
        // Getters
        if ((dirtyFlags & 0x3L) != 0) {
            if(mColorScheme != null) {
                // read colorScheme.primaryColor
                colorSchemeMPrimaryColor = mColorScheme.primaryColor;
            }
        }
        // Either flag triggers the repaint, and the root layout is left untouched.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null scheme yields colour 0, a fully transparent ColorDrawable.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.adView, android.databinding.adapters.Converters.convertColorToDrawable(colorSchemeMPrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorScheme
        flag 1 (0x2L): null
        flag mapping end*/
}
