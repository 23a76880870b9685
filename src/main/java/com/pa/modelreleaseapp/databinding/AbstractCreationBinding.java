/*
 * Data-binding base class for the creation screen layout: it keeps final references to sixteen of
 * its views and a bindable ThemeColors model. CreationBindingImpl fills these references from the
 * inflated layout through this constructor and implements setModel, which schedules a rebind that
 * colours some of these views from the model.
 */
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

public abstract class AbstractCreationBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final AdView adView;

  @NonNull
  public final CardView createRelease;

  @NonNull
  public final ImageView createReleaseIcon;

  @NonNull
  public final TextView createReleaseText;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final SlidingTabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final ImageView exit;

  @NonNull
  public final CardView loadDraft;

  @NonNull
  public final ImageView loadDraftIcon;

  @NonNull
  public final TextView loadDraftText;

  @NonNull
  public final CardView saveDraft;

  @NonNull
  public final ImageView saveDraftIcon;

  @NonNull
  public final TextView saveDraftText;

  /**
   * Theme the bindings read colours from; it is written only by the subclass's setModel and may be
   * null.
   */
  @Bindable
  protected ThemeColors mModel;

  /**
   * Stores each view passed in; the fields are final, so the layout structure cannot change after
   * construction.
   */
  protected AbstractCreationBinding(DataBindingComponent bindingComponent,
      View root, int localFieldCount, LinearLayout contentContainer, AdView adView,
      CardView createRelease, ImageView createReleaseIcon, TextView createReleaseText, LinearLayout bottomContainer,
      AppBarLayout appBar, SlidingTabLayout tabLayout, ViewPager viewPager, ImageView exit,
      CardView loadDraft, ImageView loadDraftIcon, TextView loadDraftText, CardView saveDraft,
      ImageView saveDraftIcon, TextView saveDraftText) {
    super(bindingComponent, root, localFieldCount);
    this.contentContainer = contentContainer;
    this.adView = adView;
    this.createRelease = createRelease;
    this.createReleaseIcon = createReleaseIcon;
    this.createReleaseText = createReleaseText;
    this.bottomContainer = bottomContainer;
    this.appBar = appBar;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
    this.exit = exit;
    this.loadDraft = loadDraft;
    this.loadDraftIcon = loadDraftIcon;
    this.loadDraftText = loadDraftText;
    this.saveDraft = saveDraft;
    this.saveDraftIcon = saveDraftIcon;
    this.saveDraftText = saveDraftText;
  }

  /**
   * Implementations store the model and request a rebind rather than applying colours at once.
   */
  public abstract void setModel(@Nullable ThemeColors model);
}
