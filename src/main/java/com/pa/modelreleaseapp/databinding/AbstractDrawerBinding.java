/*
 * Data-binding base class for the drawer layout, holding the DrawerLayout, its NavigationView and
 * a bindable ThemeColors model that DrawerBindingImpl applies.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.pa.modelreleaseapp.ThemeColors;

public abstract class AbstractDrawerBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final NavigationView navigationView;

  @Bindable
  protected ThemeColors mModel;

  /**
   * Receives the two views located by DrawerBindingImpl and keeps them for the binding's lifetime.
   */
  protected AbstractDrawerBinding(DataBindingComponent bindingComponent,
      View root, int localFieldCount, DrawerLayout drawer, NavigationView navigationView) {
    super(bindingComponent, root, localFieldCount);
    this.drawer = drawer;
    this.navigationView = navigationView;
  }

  public abstract void setModel(@Nullable ThemeColors model);
}
