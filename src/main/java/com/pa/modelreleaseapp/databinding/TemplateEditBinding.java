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
    @NonNull
    public final ImageView editTemplateDelete;
    @NonNull
    public final ImageView editTemplateLoadText;
    @NonNull
    public final ImageView editTemplateOcr;
    @NonNull
    public final ImageView editTemplateSave;
    @NonNull
    public final ImageView editTemplateSelect;
    // edit_template_text
    @NonNull
    public final EditText editTextLayout;
    // edit_template_title
    @NonNull
    public final EditText footerLayout;
    @NonNull
    public final ImageButton newCustomField;
    @NonNull
    public final View templateFieldBirthday;
    @NonNull
    public final View templateFieldDate;
    @NonNull
    public final View templateFieldModelAddress;
    @NonNull
    public final View templateFieldModelEmail;
    @NonNull
    public final View templateFieldModelGender;
    @NonNull
    public final View templateFieldModelName;
    @NonNull
    public final View templateFieldModelPhone;
    @NonNull
    public final View templateFieldPhotographerLegalName;
    @NonNull
    public final View templateFieldPhotographerName;
    @NonNull
    public final View templateFieldWitnessAddress;
    @NonNull
    public final View templateFieldWitnessName;
    // template_fields_container
    @NonNull
    public final LinearLayout middleLayout;
    @NonNull
    public final TextView textView30;
    @NonNull
    public final TextView textView31;
    @NonNull
    public final TextView textView32;
    @NonNull
    public final TextView textView33;
    @NonNull
    public final TextView textView34;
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
        super(bindingComponent, root, localFieldCount);
        this.bottomLayout = bottomLayout;
        this.editTemplateDelete = editTemplateDelete;
        this.editTemplateLoadText = editTemplateLoadText;
        this.editTemplateOcr = editTemplateOcr;
        this.editTemplateSave = editTemplateSave;
        this.editTemplateSelect = editTemplateSelect;
        this.editTextLayout = editTextLayout;
        this.footerLayout = footerLayout;
        this.newCustomField = newCustomField;
        this.templateFieldBirthday = templateFieldBirthday;
        this.templateFieldDate = templateFieldDate;
        this.templateFieldModelAddress = templateFieldModelAddress;
        this.templateFieldModelEmail = templateFieldModelEmail;
        this.templateFieldModelGender = templateFieldModelGender;
        this.templateFieldModelName = templateFieldModelName;
        this.templateFieldModelPhone = templateFieldModelPhone;
        this.templateFieldPhotographerLegalName = templateFieldPhotographerLegalName;
        this.templateFieldPhotographerName = templateFieldPhotographerName;
        this.templateFieldWitnessAddress = templateFieldWitnessAddress;
        this.templateFieldWitnessName = templateFieldWitnessName;
        this.middleLayout = middleLayout;
        this.textView30 = textView30;
        this.textView31 = textView31;
        this.textView32 = textView32;
        this.textView33 = textView33;
        this.textView34 = textView34;
        this.topLayout = topLayout;
    }

    public abstract void setItem(@Nullable ThemeColors item);
}
