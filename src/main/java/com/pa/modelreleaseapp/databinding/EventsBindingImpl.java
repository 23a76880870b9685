/*
 * Binds the events layout: mapBindings fills 13 slots, eleven views go to EventsBinding and the
 * root LinearLayout and a header RelativeLayout stay here. A single flag word, read and written
 * under this object's lock, records a scheme change (bit 0) or full invalidation (bit 1).
 * setColorScheme and invalidateAll set the bits and request a rebind. executeBindings then takes
 * them and, if any is set, paints the scheme's primary colour as the background of the ad view,
 * the constraint root and the root layout.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.ThemeColors;

public class EventsBindingImpl extends EventsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Only slots 4 to 12 are listed; slot 0 is the root, and slots 1 to 3 (constraint root, ad
     * view, header layout) are found by their tags, which the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.calendar_month, 4);
        sViewsWithIds.put(R.id.calendar_month_clone, 5);
        sViewsWithIds.put(R.id.creation_detail_headerBar_container, 6);
        sViewsWithIds.put(R.id.exit, 7);
        sViewsWithIds.put(R.id.new_event, 8);
        sViewsWithIds.put(R.id.reports, 9);
        sViewsWithIds.put(R.id.sync_calendar_with_google, 10);
        sViewsWithIds.put(R.id.calendar_month_description, 11);
        sViewsWithIds.put(R.id.events_list, 12);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.RelativeLayout headerLayout;

    public EventsBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots: 0 for the root, 1 to 3 for tagged views and 4 to 12 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private EventsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow EventsBinding's parameter order, not slot order; for example slot 2
        // (adView) comes first and slot 1 (constraintRoot) fifth.
        super(bindingComponent, root, 0
            , (com.google.android.gms.ads.AdView) bindings[2]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.support.constraint.ConstraintLayout) bindings[1]
            , (android.support.design.widget.AppBarLayout) bindings[6]
            , (android.widget.ListView) bindings[12]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            );
        // Clears the lookup tags of the tagged views and the root once each is held in a field.
        this.adView.setTag(null);
        this.constraintRoot.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.headerLayout = (android.widget.RelativeLayout) bindings[3];
        this.headerLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x2, so the first pass sets all three
        // backgrounds.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full invalidation replaces any pending scheme bit, which it already covers.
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
        // Only id 1, the colour scheme, is known; any other id returns false without a change.
        if (1 == variableId) {
            setColorScheme((ThemeColors) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setColorScheme(@Nullable ThemeColors ColorScheme) {
        this.mColorScheme = ColorScheme;
        synchronized(this) {
            // OR keeps a pending full invalidation: 0x2 becomes 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields nothing is observed, so this never marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset under the lock; changes made while the pass runs set new bits and
            // schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorSchemeMPrimaryColor = 0;
        // Getters
        if ((dirtyFlags & 0x3L) != 0) {
            // A null scheme leaves 0, which paints all three views fully transparent.
            if(mColorScheme != null) {
                // read colorScheme.primaryColor
                colorSchemeMPrimaryColor = mColorScheme.primaryColor;
            }
        }
        // Either bit triggers the repaint, e.g. 0x1 & 0x3 = 0x1.
        if ((dirtyFlags & 0x3L) != 0) {
            // Each call gets its own ColorDrawable from convertColorToDrawable, so the three views
            // do not share a drawable.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.adView, android.databinding.adapters.Converters.convertColorToDrawable(colorSchemeMPrimaryColor));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.constraintRoot, android.databinding.adapters.Converters.convertColorToDrawable(colorSchemeMPrimaryColor));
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
