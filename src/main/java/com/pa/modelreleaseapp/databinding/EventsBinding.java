/*
 * Exposes the events screen's views as public final fields, typed as the layout declares them,
 * together with the bindable colour scheme. EventsBindingImpl locates the views, passes them to
 * the protected constructor and applies the scheme's colour to some of them on each rebind, while
 * callers use the fields to reach the views.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pa.modelreleaseapp.ThemeColors;

public abstract class EventsBinding extends ViewDataBinding {
  @NonNull
  public final AdView adView;

  /**
   * Typed as plain View, as is calendarMonthClone, so callers must cast to use anything beyond
   * View.
   */
  @NonNull
  public final View calendarMonth;

  @NonNull
  public final View calendarMonthClone;

  @NonNull
  public final TextView calendarMonthDescription;

  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final AppBarLayout headerBarContainer;

  @NonNull
  public final ListView eventsList;

  @NonNull
  public final ImageView exitButton;

  @NonNull
  public final ImageView newEventButton;

  @NonNull
  public final ImageView reportsButton;

  @NonNull
  public final ImageView syncCalendarButton;

  /**
   * Null is allowed; EventsBindingImpl then paints with colour 0.
   */
  @Bindable
  protected ThemeColors mColorScheme;

  /**
   * Parameter order differs from field order, with headerBarContainer before eventsList, and the
   * four ImageView buttons share a type, so arguments must match positions exactly.
   */
  protected EventsBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      AdView adView, View calendarMonth, View calendarMonthClone,
      TextView calendarMonthDescription, ConstraintLayout constraintRoot,
      AppBarLayout headerBarContainer, ListView eventsList, ImageView exitButton,
      ImageView newEventButton, ImageView reportsButton, ImageView syncCalendarButton) {
    super(bindingComponent, root, localFieldCount);
    this.adView = adView;
    this.calendarMonth = calendarMonth;
    this.calendarMonthClone = calendarMonthClone;
    this.calendarMonthDescription = calendarMonthDescription;
    this.constraintRoot = constraintRoot;
    this.headerBarContainer = headerBarContainer;
    this.eventsList = eventsList;
    this.exitButton = exitButton;
    this.newEventButton = newEventButton;
    this.reportsButton = reportsButton;
    this.syncCalendarButton = syncCalendarButton;
  }

  /**
   * The shown implementation marks the scheme dirty and requests a rebind instead of repainting at
   * once.
   */
  public abstract void setColorScheme(@Nullable ThemeColors colorScheme);
}
