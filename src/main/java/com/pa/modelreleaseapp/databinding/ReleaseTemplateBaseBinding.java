package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pa.modelreleaseapp.ThemeColors;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

/**
 * Base type for a release template layout with fourteen text inputs, three text views, two image
 * views, a spinner and scroll containers. It also declares the ThemeColors item.
 */
public abstract class ReleaseTemplateBaseBinding extends android.databinding.ViewDataBinding {
    // variables
    @Bindable
    protected ThemeColors mItem;
    // views
    @NonNull
    public final android.support.design.widget.TextInputEditText firstTextInput;
    @NonNull
    public final android.support.design.widget.TextInputEditText secondTextInput;
    @NonNull
    public final android.widget.TextView firstTextView;
    @NonNull
    public final android.support.design.widget.TextInputEditText thirdTextInput;
    @NonNull
    public final android.support.design.widget.TextInputEditText fourthTextInput;
    @NonNull
    public final android.support.design.widget.TextInputEditText fifthTextInput;
    @NonNull
    public final android.widget.ImageButton imageButton;
    @NonNull
    public final android.widget.TextView secondTextView;
    @NonNull
    public final android.support.design.widget.TextInputEditText sixthTextInput;
    @NonNull
    public final android.support.design.widget.TextInputEditText seventhTextInput;
    @NonNull
    public final android.widget.Spinner spinner;
    @NonNull
    public final android.support.design.widget.TextInputEditText eighthTextInput;
    @NonNull
    public final android.support.design.widget.TextInputEditText ninthTextInput;
    @NonNull
    public final android.support.design.widget.TextInputEditText tenthTextInput;
    @NonNull
    public final android.support.design.widget.TextInputEditText eleventhTextInput;
    @NonNull
    public final android.support.design.widget.TextInputEditText twelfthTextInput;
    @NonNull
    public final android.support.design.widget.TextInputEditText thirteenthTextInput;
    @NonNull
    public final android.widget.LinearLayout fieldsLayout;
    @NonNull
    public final android.support.design.widget.TextInputEditText fourteenthTextInput;
    @NonNull
    public final android.widget.ImageView firstImageView;
    @NonNull
    public final android.widget.LinearLayout scrollLayout;
    /**
     * The slot passed here must hold a ViewPagerScrollView, not a plain ScrollView, or the
     * subclass cast fails.
     */
    @NonNull
    public final ViewPagerScrollView scrollView;
    @NonNull
    public final android.widget.ImageView secondImageView;
    @NonNull
    public final android.widget.TextView thirdTextView;

    /**
     * Twenty-four views are passed by position, including runs of up to six TextInputEditText in a
     * row. A swap within such a run compiles and binds the wrong field, so argument order must
     * track this list exactly.
     */
    protected ReleaseTemplateBaseBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int _localFieldCount
        , android.support.design.widget.TextInputEditText firstTextInput, android.support.design.widget.TextInputEditText secondTextInput, android.widget.TextView firstTextView
        , android.support.design.widget.TextInputEditText thirdTextInput, android.support.design.widget.TextInputEditText fourthTextInput, android.support.design.widget.TextInputEditText fifthTextInput
        , android.widget.ImageButton imageButton, android.widget.TextView secondTextView
        , android.support.design.widget.TextInputEditText sixthTextInput, android.support.design.widget.TextInputEditText seventhTextInput, android.widget.Spinner spinner
        , android.support.design.widget.TextInputEditText eighthTextInput, android.support.design.widget.TextInputEditText ninthTextInput, android.support.design.widget.TextInputEditText tenthTextInput
        , android.support.design.widget.TextInputEditText eleventhTextInput, android.support.design.widget.TextInputEditText twelfthTextInput, android.support.design.widget.TextInputEditText thirteenthTextInput
        , android.widget.LinearLayout fieldsLayout, android.support.design.widget.TextInputEditText fourteenthTextInput, android.widget.ImageView firstImageView
        , android.widget.LinearLayout scrollLayout, ViewPagerScrollView scrollView, android.widget.ImageView secondImageView, android.widget.TextView thirdTextView) {
        // Every field is final and is set once here. A view missing from the layout arrives as
        // null despite the NonNull marking.
        super(_bindingComponent, _root, _localFieldCount);
        this.firstTextInput = firstTextInput;
        this.secondTextInput = secondTextInput;
        this.firstTextView = firstTextView;
        this.thirdTextInput = thirdTextInput;
        this.fourthTextInput = fourthTextInput;
        this.fifthTextInput = fifthTextInput;
        this.imageButton = imageButton;
        this.secondTextView = secondTextView;
        this.sixthTextInput = sixthTextInput;
        this.seventhTextInput = seventhTextInput;
        this.spinner = spinner;
        this.eighthTextInput = eighthTextInput;
        this.ninthTextInput = ninthTextInput;
        this.tenthTextInput = tenthTextInput;
        this.eleventhTextInput = eleventhTextInput;
        this.twelfthTextInput = twelfthTextInput;
        this.thirteenthTextInput = thirteenthTextInput;
        this.fieldsLayout = fieldsLayout;
        this.fourteenthTextInput = fourteenthTextInput;
        this.firstImageView = firstImageView;
        this.scrollLayout = scrollLayout;
        this.scrollView = scrollView;
        this.secondImageView = secondImageView;
        this.thirdTextView = thirdTextView;
    }
    /**
     * Implementations store the item, accept null, and schedule a rebind.
     */
    public abstract void setItem(@Nullable ThemeColors Item);

}
