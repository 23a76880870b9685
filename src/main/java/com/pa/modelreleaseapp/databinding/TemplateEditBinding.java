/*
 * Declares the typed view references and the theme-colour variable for the template editor's
 * generated binding. The constructor receives every view with an id in the layout. It keeps only
 * the five containers and text fields as fields and drops the icons, field views and labels.
 * setItem is left to a concrete subclass.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pa.modelreleaseapp.ThemeColors;

/**
 * Binding base for the template editor (fragment_edit_template): its views, and the colours as
 * the one variable.
 */
public abstract class TemplateEditBinding extends ViewDataBinding {
    // edit_template_actions
    @NonNull
    public final LinearLayout bottomLayout;
    // edit_template_text
    @NonNull
    public final EditText editTextLayout;
    // edit_template_title
    @NonNull
    public final EditText footerLayout;
    // template_fields_container
    @NonNull
    public final LinearLayout middleLayout;
    // top_section
    @NonNull
    public final LinearLayout topLayout;

    @Bindable
    protected ThemeColors mItem;

    protected TemplateEditBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            LinearLayout bottomLayout, ImageView editTemplateDelete, ImageView editTemplateLoadText,
            ImageView editTemplateOcr, ImageView editTemplateSave, ImageView editTemplateSelect,
            EditText editTextLayout, EditText footerLayout, ImageButton newCustomField,
            View templateFieldBirthday, View templateFieldDate, View templateFieldModelAddress,
            View templateFieldModelEmail, View templateFieldModelGender, View templateFieldModelName,
            View templateFieldModelPhone, View templateFieldPhotographerLegalName,
            View templateFieldPhotographerName, View templateFieldWitnessAddress, View templateFieldWitnessName,
            LinearLayout middleLayout, TextView textView30, TextView textView31, TextView textView32,
            TextView textView33, TextView textView34, LinearLayout topLayout) {
        // localFieldCount goes straight to ViewDataBinding, which uses it for the observable
        // fields the binding tracks.
        super(bindingComponent, root, localFieldCount);
        this.bottomLayout = bottomLayout;
        this.editTextLayout = editTextLayout;
        this.footerLayout = footerLayout;
        this.middleLayout = middleLayout;
        this.topLayout = topLayout;
    }

    /**
     * Accepts null; storing and applying the colours is left to the subclass.
     */
    public abstract void setItem(@Nullable ThemeColors item);
}
