/*
 * Stores ten views, passed positionally by a subclass, in public final fields so callers reach
 * them directly, and carries a @Bindable scheme. setColorScheme is abstract, so a concrete
 * subclass must supply how the scheme is stored and applied.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pa.modelreleaseapp.ThemeColors;

/**
 * Views of the contacts screen and its colour scheme.
 */
public abstract class PhotoGridBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contactsActions;

  /**
   * The list is laid out as a grid: the field is a GridView.
   */
  @NonNull
  public final GridView contactsList;

  @NonNull
  public final TextView contactsListHeader;

  @NonNull
  public final ImageView contactsSearchImage;

  @NonNull
  public final EditText contactsSearchInput;

  @NonNull
  public final ImageView deleteContacts;

  /**
   * An ImageButton, while the other action views are ImageViews.
   */
  @NonNull
  public final ImageButton newContactButton;

  @NonNull
  public final LinearLayout searchBar;

  @NonNull
  public final ImageView selectAllContacts;

  @NonNull
  public final ImageView syncContacts;

  @Bindable
  protected ThemeColors mColorScheme;

  /**
   * Views are positional. contactsSearchImage, deleteContacts, selectAllContacts and
   * syncContacts are all ImageView, so swapping two compiles and binds the wrong view.
   */
  protected PhotoGridBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      LinearLayout contactsActions, GridView contactsList,
      TextView contactsListHeader, ImageView contactsSearchImage, EditText contactsSearchInput, ImageView deleteContacts, ImageButton newContactButton,
      LinearLayout searchBar, ImageView selectAllContacts, ImageView syncContacts) {
    // localFieldCount goes straight to ViewDataBinding and sets how many observable fields it can
    // track.
    super(bindingComponent, root, localFieldCount);
    this.contactsActions = contactsActions;
    this.contactsList = contactsList;
    this.contactsListHeader = contactsListHeader;
    this.contactsSearchImage = contactsSearchImage;
    this.contactsSearchInput = contactsSearchInput;
    this.deleteContacts = deleteContacts;
    this.newContactButton = newContactButton;
    this.searchBar = searchBar;
    this.selectAllContacts = selectAllContacts;
    this.syncContacts = syncContacts;
  }

  public abstract void setColorScheme(@Nullable ThemeColors colorScheme);
}
