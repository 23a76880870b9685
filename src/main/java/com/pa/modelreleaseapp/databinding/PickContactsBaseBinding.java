/*
 * Exposes the views of the contact-picking layout together with its ThemeColors variable, and
 * leaves setItem and rebinding to a subclass. The subclass passes each resolved view to the
 * protected constructor, which stores it in a final public field for screen code to use directly.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pa.modelreleaseapp.ThemeColors;

public abstract class PickContactsBaseBinding extends android.databinding.ViewDataBinding {
    // views
    @NonNull
    public final android.widget.ProgressBar loadingPickContactsList;
    @NonNull
    public final android.widget.ImageButton pickContactsDoneButton;
    @NonNull
    public final android.widget.ListView listView;
    @NonNull
    public final android.widget.TextView pickContactsListHeader;
    @NonNull
    public final android.widget.ImageButton pickContactsSelectAllButton;
    // variables
    @Bindable
    protected ThemeColors mItem;

    /**
     * Arguments are taken by position, so a subclass must follow this parameter order, not the
     * order in which the fields are declared.
     */
    protected PickContactsBaseBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ProgressBar loadingPickContactsList, android.widget.ImageButton pickContactsDoneButton, android.widget.ListView listView, android.widget.TextView pickContactsListHeader, android.widget.ImageButton pickContactsSelectAllButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingPickContactsList = loadingPickContactsList;
        this.pickContactsDoneButton = pickContactsDoneButton;
        this.listView = listView;
        this.pickContactsListHeader = pickContactsListHeader;
        this.pickContactsSelectAllButton = pickContactsSelectAllButton;
    }
    public abstract void setItem(@Nullable ThemeColors Item);

}
