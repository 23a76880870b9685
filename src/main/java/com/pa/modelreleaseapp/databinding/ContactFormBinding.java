/*
 * Exposes each view of the contact form layout as a public final field and carries the bindable
 * colour scheme. ContactFormBindingImpl locates the views, passes them up through the protected
 * constructor and implements setColorScheme to store the scheme and schedule a repaint. Callers
 * read the fields directly to attach listeners and read or fill in the form. The class keeps no
 * state beyond these fields and the scheme.
 */
package com.pa.modelreleaseapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pa.modelreleaseapp.ThemeColors;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

/**
 * Contains no binding logic of its own; ContactFormBindingImpl supplies the lookup from layout to
 * fields and the rebinding.
 */
public abstract class ContactFormBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton callContact;

  @NonNull
  public final LinearLayout contactActionsContainer;

  @NonNull
  public final TextView contactAddressHint;

  @NonNull
  public final Spinner contactBirthdayDay;

  @NonNull
  public final Spinner contactBirthdayMonth;

  @NonNull
  public final Spinner contactBirthdayYear;

  @NonNull
  public final TextInputEditText contactCity;

  @NonNull
  public final TextInputEditText contactCountry;

  @NonNull
  public final TextInputEditText contactEmail;

  @NonNull
  public final Spinner contactEthnicitySpinner;

  @NonNull
  public final LinearLayout contactGender;

  @NonNull
  public final RadioButton contactGenderFemale;

  @NonNull
  public final RadioButton contactGenderMale;

  @NonNull
  public final RadioButton contactGenderOther;

  /**
   * A plain EditText, unlike the TextInputEditText address and contact fields, so callers must not
   * assume one type for every text input.
   */
  @NonNull
  public final EditText contactGenderOtherText;

  @NonNull
  public final RadioButton contactGenderUndefined;

  @NonNull
  public final TextInputEditText contactName;

  @NonNull
  public final TextInputEditText contactPhone;

  @NonNull
  public final ImageView contactPhoto;

  @NonNull
  public final TextInputEditText contactPostalCode;

  @NonNull
  public final TextInputEditText contactState;

  @NonNull
  public final TextInputEditText contactStreetAddress;

  @NonNull
  public final ImageButton deleteContact;

  @NonNull
  public final ImageButton doneContactButton;

  @NonNull
  public final ImageButton emailContact;

  @NonNull
  public final Spinner modelCountrySpinner;

  /**
   * Typed as the app's own ViewPagerScrollView, so the layout must declare that class for the
   * subclass's cast to succeed.
   */
  @NonNull
  public final ViewPagerScrollView profileScrollView;

  @NonNull
  public final ImageButton syncContact;

  @Bindable
  protected ThemeColors mColorScheme;

  /**
   * Arguments are positional and each is stored unchanged in the same-named field; eight are
   * TextInputEditText, five Spinner, five ImageButton and four RadioButton, so a swapped pair of
   * one type still compiles and binds the wrong view.
   */
  protected ContactFormBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ImageButton callContact, LinearLayout contactActionsContainer,
      TextView contactAddressHint, Spinner contactBirthdayDay, Spinner contactBirthdayMonth,
      Spinner contactBirthdayYear, TextInputEditText contactCity,
      TextInputEditText contactCountry, TextInputEditText contactEmail,
      Spinner contactEthnicitySpinner, LinearLayout contactGender,
      RadioButton contactGenderFemale, RadioButton contactGenderMale,
      RadioButton contactGenderOther, EditText contactGenderOtherText,
      RadioButton contactGenderUndefined, TextInputEditText contactName,
      TextInputEditText contactPhone, ImageView contactPhoto,
      TextInputEditText contactPostalCode, TextInputEditText contactState,
      TextInputEditText contactStreetAddress, ImageButton deleteContact,
      ImageButton doneContactButton, ImageButton emailContact, Spinner modelCountrySpinner,
      ViewPagerScrollView profileScrollView, ImageButton syncContact) {
    // ViewDataBinding sizes its observable-field tracking from localFieldCount; the shown subclass
    // passes 0.
    super(bindingComponent, root, localFieldCount);
    this.callContact = callContact;
    this.contactActionsContainer = contactActionsContainer;
    this.contactAddressHint = contactAddressHint;
    this.contactBirthdayDay = contactBirthdayDay;
    this.contactBirthdayMonth = contactBirthdayMonth;
    this.contactBirthdayYear = contactBirthdayYear;
    this.contactCity = contactCity;
    this.contactCountry = contactCountry;
    this.contactEmail = contactEmail;
    this.contactEthnicitySpinner = contactEthnicitySpinner;
    this.contactGender = contactGender;
    this.contactGenderFemale = contactGenderFemale;
    this.contactGenderMale = contactGenderMale;
    this.contactGenderOther = contactGenderOther;
    this.contactGenderOtherText = contactGenderOtherText;
    this.contactGenderUndefined = contactGenderUndefined;
    this.contactName = contactName;
    this.contactPhone = contactPhone;
    this.contactPhoto = contactPhoto;
    this.contactPostalCode = contactPostalCode;
    this.contactState = contactState;
    this.contactStreetAddress = contactStreetAddress;
    this.deleteContact = deleteContact;
    this.doneContactButton = doneContactButton;
    this.emailContact = emailContact;
    this.modelCountrySpinner = modelCountrySpinner;
    this.profileScrollView = profileScrollView;
    this.syncContact = syncContact;
  }

  /**
   * The shown implementation does not repaint at once: it stores the scheme, marks it dirty and
   * requests a rebind, and it accepts null.
   */
  public abstract void setColorScheme(@Nullable ThemeColors colorScheme);
}
