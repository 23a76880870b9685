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
 * Views of the photo grid and its colour scheme. Here the root layout is a public field passed
 * into the constructor, like the other views.
 */
public abstract class PhotoGridBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final GridView gridView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final EditText editText;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageButton removeButton;

  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final ImageView thumbnailOne;

  @NonNull
  public final ImageView thumbnailTwo;

  /**
   * May be null; setColorScheme is the declared way to change it.
   */
  @Bindable
  protected ThemeColors mColorScheme;

  /**
   * Views are positional. firstImage, secondImage, thumbnailOne and thumbnailTwo are all
   * ImageView, so swapping two compiles and binds the wrong view.
   */
  protected PhotoGridBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      LinearLayout rootLayout, GridView gridView,
      TextView titleText, ImageView firstImage, EditText editText, ImageView secondImage, ImageButton removeButton,
      LinearLayout actionsContainer, ImageView thumbnailOne, ImageView thumbnailTwo) {
    super(bindingComponent, root, localFieldCount);
    this.rootLayout = rootLayout;
    this.gridView = gridView;
    this.titleText = titleText;
    this.firstImage = firstImage;
    this.editText = editText;
    this.secondImage = secondImage;
    this.removeButton = removeButton;
    this.actionsContainer = actionsContainer;
    this.thumbnailOne = thumbnailOne;
    this.thumbnailTwo = thumbnailTwo;
  }

  /**
   * Abstract, so the concrete subclass decides which views the scheme colours.
   */
  public abstract void setColorScheme(@Nullable ThemeColors colorScheme);
}
