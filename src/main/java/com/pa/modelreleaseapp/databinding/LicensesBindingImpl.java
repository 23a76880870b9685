/*
 * Binds ThemeColors to the licenses screen by setting the text colour of three text views
 * (licensesText, versionText, subtitleText) to the model's primaryDarkColor. mapBindings fills a
 * 7-slot array; slots 0–3 are the tagged views whose tags are cleared here, and slots 4–6 come
 * from the id map. setModel and invalidateAll only mark dirty bits (0x1, 0x2) and request a
 * rebind; executeBindings consumes them.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.ThemeColors;

public class LicensesBindingImpl extends AbstractLicensesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids mapped here take slots 4–6, including the id ss4gs4gs4g; the remaining slots 0–3
        // hold views found by layout tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.about_container, 4);
        sViewsWithIds.put(R.id.licenses_text, 5);
        sViewsWithIds.put(R.id.ss4gs4gs4g, 6);
    }
    private long mDirtyFlags = -1L;

    public LicensesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, slots 0 through 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private LicensesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[4]
            , (ScrollView) bindings[0]
            , (TextView) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[6]
            , (TextView) bindings[1]
            );
        // Tags are cleared on the four views at slots 0–3 before the root is tagged with this
        // binding.
        this.scrollView.setTag(null);
        this.licensesText.setTag(null);
        this.versionText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with 0x2; the constructor relies on this to force the first
                // bind.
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
        // Variable id 1 is the model; other ids return false and change nothing.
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
            // ORing preserves an invalidation that is still waiting.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and reset happen in one locked step so a concurrent setModel is not cleared without
        // being applied.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int modelPrimaryDarkColor = 0;
        ThemeColors model = mModel;

        // Either dirty bit triggers the update; with a null model the text colour becomes 0, which
        // is fully transparent.
        if ((dirtyFlags & 0x3L) != 0) {
                if (model != null) {
                    modelPrimaryDarkColor = model.primaryDarkColor;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.licensesText.setTextColor(modelPrimaryDarkColor);
            this.versionText.setTextColor(modelPrimaryDarkColor);
            this.subtitleText.setTextColor(modelPrimaryDarkColor);
        }
    }
}
