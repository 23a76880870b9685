/*
 * Binds ThemeColors to the drawer layout and manages the included content_main layout as a child
 * TabsBinding. Its own work is only setting the NavigationView background to the model's
 * primaryColor; invalidateAll, hasPendingBindings and executeBindings each also forward to the
 * child, so the child is rebound whenever this binding is. Dirty bits follow the same scheme: 0x1
 * after setModel, 0x2 after invalidateAll.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.ThemeColors;

public class DrawerBindingImpl extends AbstractDrawerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized to the 3 binding slots; the include is registered under the root (index 0) and its
        // binding lands in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"content_main"},
            new int[] {2},
            new int[] { R.layout.content_main});
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    @Nullable
    private final TabsBinding mboundView2;

    public DrawerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (DrawerLayout) bindings[0]
            , (NavigationView) bindings[1]
            );
        this.drawer.setTag(null);
        // Registering the child as contained ties its lifecycle and rebinding to this binding.
        this.mboundView2 = (TabsBinding) bindings[2];
        setContainedBinding(this.mboundView2);
        this.navigationView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so a full refresh here also refreshes the included layout.
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending for this binding as well.
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int modelPrimaryColor = 0;
        ThemeColors model = mModel;

        // Only the NavigationView takes the colour; a null model gives colour 0, a transparent
        // background.
        if ((dirtyFlags & 0x3L) != 0) {
                if (model != null) {
                    modelPrimaryColor = model.primaryColor;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapter.setBackground(this.navigationView, Converters.convertColorToDrawable(modelPrimaryColor));
        }
        // Runs the child's bindings after this one's, even when no bit of this binding was set.
        executeBindingsOn(mboundView2);
    }
}
