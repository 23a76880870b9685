/*
 * Binds the template-editing form layout to a ThemeColors item and uses its primaryColor as the
 * background of four container layouts: top, bottom, footer and the edit-text layout. mapBindings
 * fills twenty-eight slots. Slots 1 to 5 are tagged views found without ids, and slots 6 to 27
 * come from the id table. The private constructor casts every slot except the root into
 * TemplateEditBinding's constructor. setItem and invalidateAll set bits in mDirtyFlags and request
 * a rebind, after which executeBindings takes and clears the bits under the lock and paints the
 * four layouts.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pa.modelreleaseapp.R;

public class TemplateFormBinding extends TemplateEditBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static
    {
        // Slots 1 to 5 are left out because those views carry binding tags and are found that way;
        // the textView ids are not in numeric order, since textView32 maps to 24 and textView31 to
        // 25.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.template_field_photographer_name, 6);
        sViewsWithIds.put(R.id.template_field_photographer_legal_name, 7);
        sViewsWithIds.put(R.id.template_field_model_name, 8);
        sViewsWithIds.put(R.id.template_field_birthday, 9);
        sViewsWithIds.put(R.id.template_field_model_email, 10);
        sViewsWithIds.put(R.id.template_field_model_phone, 11);
        sViewsWithIds.put(R.id.template_field_model_address, 12);
        sViewsWithIds.put(R.id.template_field_model_gender, 13);
        sViewsWithIds.put(R.id.template_field_witness_name, 14);
        sViewsWithIds.put(R.id.template_field_witness_address, 15);
        sViewsWithIds.put(R.id.template_field_date, 16);
        sViewsWithIds.put(R.id.new_custom_field, 17);
        sViewsWithIds.put(R.id.edit_template_select, 18);
        sViewsWithIds.put(R.id.edit_template_load_text, 19);
        sViewsWithIds.put(R.id.edit_template_ocr, 20);
        sViewsWithIds.put(R.id.edit_template_delete, 21);
        sViewsWithIds.put(R.id.edit_template_save, 22);
        sViewsWithIds.put(R.id.textView30, 23);
        sViewsWithIds.put(R.id.textView32, 24);
        sViewsWithIds.put(R.id.textView31, 25);
        sViewsWithIds.put(R.id.textView33, 26);
        sViewsWithIds.put(R.id.textView34, 27);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public TemplateFormBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twenty-eight slots hold the root, five tagged views and twenty-two id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private TemplateFormBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows TemplateEditBinding's parameters, not slot order: slot 5 is passed
        // first and slot 1 last. Many arguments are plain View casts, so a misplaced index would
        // compile and bind the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageButton) bindings[17]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[14]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.LinearLayout) bindings[1]
            );
        // Clears the binding tags of the five tagged views and of the root once they are captured;
        // middleLayout is among them even though executeBindings never colours it.
        this.bottomLayout.setTag(null);
        this.editTextLayout.setTag(null);
        this.footerLayout.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.middleLayout.setTag(null);
        this.topLayout.setTag(null);
        setRootTag(root);
        // Leaves the flags at 0x2, so the first pass paints the four layouts even without an item.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones initial value and any pending item bit with 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings resets the flags to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is handled; any other id returns false with no side effect.
        if (1 == variableId) {
            // A non-null argument that is not a ThemeColors throws ClassCastException at this
            // cast.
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
            // ORed so that a pending 0x2 survives; construction followed by setItem leaves 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners of variable 1 before the rebind is requested.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the constructor passes zero, so there is
        // nothing to react to.
        return false;
    }

    /**
     * Executes pending data bindings at request time and updates view hierarchy.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a setItem arriving mid-pass
            // sets a fresh bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when the item is null, which becomes a transparent ColorDrawable on all four
        // layouts.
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

            // Four separate ColorDrawables of the same colour are built, one per layout, so the
            // layouts never share a drawable instance.
            ViewBindingAdapter.setBackground(this.bottomLayout, Converters.convertColorToDrawable(colorSchemePrimaryColor));
            ViewBindingAdapter.setBackground(this.editTextLayout, Converters.convertColorToDrawable(colorSchemePrimaryColor));
            ViewBindingAdapter.setBackground(this.footerLayout, Converters.convertColorToDrawable(colorSchemePrimaryColor));
            ViewBindingAdapter.setBackground(this.topLayout, Converters.convertColorToDrawable(colorSchemePrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
