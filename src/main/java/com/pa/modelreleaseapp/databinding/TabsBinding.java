/*
 * Exposes the tabbed screen's views, an ad banner, app bar, drawer button, SlidingTabLayout and
 * ViewPager, as public final fields, with a bindable colour scheme. No setColorScheme is declared
 * here, so code holding a TabsBinding sets the scheme through setVariable with id 1 or through
 * TabsBindingImpl.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.pa.modelreleaseapp.ThemeColors;
import com.pa.modelreleaseapp.widgets.SlidingTabLayout;

public abstract class TabsBinding extends ViewDataBinding {
  @NonNull
  public final AdView adView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageButton navigationDrawerButton;

  @NonNull
  public final SlidingTabLayout slidingTabs;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Written by TabsBindingImpl.setColorScheme; null is allowed.
   */
  @Bindable
  protected ThemeColors mColorScheme;

  /**
   * Arguments are positional, and each lands unchanged in the same-named field.
   */
  protected TabsBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      AdView adView, AppBarLayout appBarLayout, ImageButton navigationDrawerButton,
      SlidingTabLayout slidingTabs, ViewPager viewPager) {
    super(bindingComponent, root, localFieldCount);
    this.adView = adView;
    this.appBarLayout = appBarLayout;
    this.navigationDrawerButton = navigationDrawerButton;
    this.slidingTabs = slidingTabs;
    this.viewPager = viewPager;
  }
}
