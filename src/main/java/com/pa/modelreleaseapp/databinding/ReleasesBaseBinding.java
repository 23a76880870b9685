/*
 * Exposes the views of the releases list layout and its ThemeColors variable, and leaves setItem
 * and rebinding to a subclass. The protected constructor receives the resolved views and keeps
 * each one in a final public field, which screen code uses directly for the list, the search field
 * and the action icons.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pa.modelreleaseapp.ThemeColors;

public abstract class ReleasesBaseBinding extends android.databinding.ViewDataBinding {
    // views
    @NonNull
    public final android.widget.LinearLayout actionsLayout;
    @NonNull
    public final android.widget.ImageView iconView;
    @NonNull
    public final android.widget.ListView listView;
    @NonNull
    public final android.widget.TextView listviewHeader;
    @NonNull
    public final android.widget.ImageView deleteIcon;
    @NonNull
    public final android.widget.ImageButton newReleaseButton;
    @NonNull
    public final android.widget.EditText searchEditText;
    @NonNull
    public final android.widget.LinearLayout searchLayout;
    @NonNull
    public final android.widget.ImageView selectAllIcon;
    @NonNull
    public final android.widget.ImageView shareIcon;
    // variables
    @Bindable
    protected ThemeColors mItem;

    /**
     * Arguments are positional and ordered differently from the field declarations: listView comes
     * first and iconView fifth, so a subclass must follow this order. Several ImageView parameters
     * sit close together, so a swap would still compile and bind the wrong icon.
     */
    protected ReleasesBaseBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ListView listView, android.widget.TextView listviewHeader, android.widget.ImageView deleteIcon, android.widget.ImageButton newReleaseButton, android.widget.ImageView iconView, android.widget.LinearLayout actionsLayout, android.widget.EditText searchEditText, android.widget.LinearLayout searchLayout, android.widget.ImageView selectAllIcon, android.widget.ImageView shareIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listView = listView;
        this.listviewHeader = listviewHeader;
        this.deleteIcon = deleteIcon;
        this.newReleaseButton = newReleaseButton;
        this.iconView = iconView;
        this.actionsLayout = actionsLayout;
        this.searchEditText = searchEditText;
        this.searchLayout = searchLayout;
        this.selectAllIcon = selectAllIcon;
        this.shareIcon = shareIcon;
    }
    public abstract void setItem(@Nullable ThemeColors Item);

}
