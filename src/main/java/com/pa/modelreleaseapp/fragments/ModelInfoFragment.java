/*
 * Runs a release form for one person (a model, a minor or a property owner) and can fill it from a
 * saved contact or save it as one. onCreateView binds every widget, wires the listeners and fills
 * the spinners, and the three label methods then switch which sections and hints show. Results
 * from other screens come back through onActivityResult by request code: 2 for a drawn signature,
 * 9 for a picked contact and 13 for a camera photo. The pictureView, pictureFile and contactId
 * fields carry state from the call that starts another screen to the result that comes back.
 * saveInfo writes the fields through ReleaseDatabaseHelper as spinner positions and gender codes,
 * and the contact import reads them back the same way.
 */
package com.pa.modelreleaseapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pa.modelreleaseapp.DrawingActivity;
import com.pa.modelreleaseapp.HelperActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.GenericFileProvider;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Holds a reference to every form widget, so the label methods, import, clear, save and the public
 * getters all act on the same on-screen views. These fields stay null until onCreateView has run.
 */
public class ModelInfoFragment extends Fragment
{
    /**
     * The inflated layout. The label methods look up the property and minor containers through it
     * each time instead of keeping them in fields.
     */
    private View rootView;
    private SharedPreferences preferences;
    private ImageButton importButton;

    private Spinner countrySpinner;
    private TextInputEditText firstNameEdit;
    private TextInputEditText lastNameEdit;
    private TextInputEditText guardianNameEdit;
    private TextInputEditText phoneEdit;
    private TextInputEditText emailEdit;
    private TextInputEditText streetEdit;
    private TextInputEditText cityEdit;
    private TextInputEditText stateEdit;
    private TextInputEditText countryEdit;
    private TextInputEditText postalCodeEdit;
    private TextInputEditText propertyInfoEdit;

    private RadioButton genderUndefinedButton;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private RadioButton otherButton;

    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout phoneLayout;

    private Spinner birthYearSpinner;
    private Spinner birthMonthSpinner;
    private Spinner birthDaySpinner;
    private Spinner ethnicitySpinner;
    private EditText genderOtherEdit;
    private ImageView signatureView;
    private ImageView guardianSignatureView;
    private TextView nameHint;
    private TextView addressHint;
    private TextView signatureHint;
    private TextView birthdayHint;

    /**
     * pictureFile is the JPEG the camera app writes into, and pictureUri is the provider URI
     * handed to that app. Both are set in launchCameraIntent, but only pictureFile is kept across
     * recreation, because the result handler reads only the file.
     */
    private Uri pictureUri;
    private File pictureFile;

    /**
     * Row id of the imported contact, where -1 means none. It decides whether the import button
     * shows a menu or opens the picker at once, and saveInfo passes it along with the saved
     * contact.
     */
    private int contactId = -1;

    /**
     * Shared by both signature images. It records the tapped image in pictureView before offering
     * a camera photo (request 13) or a drawing (request 2), so either result lands on the image
     * that was tapped. The two arrays are built in the same order, one action per label.
     */
    View.OnClickListener signatureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pictureView = (ImageView) view;
            CharSequence[] choices = {getResources().getString(R.string.take_picture),
                    getResources().getString(R.string.virtual_sign)};

