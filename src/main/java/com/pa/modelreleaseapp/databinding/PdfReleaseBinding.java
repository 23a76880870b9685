/*
 * Exposes the PDF release viewer's views, the PDFView, the action bar and its image buttons, and
 * an ad view, as public final fields plus a bindable colour scheme that PdfReleaseBindingImpl
 * applies on rebind.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.ads.AdView;
import com.pa.modelreleaseapp.ThemeColors;

public abstract class PdfReleaseBinding extends ViewDataBinding {
  @NonNull
  public final AdView adView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final ImageView exitButton;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ImageView printButton;

  @NonNull
  public final ImageView shareButton;

  /**
   * Declared last among the views but passed fifth in the constructor, between exitButton and
   * pdfView.
   */
  @NonNull
  public final AppBarLayout pdfActionsContainer;

  /**
   * Null is allowed; PdfReleaseBindingImpl then uses colour 0 for both backgrounds it sets.
   */
  @Bindable
  protected ThemeColors mColorScheme;

  /**
   * Five ImageView parameters share a type, so a swapped pair still compiles and binds the wrong
   * button.
   */
  protected PdfReleaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      AdView adView, ImageView deleteButton, ImageView editButton, ImageView exitButton,
      AppBarLayout pdfActionsContainer, PDFView pdfView, ImageView printButton,
      ImageView shareButton) {
    super(bindingComponent, root, localFieldCount);
    this.adView = adView;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.exitButton = exitButton;
    this.pdfActionsContainer = pdfActionsContainer;
    this.pdfView = pdfView;
    this.printButton = printButton;
    this.shareButton = shareButton;
  }

  public abstract void setColorScheme(@Nullable ThemeColors colorScheme);
}
