package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pa.modelreleaseapp.ThemeColors;
import com.pa.modelreleaseapp.widgets.SlidingTabLayout;

/**
 * Binding base for the creation screen. The constructor parameter order must match the order in
 * which the subclass passes slots from its bindings array.
 */
public abstract class AbstractCreationBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final AdView adView;

  @NonNull
  public final CardView cardTop;

  @NonNull
  public final ImageView iconTop;

  @NonNull
  public final TextView labelTop;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final SlidingTabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final ImageView iconMiddle;

  @NonNull
  public final CardView cardMiddle;

  @NonNull
  public final ImageView iconBottom;

  @NonNull
  public final TextView labelBottom;

  @NonNull
  public final CardView cardBottom;

  @NonNull
  public final ImageView iconThird;

  @NonNull
  public final TextView labelThird;

  /**
   * ThemeColors model applied by the subclass. Only primaryColor is read from it.
   */
  @Bindable
  protected ThemeColors mModel;

  protected AbstractCreationBinding(DataBindingComponent bindingComponent,
      View root, int localFieldCount, LinearLayout contentContainer, AdView adView,
      CardView cardTop, ImageView iconTop, TextView labelTop, LinearLayout bottomContainer,
      AppBarLayout appBar, SlidingTabLayout tabLayout, ViewPager viewPager, ImageView iconMiddle,
      CardView cardMiddle, ImageView iconBottom, TextView labelBottom, CardView cardBottom,
      ImageView iconThird, TextView labelThird) {
    super(bindingComponent, root, localFieldCount);
    this.contentContainer = contentContainer;
    this.adView = adView;
    this.cardTop = cardTop;
    this.iconTop = iconTop;
    this.labelTop = labelTop;
    this.bottomContainer = bottomContainer;
    this.appBar = appBar;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
    this.iconMiddle = iconMiddle;
    this.cardMiddle = cardMiddle;
    this.iconBottom = iconBottom;
    this.labelBottom = labelBottom;
    this.cardBottom = cardBottom;
    this.iconThird = iconThird;
    this.labelThird = labelThird;
  }

  /**
   * Implemented in the subclass, which stores the model and requests a rebind.
   */
  public abstract void setModel(@Nullable ThemeColors model);
}