            AppUtils.ItemAction[] actions = new AppUtils.ItemAction[] {
                    new AppUtils.ItemAction() {
                        @Override
                        public void perform() {
                            launchCameraIntent(13);
                        }
                    },
                    new AppUtils.ItemAction() {
                        @Override
                        public void perform() {
                            Intent intent = new Intent(getActivity(), DrawingActivity.class);
                            startActivityForResult(intent, 2);
                        }
                    }};
            AppUtils.showItemsDialog(getActivity(), choices, actions);
        }
    };

    private LinearLayout ethnicityLayout;
    private LinearLayout genderLayout;

    /**
     * Unchecks all four buttons and then checks the tapped one, so exactly one stays checked.
     * Choosing "other" shows and focuses the free-text field. Any other choice empties and hides
     * it, so stale text is not kept or saved.
     */
    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            genderUndefinedButton.setChecked(false);
            maleButton.setChecked(false);
            femaleButton.setChecked(false);
            otherButton.setChecked(false);
            ((RadioButton) view).setChecked(true);
            if (otherButton.isChecked())
            {
                genderOtherEdit.setVisibility(View.VISIBLE);
                genderOtherEdit.requestFocus();
            } else
            {
                genderOtherEdit.setText("");
                genderOtherEdit.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_model_or_property_info, container, false);
        ViewPagerScrollView scrollView = (ViewPagerScrollView) rootView.findViewById(R.id.modelOrPropertyInfo_scrollView);
        scrollView.setBackgroundColor(SplashActivity.themeColors.backgroundColor);
        // Links the scroll view to the activity's creation_view_pager, so the hosting activity's
        // layout is expected to contain that pager.
        scrollView.setParentPager((ViewPager) getActivity().findViewById(R.id.creation_view_pager));
        // Preferences are loaded here, before setupCountrySpinner runs, because it and clearForm
        // both read the default country position from them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        birthYearSpinner = (Spinner) rootView.findViewById(R.id.model_birthday_year);
        birthMonthSpinner = (Spinner) rootView.findViewById(R.id.model_birthday_month);
        birthDaySpinner = (Spinner) rootView.findViewById(R.id.model_birthday_day);
        ethnicitySpinner = (Spinner) rootView.findViewById(R.id.model_ethnicity_spinner);

        firstNameEdit = (TextInputEditText) rootView.findViewById(R.id.model_first_name);
        lastNameEdit = (TextInputEditText) rootView.findViewById(R.id.model_last_name);
        firstNameLayout = (TextInputLayout) rootView.findViewById(R.id.model_first_name_layout);
        lastNameLayout = (TextInputLayout) rootView.findViewById(R.id.model_last_name_layout);

        addressHint = (TextView) rootView.findViewById(R.id.model_address_hint);
        streetEdit = (TextInputEditText) rootView.findViewById(R.id.model_street_address);
        cityEdit = (TextInputEditText) rootView.findViewById(R.id.model_city);
        stateEdit = (TextInputEditText) rootView.findViewById(R.id.model_state);
        countryEdit = (TextInputEditText) rootView.findViewById(R.id.model_country);
        countrySpinner = (Spinner) rootView.findViewById(R.id.model_country_spinner);
        postalCodeEdit = (TextInputEditText) rootView.findViewById(R.id.model_postal_code);
        phoneEdit = (TextInputEditText) rootView.findViewById(R.id.model_phone);
        phoneLayout = (TextInputLayout) rootView.findViewById(R.id.model_phone_layout);
        emailEdit = (TextInputEditText) rootView.findViewById(R.id.model_email);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.model_email_layout);

        genderUndefinedButton = (RadioButton) rootView.findViewById(R.id.model_gender_undefined);
        maleButton = (RadioButton) rootView.findViewById(R.id.model_gender_male);
        femaleButton = (RadioButton) rootView.findViewById(R.id.model_gender_female);
        otherButton = (RadioButton) rootView.findViewById(R.id.model_gender_other);
        genderOtherEdit = (EditText) rootView.findViewById(R.id.model_gender_other_text);

        signatureView = (ImageView) rootView.findViewById(R.id.models_signature);
        signatureHint = (TextView) rootView.findViewById(R.id.model_signature_hint);

        birthdayHint = (TextView) rootView.findViewById(R.id.birthday_hint);
        nameHint = (TextView) rootView.findViewById(R.id.model_name_hint);
        ethnicityLayout = (LinearLayout) rootView.findViewById(R.id.ethnicity_layout);
        genderLayout = (LinearLayout) rootView.findViewById(R.id.model_gender);

        guardianNameEdit = (TextInputEditText) rootView.findViewById(R.id.guardian_model_name);
        guardianSignatureView = (ImageView) rootView.findViewById(R.id.guardian_signature);
        propertyInfoEdit = (TextInputEditText) rootView.findViewById(R.id.property_info);

        // Both signature images share one listener; pictureView tells the result handlers which
        // image was tapped.
        signatureView.setOnClickListener(signatureClickListener);
        guardianSignatureView.setOnClickListener(signatureClickListener);
        genderUndefinedButton.setOnClickListener(genderClickListener);
        maleButton.setOnClickListener(genderClickListener);
        femaleButton.setOnClickListener(genderClickListener);
        otherButton.setOnClickListener(genderClickListener);

        // The form starts in the adult-model layout. The spinner setup runs only after the widgets
        // are bound, because each setup method writes straight into its spinner field.
        setModelLabels();
        setupBirthdaySpinners();
        setupEthnicitySpinner();
        setupCountrySpinner();

        importButton = (ImageButton) rootView.findViewById(R.id.import_model_info);
        importButton.setColorFilter(SplashActivity.themeColors.accentColor);
        importButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A contactId above -1 means a contact is already loaded, so the user chooses
                // between importing another and clearing the form. Otherwise the picker opens at
                // once.
                if (contactId > -1)
                {
                    CharSequence[] choices = {getString(R.string.import_another_contact),
                            getString(R.string.clear_current_info)};
                    AppUtils.ItemAction[] actions = new AppUtils.ItemAction[]{
                            new AppUtils.ItemAction() {
                                @Override
                                public void perform() {
                                    openContactPicker();
                                }
                            },
                            new AppUtils.ItemAction() {
                                @Override
                                public void perform() {
                                    clearForm();
                                }
                            }};
                    AppUtils.showItemsDialog(getActivity(), choices, actions);
                } else {
                    openContactPicker();
                }
            }
        });

        return rootView;
    }

    /**
     * Returns the form to its blank state. It resets contactId to -1 and restores the import
     * button's default icon with the accent tint. It empties the contact and address fields and
     * puts every spinner back to its first position, except country, which goes back to the saved
     * default.
     */
    private void clearForm()
    {
        contactId = -1;
        importButton.setImageBitmap(AppUtils.cropCircle(AppUtils.scaleBitmap(
                BitmapFactory.decodeResource(getActivity().getResources(),
                        R.drawable.load_contact),
                getResources().getDimension(R.dimen.list_item_image_dim), true)));
        importButton.setColorFilter(SplashActivity.themeColors.accentColor);
        firstNameEdit.setText("");
        lastNameEdit.setText("");
        phoneEdit.setText("");
        emailEdit.setText("");
        streetEdit.setText("");
        cityEdit.setText("");
        stateEdit.setText("");
        countryEdit.setText("");
        int defaultCountry = preferences.getInt(
                getResources().getString(R.string.NAL_pref_model_country), 0);
        countrySpinner.setSelection(defaultCountry);
        postalCodeEdit.setText("");
        birthYearSpinner.setSelection(0);
        birthMonthSpinner.setSelection(0);
        birthDaySpinner.setSelection(0);
        ethnicitySpinner.setSelection(0);
        // setGender(0) clicks the undefined button, and that button's listener also empties and
        // hides the other-gender text, so this method does not reset that field itself.
        setGender(0);
    }

    /**
     * Starts HelperActivity with the extra "code" set to 9 and request code 9. The matching branch
     * in onActivityResult expects the chosen row id in the contactID extra.
     */
    private void openContactPicker()
    {
        Intent intent = new Intent(getActivity(), HelperActivity.class);
        intent.putExtra("code", 9);
        startActivityForResult(intent, 9);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The camera may outlive this screen, so the file it writes to comes back with it.
        if (savedInstanceState != null) pictureFile = (File) savedInstanceState.getSerializable("pictureFile");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back. It may be null when no photo has
        // been started yet.
        outState.putSerializable("pictureFile", pictureFile);
    }

    /**
     * Each branch checks both the request code and RESULT_OK, so a cancelled drawing, pick or
     * photo leaves the form as it was.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The drawing comes back as bytes in drawing_bytes and is shown on the tapped signature
        // image. Any failure is printed and the previous image stays.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            try {
                byte[] bytes = data.getByteArrayExtra("drawing_bytes");
                pictureView.setImageBitmap(AppUtils.bytesToBitmap(bytes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(getActivity());
            // The cursor columns below are read by position, so they must follow the column order
            // that getContact returns.
            Cursor cursor = dbHelper.getContact(data.getExtras().getInt("contactID"));
            // An empty cursor leaves the form unchanged, but the cursor and the helper are still
            // closed after this if.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 0 becomes contactId, so the next tap on the import button offers the
                // replace-or-clear menu.
                contactId = cursor.getInt(0);
                // column 2 holds the contact picture
                if (cursor.getBlob(2) != null) {
                    // The tint is removed so the contact photo shows in its own colours. Without a
                    // photo, the default profile icon is scaled to the list image size and tinted
                    // with the accent colour instead.
                    importButton.setColorFilter(null);
                    byte[] imageBytes = cursor.getBlob(2);
                    Bitmap rotatedBitmap = AppUtils.bytesToBitmap(imageBytes);
                    importButton.setImageBitmap(AppUtils.cropCircle(rotatedBitmap));
                } else {
                    importButton.setImageBitmap(AppUtils.cropCircle(AppUtils.scaleBitmap(
                            BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.profile),
                            getResources().getDimension(R.dimen.list_item_image_dim), true)));
                    importButton.setColorFilter(SplashActivity.themeColors.accentColor);
                }
                String name = cursor.getString(3);
                if (!name.isEmpty())
                {
                    // The first word is the first name and the rest the last name, so "Ann Marie
                    // Lee" fills "Ann" and "Marie Lee". A name saved as "Ann " splits to just
                    // ["Ann"] because split drops trailing empty strings, which leaves the last
                    // name empty.
                    final String[] split = name.split(Pattern.quote(" "));
                    firstNameEdit.setText(split[0]);
                    if (split.length > 1)
                        lastNameEdit.setText(name.substring(split[0].length() + 1));
                    else
                        lastNameEdit.setText("");
                }
                else
                {
                    // An empty name is copied into both fields, which leaves both empty.
                    firstNameEdit.setText(name);
                    lastNameEdit.setText(name);
                }
                // Column 9 is read both as text for the country field and as a number for the
                // country spinner position, which is the value saveInfo stores.
                phoneEdit.setText(cursor.getString(4));
                emailEdit.setText(cursor.getString(5));
                streetEdit.setText(cursor.getString(6));
                cityEdit.setText(cursor.getString(7));
                stateEdit.setText(cursor.getString(8));
                countryEdit.setText(cursor.getString(9));
                countrySpinner.setSelection(cursor.getInt(9));
                postalCodeEdit.setText(cursor.getString(10));
                // The birthday and ethnicity columns hold spinner positions as saveInfo wrote
                // them, so a stored 0 brings back the "-" placeholder for each birthday part.
                birthYearSpinner.setSelection(cursor.getInt(11));
                birthMonthSpinner.setSelection(cursor.getInt(12));
                birthDaySpinner.setSelection(cursor.getInt(13));
                // setGender must run before the other-gender text is set. For any code but 3, its
                // click handler clears that field, which would wipe the text from column 16 if the
                // order were reversed.
                setGender(cursor.getInt(14));
                genderOtherEdit.setText(cursor.getString(16));
                ethnicitySpinner.setSelection(cursor.getInt(17));
            }
            cursor.close();
            dbHelper.close();
        }
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            Bitmap compressed;
            try {
                // requireNonNull turns a failed decode into an exception, so a missing or
                // unreadable file is logged by the catch instead of putting null on the image.
                compressed = AppUtils.roundCorners(Objects.requireNonNull(AppUtils.decodeSampledFile(pictureFile, 300)));
                pictureView.setImageBitmap(compressed);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("PictureError", String.valueOf(e.getMessage()));
            } finally {
                // The temporary photo is deleted whether decoding worked or not. The form keeps
                // only the rounded bitmap shown in pictureView.
                if (pictureFile != null && pictureFile.exists())
                    pictureFile.delete();
            }
        }
    }

    /**
     * Adult-model layout. It hides the property and minor sections, sets the model wording for
     * name, signature, address, phone and email, and shows last name, ethnicity and gender again
     * after setOwnerLabels has hidden them.
     */
    void setModelLabels()
    {
        rootView.findViewById(R.id.property_info_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.minor_model_info_container).setVisibility(View.GONE);
        nameHint.setText(getResources().getString(R.string.model_name_hint));
        signatureView.setContentDescription(getResources().getString(R.string.model_signature_hint));
        signatureHint.setText(getResources().getString(R.string.model_signature_hint));
        firstNameLayout.setHint(getResources().getString(R.string.first_name_hint));
        lastNameLayout.setHint(getResources().getString(R.string.last_name_hint));
        addressHint.setText(getResources().getString(R.string.model_address_hint));
        phoneLayout.setHint(getResources().getString(R.string.model_phone_hint));
        emailLayout.setHint(getResources().getString(R.string.model_email_hint));
        lastNameLayout.setVisibility(View.VISIBLE);
        lastNameLayout.setVisibility(View.VISIBLE);
        ethnicityLayout.setVisibility(View.VISIBLE);
        genderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts from the model layout, then shows the minor section and swaps in the minor wording
     * for the name and signature hints.
     */
    void setMinorLabels()
    {
        setModelLabels();
        rootView.findViewById(R.id.minor_model_info_container).setVisibility(View.VISIBLE);
        nameHint.setText(getResources().getString(R.string.minor_name_hint));
        signatureView.setContentDescription(getResources().getString(R.string.minor_signature_hint));
        signatureHint.setText(getResources().getString(R.string.minor_signature_hint));
        firstNameLayout.setHint(getResources().getString(R.string.first_name_hint));
        lastNameLayout.setHint(getResources().getString(R.string.last_name_hint));
        lastNameLayout.setVisibility(View.VISIBLE);
        ethnicityLayout.setVisibility(View.VISIBLE);
        genderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Owner layout. It shows the property section and hides the minor section, last name,
     * ethnicity and gender, so the first-name field holds the whole owner name under the owner
     * hint. The birthday hint also switches to the owner wording.
     */
    void setOwnerLabels()
    {
        rootView.findViewById(R.id.minor_model_info_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.property_info_container).setVisibility(View.VISIBLE);
        nameHint.setText(getResources().getString(R.string.owner_name_hint));
        firstNameLayout.setHint(getResources().getString(R.string.owner_name_hint));
        lastNameLayout.setVisibility(View.GONE);
        signatureView.setContentDescription(getResources().getString(R.string.owner_signature_hint));
        signatureHint.setText(getResources().getString(R.string.owner_signature_hint));
        addressHint.setText(getResources().getString(R.string.owner_address_hint));
        phoneLayout.setHint(getResources().getString(R.string.owner_phone_hint));
        emailLayout.setHint(getResources().getString(R.string.owner_email_hint));
        birthdayHint.setText(R.string.owner_dob);
        ethnicityLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
    }

    /**
     * The year list is "-" followed by AppUtils.quality years, newest first. With a current year
     * of Y and a count of 3, the loop runs i = 3, 2, 1 and adds Y, Y-1 and Y-2. A saved year
     * position of 1 therefore means the current year at the time the list is built.
     */
    void setupBirthdaySpinners()
    {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> yearsList = new ArrayList<>();
        yearsList.add("-");
        for(int i = AppUtils.quality; i > 0; i--)
            yearsList.add(String.valueOf(currentYear-AppUtils.quality + i));
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, yearsList);
        yearAdapter.setDropDownViewResource(R.layout.simple_list_item);
        birthYearSpinner.setAdapter(yearAdapter);
        birthYearSpinner.setSelection(0);

        List<String> monthList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.months)));
        // "-" is inserted at position 0, so position k is the k-th entry of the months array and 0
        // means no month chosen.
        monthList.add(0, "-");
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, monthList);
        monthAdapter.setDropDownViewResource(R.layout.simple_list_item);
        birthMonthSpinner.setAdapter(monthAdapter);

        List<String> dayList = new ArrayList<>();
        dayList.add("-");
        // Days run 1 to 31 for every month, so a day's position equals its number. Nothing here
        // ties the day range to the chosen month.
        for(int i = 1; i < 32; i++)
            dayList.add(String.valueOf(i));
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, dayList);
        dayAdapter.setDropDownViewResource(R.layout.simple_list_item);
        birthDaySpinner.setAdapter(dayAdapter);
    }

    /**
     * Unlike the birthday spinners, this list has no "-" entry, so position 0 is the first
     * ethnicity in the array, and that is what clearForm selects.
     */
    void setupEthnicitySpinner()
    {
        List<String> ethnicityList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.ethnicity)));
        ArrayAdapter<String> ethnicityAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, ethnicityList);
        ethnicityAdapter.setDropDownViewResource(R.layout.simple_list_item);
        ethnicitySpinner.setAdapter(ethnicityAdapter);
    }

    void setupCountrySpinner()
    {
        List<String> countryList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.countries)));
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, countryList);
        countryAdapter.setDropDownViewResource(R.layout.simple_list_item);
        countrySpinner.setAdapter(countryAdapter);
        // The default country is a spinner position stored in preferences under the
        // NAL_pref_model_country key, falling back to 0.
        int defaultCountry = preferences.getInt(
                getResources().getString(R.string.NAL_pref_model_country), 0);
        countrySpinner.setSelection(defaultCountry);
    }

    /**
     * Does nothing when the first name has fewer than 2 characters, so a blank or one-letter form
     * is never stored.
     */
    public void saveInfo()
    {
        if (this.firstNameEdit.length() < 2) return;
        // The name is joined with one space, and the import splits it at the first space. First
        // "Mary Jo" with last "Lee" saves as "Mary Jo Lee" and reloads as first "Mary" and last
        // "Jo Lee".
        String fullName = firstNameEdit.getText() + " " + lastNameEdit.getText();
        ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(getActivity());
        // Spinners are stored as positions, not text, and gender as the 0 to 3 code from
        // getGender. The first argument is null, and contactId is followed by an empty string,
        // then the other-gender text and the ethnicity position.
        dbHelper.saveContact(null, fullName, phoneEdit.getText().toString(),
                emailEdit.getText().toString(),
                streetEdit.getText().toString(),
                cityEdit.getText().toString(),
                stateEdit.getText().toString(),
                countrySpinner.getSelectedItemPosition(),
                postalCodeEdit.getText().toString(),
                birthYearSpinner.getSelectedItemPosition(),
                birthMonthSpinner.getSelectedItemPosition(),
                birthDaySpinner.getSelectedItemPosition(),
                getGender(),
                contactId, "",
                genderOtherEdit.getText().toString(),
                ethnicitySpinner.getSelectedItemPosition());
    }

    /**
     * These getters return the live widgets, so callers read and change the on-screen values
     * directly. They return null before onCreateView has run.
     */
    public TextInputEditText getFirstNameEdit() {
        return firstNameEdit;
    }

    public TextInputEditText getLastNameEdit() {
        return lastNameEdit;
    }

    public TextInputEditText getGuardianNameEdit() {
        return guardianNameEdit;
    }

    public TextInputEditText getPhoneEdit() {
        return phoneEdit;
    }

    public TextInputEditText getEmailEdit() {
        return emailEdit;
    }

    public TextInputEditText getStreetEdit() {
        return streetEdit;
    }

    public TextInputEditText getCityEdit() {
        return cityEdit;
    }

    public TextInputEditText getStateEdit() {
        return stateEdit;
    }

    public Spinner getCountrySpinner() {
        return countrySpinner;
    }

    public TextInputEditText getPostalCodeEdit() {
        return postalCodeEdit;
    }

    public TextView getAddressHint() {
        return addressHint;
    }

    public TextInputEditText getPropertyInfoEdit() {
        return propertyInfoEdit;
    }

    /**
     * Checks male, female and other in that order. It returns 0 both when the undefined button is
     * checked and when none is.
     */
    public int getGender()
    {
        if (maleButton.isChecked())
            return 1;
        if (femaleButton.isChecked())
            return 2;
        if (otherButton.isChecked())
            return 3;
        return 0;
    }

    /**
     * Uses performClick instead of setChecked so the shared gender listener runs. That keeps
     * exactly one button checked and shows or clears the other-gender field. Any code outside 1 to
     * 3 selects undefined.
     */
    public void setGender(int gender)
    {
        if (gender == 1)
            maleButton.performClick();
        else if (gender == 2)
            femaleButton.performClick();
        else if (gender == 3)
            otherButton.performClick();
        else
            genderUndefinedButton.performClick();
    }

    public EditText getGenderOtherEdit() {
        return genderOtherEdit;
    }

    public Spinner getEthnicitySpinner() {
        return ethnicitySpinner;
    }

    public ImageView getGuardianSignatureView() {
        return guardianSignatureView;
    }

    public ImageView getSignatureView() {
        return signatureView;
    }

    public Spinner getBirthYearSpinner() {
        return birthYearSpinner;
    }

    public Spinner getBirthMonthSpinner() {
        return birthMonthSpinner;
    }

    public Spinner getBirthDaySpinner() {
        return birthDaySpinner;
    }

    public TextView getSignatureHint() {
        return signatureHint;
    }

    /**
     * The signature image that the next drawing or camera result fills. It is set only by
     * signatureClickListener.
     */
    ImageView pictureView;

    /**
     * Builds a timestamped JPEG path under the app and images folders on external storage,
     * creating each folder level if needed. It then starts the camera with a provider URI for that
     * file and remembers the file in pictureFile, where the request 13 branch finds it.
     */
    void launchCameraIntent(int requestCode)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is built from the local time to the second, for example "MR
        // 2000-01-31_142005.JPEG".
        String date = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date());
        File imageDir = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
        imageDir.mkdirs();
        File imagesDir = new File(imageDir, AppUtils.imagesFolder);
        imagesDir.mkdirs();
        pictureFile = new File(imagesDir, "MR " + date + ".JPEG");
        pictureUri = GenericFileProvider.getFileUri(getActivity(), pictureFile);
        // Read and write access to the URI is granted to every activity that can handle the
        // capture intent, so whichever camera app the user picks can write the photo through the
        // provider.
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList)
        {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, pictureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // EXTRA_OUTPUT makes the camera save the full photo to pictureFile, which is why the
        // result branch decodes the file rather than reading data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        startActivityForResult(intent, requestCode);
    }
}
