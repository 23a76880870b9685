/*
 * Binds ThemeColors to the creation screen: mapBindings fills a 17-slot array of views, the
 * constructor hands them to AbstractCreationBinding, and executeBindings paints four containers
 * with the model's primaryColor. mDirtyFlags records pending work, bit 0x1 for a new model and 0x2
 * for a full invalidation; setModel and invalidateAll set bits and request a rebind, and
 * executeBindings reads and clears them under the same lock. The tab bar, content, bottom and ad
 * containers therefore change colour only on the next rebind, not in setModel.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.ThemeColors;
import com.pa.modelreleaseapp.widgets.SlidingTabLayout;

public class CreationBindingImpl extends AbstractCreationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout view ids to slots 5–16 of the bindings array; slots 0–4 are not listed here
        // and are the views cleared with setTag(null) in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.exit, 5);
        sViewsWithIds.put(R.id.load_draft, 6);
        sViewsWithIds.put(R.id.load_draft_icon, 7);
        sViewsWithIds.put(R.id.load_draft_text, 8);
        sViewsWithIds.put(R.id.save_draft, 9);
        sViewsWithIds.put(R.id.save_draft_icon, 10);
        sViewsWithIds.put(R.id.save_draft_text, 11);
        sViewsWithIds.put(R.id.create_release, 12);
        sViewsWithIds.put(R.id.create_release_icon, 13);
        sViewsWithIds.put(R.id.create_release_text, 14);
        sViewsWithIds.put(R.id.creation_detail_headerBar_container, 15);
        sViewsWithIds.put(R.id.creation_view_pager, 16);
    }
    /**
     * Starts with all bits set, and invalidateAll in the constructor then sets it to 0x2, so the
     * first rebind always applies the colours.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mboundView0;

    public CreationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the size of the bindings array, slots 0 through 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private CreationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (AdView) bindings[3]
            , (CardView) bindings[12]
            , (ImageView) bindings[13]
            , (TextView) bindings[14]
            , (LinearLayout) bindings[2]
            , (AppBarLayout) bindings[15]
            , (SlidingTabLayout) bindings[4]
            , (ViewPager) bindings[16]
            , (ImageView) bindings[5]
            , (CardView) bindings[6]
            , (ImageView) bindings[7]
            , (TextView) bindings[8]
            , (CardView) bindings[9]
            , (ImageView) bindings[10]
            , (TextView) bindings[11]
            );
        // Slots 0–4 have their tags cleared after mapping, and the root then gets this binding as
        // its tag.
        this.contentContainer.setTag(null);
        this.adView.setTag(null);
        this.bottomContainer.setTag(null);
        this.tabLayout.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with 0x2 rather than ORing it in.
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
        // Variable id 1 is the model; any other id leaves state untouched and returns false.
        if (1 == variableId) {
            setModel((ThemeColors) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable ThemeColors Model) {
        this.mModel = Model;
        synchronized(this) {
            // ORing keeps any bit already pending so an invalidation is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (localFieldCount is 0), so no field change ever
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and reset together, so a setModel arriving during the bind sets a fresh
        // bit and gets its own later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int modelPrimaryColor = 0;
        ThemeColors model = mModel;

        // Mask 0x3 covers both the model bit and the invalidate bit; a null model leaves the
        // colour at 0, which is a fully transparent colour.
        if ((dirtyFlags & 0x3L) != 0) {
                if (model != null) {
                    modelPrimaryColor = model.primaryColor;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapter.setBackground(this.contentContainer, Converters.convertColorToDrawable(modelPrimaryColor));
            ViewBindingAdapter.setBackground(this.adView, Converters.convertColorToDrawable(modelPrimaryColor));
            ViewBindingAdapter.setBackground(this.bottomContainer, Converters.convertColorToDrawable(modelPrimaryColor));
            ViewBindingAdapter.setBackground(this.tabLayout, Converters.convertColorToDrawable(modelPrimaryColor));
        }
    }
}
