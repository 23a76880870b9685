/*
 * Binds the PDF release layout: mapBindings fills 10 slots, eight views go to PdfReleaseBinding
 * and the root RelativeLayout and a bottom-bar LinearLayout stay here. Scheme changes and full
 * invalidation each set a bit in a lock-guarded flag word and request a rebind. executeBindings
 * takes the bits and, if any is set, paints the ad view with the scheme's dark primary colour and
 * the bottom bar with its primary colour.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.ThemeColors;

public class PdfReleaseBindingImpl extends PdfReleaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 3 to 9 come by id; slot 0 is the root, and slots 1 (bottom bar) and 2 (ad view) are
     * found by their tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.pdf_actions_container, 3);
        sViewsWithIds.put(R.id.exit, 4);
        sViewsWithIds.put(R.id.print_release, 5);
        sViewsWithIds.put(R.id.share_release, 6);
        sViewsWithIds.put(R.id.delete_release, 7);
        sViewsWithIds.put(R.id.edit_release, 8);
        sViewsWithIds.put(R.id.pdf_view, 9);
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.widget.LinearLayout bottomBar;

    public PdfReleaseBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots: the root, two tagged views and seven id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PdfReleaseBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows PdfReleaseBinding's constructor: slot 7 (delete) comes before slot 8
        // (edit) and slot 4 (exit), and slot 3 goes fifth as pdfActionsContainer.
        super(bindingComponent, root, 0
            , (com.google.android.gms.ads.AdView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.support.design.widget.AppBarLayout) bindings[3]
            , (com.github.barteksc.pdfviewer.PDFView) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            );
        // Clears the lookup tags of the tagged views and the root once each is held in a field.
        this.adView.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.bottomBar = (android.widget.LinearLayout) bindings[1];
        this.bottomBar.setTag(null);
        setRootTag(root);
        // Sets flag 0x2, so the first pass paints both backgrounds even before a scheme is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full invalidation replaces the flags with 0x2, which already covers a scheme
                // change.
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
        // Id 1 is the scheme variable; any other id returns false.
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
            // OR so that a pending 0x2 becomes 0x3 rather than being lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing inside the lock means a change made during the pass sets new bits for a
            // later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both colours default to 0 and stay 0 when no scheme is set.
        int colorSchemeMPrimaryColor = 0;
        int colorSchemeMPrimaryDarkColor = 0;
        // Getters
        if ((dirtyFlags & 0x3L) != 0) {
            if(mColorScheme != null) {
                // read colorScheme.primaryColor
                colorSchemeMPrimaryColor = mColorScheme.primaryColor;
                // read colorScheme.primaryDarkColor
                colorSchemeMPrimaryDarkColor = mColorScheme.primaryDarkColor;
            }
        }
        // Mask 0x3 covers both flags; the two views get different colours, the dark one for the ad
        // view.
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.adView, android.databinding.adapters.Converters.convertColorToDrawable(colorSchemeMPrimaryDarkColor));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.bottomBar, android.databinding.adapters.Converters.convertColorToDrawable(colorSchemeMPrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorScheme
        flag 1 (0x2L): null
        flag mapping end*/
}
