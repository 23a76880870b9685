/*
 * Shows one contact record from the app's own database as an editable form, lets the user set its
 * photo from the camera or the gallery, and either saves it back to that database or copies it
 * into the device's contacts under a chosen Google account. onCreateView finds the views, fills
 * the spinners, reads the launch arguments, wires the buttons and ends by calling loadContact,
 * which fills the form from the row for contactId. saveContact reads the same widgets back and
 * stores spinner positions and a gender code from 0 to 3, so load and save must agree on list
 * order and column order. The photo is shared state: photoBitmap and hasCustomPhoto are set by
 * loadContact or onActivityResult and read by saveContact and syncWithAccount, while photoUri
 * carries the camera's output file across the camera round trip. syncWithAccount saves locally
 * first, then creates a new raw contact or updates the data rows of the one whose id is kept in
 * rawContactId.
 */
package com.pa.modelreleaseapp.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.pa.modelreleaseapp.HelperActivity;
import com.pa.modelreleaseapp.LicenseManager;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.databinding.ContactFormBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.GenericFileProvider;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactDetailsFragment extends Fragment {

    private ImageView photoView;
    /**
     * Bitmap last loaded from the database blob, the gallery or the camera. saveContact encodes it
     * only when hasCustomPhoto is true, while syncWithAccount sends it to the contacts provider
     * whenever it isn't null.
     */
    private Bitmap photoBitmap;
    /**
     * A single toast is reused for validation and error messages by setting its text before each
     * show.
     */
    private Toast toast;
    /**
     * Content URI of the file the camera writes to. It is set in launchCamera before the camera
     * starts and read back when request code 3 returns.
     */
    private Uri photoUri;
    /**
     * True only when the shown image came from the stored blob, the gallery or the camera; false
     * while the tinted default profile icon is shown, so that icon is never written to the
     * database.
     */
    private boolean hasCustomPhoto;
    /**
     * Helper created in loadContact; syncWithAccount uses this same field to record a newly
     * created raw contact id and calls close on it at the end.
     */
    private ReleaseDatabaseHelper dbHelper;
    /**
     * Value of the "code" argument: 7 shows the default icon and hides the actions container, 8
     * means a contactID argument is read; it stays -1 when no argument bundle is present.
     */
    private int argCode;
    /**
     * Local database id of the shown contact, -1 unless argCode is 8. loadContact, saveContact and
     * confirmDelete all pass it to the database helper.
     */
    private int contactId;
    /**
     * Id of the matching raw contact in the device's contacts provider, loaded from column 15.
     * While it is empty, syncWithAccount skips the lookup and inserts a new raw contact; after a
     * successful insert it holds the new id.
     */
    private String rawContactId = "";

    private TextInputEditText nameField;
    private TextInputEditText phoneField;
    private TextInputEditText emailField;
    private TextInputEditText streetField;
    private TextInputEditText cityField;
    private TextInputEditText stateField;
    private TextInputEditText countryField;
    private TextInputEditText postalCodeField;

    private RadioButton genderUndefinedButton;
    private RadioButton genderMaleButton;
    private RadioButton genderFemaleButton;
    private RadioButton genderOtherButton;

    private EditText genderOtherText;

    private Spinner birthYearSpinner;
    private Spinner birthMonthSpinner;
    private Spinner birthDaySpinner;
    private Spinner ethnicitySpinner;
    private Spinner countrySpinner;

    private ImageButton doneButton;
    private ImageButton callButton;
    private ImageButton emailButton;
    private ImageButton deleteButton;
    private ImageButton syncButton;

    /**
     * The four gender buttons are kept exclusive by hand: every click unchecks all four and then
     * checks the clicked one. Choosing the other button shows the free-text field and focuses it;
     * any other choice clears that text and hides the field, so a value typed for other isn't
     * saved with a different gender.
     */
    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            genderUndefinedButton.setChecked(false);
            genderMaleButton.setChecked(false);
            genderFemaleButton.setChecked(false);
            genderOtherButton.setChecked(false);
            ((RadioButton) view).setChecked(true);
            if (genderOtherButton.isChecked()) {
                genderOtherText.setVisibility(View.VISIBLE);
                genderOtherText.requestFocus();
            } else {
                genderOtherText.setText("");
                genderOtherText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds the whole form and ends with loadContact, so every view must be found and every
     * spinner adapter set before that call, because loadContact selects saved positions in those
     * adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContactFormBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_contact_details, container, false);
        // SplashActivity.themeColors must be set before this view is created; its colors are also
        // read for the icon tints below.
        binding.setColorScheme(SplashActivity.themeColors);
        View rootView = binding.getRoot();

        // Built once with the application context and shown repeatedly with new text by the
        // handlers below.
        toast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_LONG);

        photoView = rootView.findViewById(R.id.contact_photo);

        nameField = rootView.findViewById(R.id.contact_name);
        phoneField = rootView.findViewById(R.id.contact_phone);
        emailField = rootView.findViewById(R.id.contact_email);
        streetField = rootView.findViewById(R.id.contact_street_address);
        cityField = rootView.findViewById(R.id.contact_city);
        stateField = rootView.findViewById(R.id.contact_state);
        countryField = rootView.findViewById(R.id.contact_country);
        countrySpinner = rootView.findViewById(R.id.model_country_spinner);
        postalCodeField = rootView.findViewById(R.id.contact_postal_code);

        birthYearSpinner = rootView.findViewById(R.id.contact_birthday_year);
        birthMonthSpinner = rootView.findViewById(R.id.contact_birthday_month);
        birthDaySpinner = rootView.findViewById(R.id.contact_birthday_day);

        ethnicitySpinner = rootView.findViewById(R.id.contact_ethnicity_spinner);

        genderUndefinedButton = rootView.findViewById(R.id.contact_gender_undefined);
        genderMaleButton = rootView.findViewById(R.id.contact_gender_male);
        genderFemaleButton = rootView.findViewById(R.id.contact_gender_female);
        genderOtherButton = rootView.findViewById(R.id.contact_gender_other);
        genderOtherText = rootView.findViewById(R.id.contact_gender_other_text);

        doneButton = rootView.findViewById(R.id.done_contact_button);
        emailButton = rootView.findViewById(R.id.email_contact);
        deleteButton = rootView.findViewById(R.id.delete_contact);
        callButton = rootView.findViewById(R.id.call_contact);
        syncButton = rootView.findViewById(R.id.sync_contact);

        genderUndefinedButton.setOnClickListener(genderClickListener);
        genderMaleButton.setOnClickListener(genderClickListener);
        genderFemaleButton.setOnClickListener(genderClickListener);
        genderOtherButton.setOnClickListener(genderClickListener);

        // Adapters must exist before loadContact calls setSelection on these spinners.
        populateDateSpinners();
        populateEthnicitySpinner();
        populateCountrySpinner();

        // Defaults used when the arguments are missing: if getArguments() returns null the
        // exception is swallowed, both values stay -1 and loadContact is asked for id -1.
        argCode = -1;
        contactId = -1;
        try {
            // contactID is read only for code 8; for code 7 contactId stays -1 and loadContact
            // finds that id in the database helper's query.
            argCode = getArguments().getInt("code");
            if (argCode == 8) contactId = getArguments().getInt("contactID");
        } catch (Exception e) {
            // do nothing
        }
        // Code 7 starts a new contact: the default icon is cropped, tinted with the theme icon
        // color and marked as not custom, and the actions container is hidden.
        if (argCode == 7) {
            Bitmap icon = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.profile);
            photoView.setImageBitmap(AppUtils.cropCircle(icon));
            photoView.setColorFilter(SplashActivity.themeColors.iconColor);
            hasCustomPhoto = false;
            rootView.findViewById(R.id.contact_actions_container).setVisibility(View.GONE);
        }

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Labels and actions are built as parallel arrays, taking a picture first and
                // selecting an image second, and handed to the shared item dialog.
                CharSequence[] items = new CharSequence[]{
                        getResources().getString(R.string.take_picture),
                        getResources().getString(R.string.select_image)
                };
                AppUtils.ItemAction[] actions = new AppUtils.ItemAction[]{
                        new AppUtils.ItemAction() {
                            @Override
                            public void perform() {
                                launchCamera();
                            }
                        },
                        new AppUtils.ItemAction() {
                            @Override
                            public void perform() {
                                launchGalleryPicker();
                            }
                        }
                };

                AppUtils.showItemsDialog(getActivity(), items, actions);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names shorter than 3 characters are rejected with a toast and nothing is saved;
                // for example "Al" (2 characters) stays on the form, while "Ann" (3) is saved and
                // the activity is closed.
                if (nameField.getText().length() < 3) {
                    toast.setText(getResources().getString(R.string.contact_name_error));
                    toast.show();
                    return;
                }
                saveContact();
                ((HelperActivity) getActivity()).finishWithoutResult();
            }
        });
        doneButton.setColorFilter(SplashActivity.themeColors.accentColor);

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sync is offered only when the license label text equals the studio package label
                // string; any other license shows a message instead of the account picker.
                if (LicenseManager.Companion.getInstance().getText().equals(getString(R.string.studio_package_label)))
                    pickGoogleAccount();
                else {
                    toast.setText(getString(R.string.sync_contacts_studio_feature_message));
                    toast.show();
                }
            }
        });
        syncButton.setColorFilter(SplashActivity.themeColors.iconColor);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the phone field's text as a tel: number; the
                // user still has to start the call from there.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneField.getText().toString(), null));
                callIntent.putExtra("finishActivityOnSaveCompleted", true);
                startActivity(callIntent);
            }
        });
        callButton.setColorFilter(SplashActivity.themeColors.iconColor);

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a mail intent addressed to the text of the email field and wraps it in a
                // chooser titled with the same message, so the user picks the mail app.
                Intent i = ShareCompat.IntentBuilder.from(getActivity())
                        .setType("message/rfc822")
                        .addEmailTo(emailField.getText().toString())
                        .setChooserTitle(getString(R.string.chose_email_app_message))
                        .getIntent();
                i.putExtra("finishActivityOnSaveCompleted", true);
                startActivity(Intent.createChooser(i, getString(R.string.chose_email_app_message)));
            }
        });
        emailButton.setColorFilter(SplashActivity.themeColors.iconColor);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        deleteButton.setColorFilter(SplashActivity.themeColors.iconColor);

        // Runs last so values read from the database replace the empty defaults set up above.
        loadContact();

        return rootView;
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // The camera may outlive this screen, so the file it writes to comes back with it.
        if (icicle != null) photoUri = icicle.getParcelable("photoUri");
    }

    /**
     * Keeps the camera's target URI in the saved state; onCreate reads it back when the fragment
     * is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * Request code 1 is the gallery picker from launchGalleryPicker and 3 is the camera from
     * launchCamera; other codes are ignored, and a result other than RESULT_OK leaves the current
     * photo unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery result without an intent has no image URI to read, so it is
                    // reported with the loading error toast.
                    if (imageReturnedIntent == null) {
                        toast.setText(getResources().getString(R.string.loading_image_error));
                        toast.show();
                        return;
                    }
                    try {
                        Uri selectedImage = imageReturnedIntent.getData();

                        // Clears the theme tint applied to the default icon so the chosen photo
                        // shows in its own colors.
                        photoView.setColorFilter(null);
                        photoBitmap = AppUtils.loadBitmap(getActivity(), selectedImage, false, 150);
                        photoView.setImageBitmap(AppUtils.cropCircle(photoBitmap));

                        // Only reached when loading and cropping did not throw; from now on
                        // saveContact stores this bitmap.
                        hasCustomPhoto = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        toast.setText(getResources().getString(R.string.loading_image_error));
                        toast.show();
                    }
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        photoView.setColorFilter(null);
                        // The image is read from photoUri, the file handed to the camera in
                        // launchCamera, which onCreate also restores if the fragment was recreated
                        // while the camera was open.
                        photoBitmap = AppUtils.loadBitmap(getActivity(), photoUri, false, 150);
                        photoView.setImageBitmap(AppUtils.cropCircle(photoBitmap));
                        hasCustomPhoto = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast.setText(getResources().getString(R.string.taking_picture_error));
                        toast.show();
                    }
                }
                break;
        }
    }

    /* fills the birthday spinners, years listed from the current one backwards */
    void populateDateSpinners() {
        // Year entries are built relative to the current year at the moment the form is created.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        ArrayList<String> years = new ArrayList<>();
        // Position 0 is the "-" placeholder; saveContact stores positions, so a saved 0 means no
        // year was chosen.
        years.add("-");
        // Adds AppUtils.quality years, newest first: the entry for i is year - quality + i, so i =
        // quality gives the current year and i = 1 the oldest. With current year Y and quality 3
        // the list is -, Y, Y-1, Y-2, and position 1 is Y.
        for (int i = AppUtils.quality; i > 0; i--) {
            years.add(String.valueOf(year-AppUtils.quality+i));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, years);
        dataAdapter.setDropDownViewResource(R.layout.simple_list_item);
        birthYearSpinner.setAdapter(dataAdapter);
        birthYearSpinner.setSelection(0);

        List<String> months = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.months)
        ));
        // The placeholder shifts every entry of the months array by one, so its first entry is at
        // position 1.
        months.add(0, "-");
        dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, months);
        dataAdapter.setDropDownViewResource(R.layout.simple_list_item);
        birthMonthSpinner.setAdapter(dataAdapter);

        List<String> days = new ArrayList<>();
        days.add("-");
        // Days 1 to 31 for every month; with "-" at position 0 the position equals the day number,
        // for example position 31 is day 31. Nothing here ties the day list to the chosen month or
        // year.
        for (int i = 1; i < 32; ++i) {
            days.add(String.valueOf(i));
        }
        dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, days);
        dataAdapter.setDropDownViewResource(R.layout.simple_list_item);
        birthDaySpinner.setAdapter(dataAdapter);
    }

    /**
     * Unlike the date spinners there is no placeholder, so position 0 is the first entry of the
     * ethnicity array and is what a new contact saves unless changed.
     */
    void populateEthnicitySpinner() {
        List<String> ethnicities = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.ethnicity)
        ));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, ethnicities);
        dataAdapter.setDropDownViewResource(R.layout.simple_list_item);
        ethnicitySpinner.setAdapter(dataAdapter);
    }

    /**
     * The local database stores this spinner's position, while syncWithAccount sends the selected
     * entry's text to the contacts provider.
     */
    void populateCountrySpinner() {
        ArrayList<String> countries = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.countries)
        ));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, countries);
        dataAdapter.setDropDownViewResource(R.layout.simple_list_item);
        countrySpinner.setAdapter(dataAdapter);
    }

    // pick an image from the gallery
    void launchGalleryPicker() {
        // Any app that returns image content can answer; its result arrives in onActivityResult
        // with request code 1 and the image URI in the intent's data.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 1);
    }

    // take a photo from the camera
    void launchCamera() {
        // The camera writes the full image to a file named "MR " plus a timestamp with seconds
        // plus ".JPEG", so two captures within the same second target the same file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date());

        // Both folder levels are created on demand and the results of mkdirs are not checked.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
        //noinspection ResultOfMethodCallIgnored
        mediaStorageDir.mkdirs();

        File storageDir = new File(mediaStorageDir, AppUtils.imagesFolder);
        //noinspection ResultOfMethodCallIgnored
        storageDir.mkdirs();

        File imageFile = new File(storageDir, "MR " + timeStamp + ".JPEG");
        // The file is exposed through the app's file provider as a content URI and kept in the
        // field so the result handler and a recreated fragment can find it.
        photoUri = GenericFileProvider.getFileUri(getActivity(), imageFile);

        // Every activity able to handle the capture intent is granted read and write access to
        // that URI, since the user may pick any of them.
        List<ResolveInfo> resInfoList =
                getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request code 3 routes the result to the camera branch of onActivityResult.
        startActivityForResult(intent, 3);

    }

    /* load contact details */
    public void loadContact() {
        // Reads one row for contactId; when the cursor is empty every widget keeps what
        // onCreateView set. Columns are read by fixed index, 2 for the photo blob through 17 for
        // ethnicity, so these indexes must match the order of the database helper's query.
        dbHelper = new ReleaseDatabaseHelper(getActivity());
        Cursor contact = dbHelper.getContact(contactId);
        if (contact.getCount() > 0) {
            contact.moveToFirst();

            // A null blob means no photo was stored, so the default icon is scaled to the details
            // image size, cropped, tinted and marked as not custom.
            byte[] imageData = contact.getBlob(2);
            if (imageData != null) {
                photoBitmap = AppUtils.bytesToBitmap(imageData);
                photoView.setImageBitmap(AppUtils.cropCircle(photoBitmap));
                hasCustomPhoto = true;
            } else {
                Bitmap defaultIcon = BitmapFactory.decodeResource(
                        getActivity().getResources(), R.drawable.profile);
                defaultIcon = AppUtils.scaleBitmap(
                        defaultIcon,
                        getResources().getDimension(R.dimen.contacts_details_image_dim),
                        true);

                photoView.setImageBitmap(AppUtils.cropCircle(defaultIcon));
                photoView.setColorFilter(SplashActivity.themeColors.iconColor);
                hasCustomPhoto = false;
            }

            // Text columns go straight into the fields; the spinner columns below hold positions
            // that are restored exactly as saveContact wrote them.
            nameField.setText(contact.getString(3));
            phoneField.setText(contact.getString(4));
            emailField.setText(contact.getString(5));
            streetField.setText(contact.getString(6));
            cityField.setText(contact.getString(7));
            stateField.setText(contact.getString(8));
            countrySpinner.setSelection(contact.getInt(9));
            postalCodeField.setText(contact.getString(10));
            birthYearSpinner.setSelection(contact.getInt(11));
            birthMonthSpinner.setSelection(contact.getInt(12));
            birthDaySpinner.setSelection(contact.getInt(13));
            // selectGender must run before the other-gender text is set, because clicking any
            // non-other button clears that text; the reverse order would wipe the loaded value.
            selectGender(contact.getInt(14));
            rawContactId = contact.getString(15);
            genderOtherText.setText(contact.getString(16));
            ethnicitySpinner.setSelection(contact.getInt(17));
        }
        dbHelper.close();
        contact.close();
    }

    /**
     * Maps the stored code to a button: 1 male, 2 female, 3 other and any other value undefined,
     * the same codes saveContact writes. performClick goes through genderClickListener, so the
     * exclusive check and the other-gender field's visibility update as with a tap.
     */
    public void selectGender(int g) {
        switch (g) {
            case 1:
                genderMaleButton.performClick();
                break;
            case 2:
                genderFemaleButton.performClick();
                break;
            case 3:
                genderOtherButton.performClick();
                break;
            default:
                genderUndefinedButton.performClick();
        }
    }

    /* stores the contact in the db */
    void saveContact() {
        // imageData stays null while the default icon is shown, so the database receives no image
        // for that case.
        byte[] imageData = null;
        if (hasCustomPhoto) imageData = AppUtils.toPngBytes(photoBitmap);
        // Gender code mirrors selectGender; when no button is checked it stays 0, which
        // selectGender reads back as undefined.
        int gender = 0;
        if (genderMaleButton.isChecked()) gender = 1;
        else if (genderFemaleButton.isChecked()) gender = 2;
        else if (genderOtherButton.isChecked()) gender = 3;

        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());

        // Arguments must follow the helper's parameter order; the four spinners go in as
        // positions, and contactId and rawContactId are passed as they were loaded.
        db.saveContact(
                imageData,
                nameField.getText().toString(),
                phoneField.getText().toString(),
                emailField.getText().toString(),
                streetField.getText().toString(),
                cityField.getText().toString(),
                stateField.getText().toString(),
                countrySpinner.getSelectedItemPosition(),
                postalCodeField.getText().toString(),
                birthYearSpinner.getSelectedItemPosition(),
                birthMonthSpinner.getSelectedItemPosition(),
                birthDaySpinner.getSelectedItemPosition(),
                gender,
                contactId,
                rawContactId,
                genderOtherText.getText().toString(),
                ethnicitySpinner.getSelectedItemPosition()
        );

        db.close();
    }

    /**
     * Lists the names of accounts of type "com.google" only. The dialog's item index equals the
     * array index, so the name handed to syncWithAccount is the one the user tapped.
     */
    void pickGoogleAccount() {
        final AccountManager manager = AccountManager.get(getActivity());
        final Account[] accounts = manager.getAccountsByType("com.google");
        final int size = accounts.length;
        CharSequence[] names = new CharSequence[size];

        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }

        int msgId = R.string.select_google_account_for_contacts;

        // With no accounts the item list is empty and the title switches to the no-accounts
        // message, leaving only the cancel button.
        if (names.length < 1) {
            msgId = R.string.no_accounts_found_message;
        }

        final CharSequence[] namesArray = names;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                CharSequence accountName = namesArray[which];
                syncWithAccount(accountName);
            }
        };

        // show the dialog for the user to choose the account to be used for syncing
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);

        // Cancel closes the dialog without saving or syncing anything.
        builder.setNegativeButton(getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setTitle(msgId).setItems(names, listener);
        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * saveContact runs first so the local record holds the same values that are then copied into
     * the contacts provider.
     */
    void syncWithAccount(CharSequence accountName) {
        saveContact();

        Toast.makeText(getActivity(), getString(R.string.synchronization_in_progress_message), Toast.LENGTH_LONG).show();

        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        // A new raw contact is created unless a stored raw id exists, its row is found and its
        // DELETED flag is not 1. For example, rawContactId "42" with DELETED 0 takes the update
        // path; DELETED 1, no row, or an empty id take the insert path.
        Boolean firstImport = true;

        if (rawContactId.length() > 0) {
            Cursor c = getActivity().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    null, ContactsContract.RawContacts._ID + "=?", new String[]{rawContactId}, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                firstImport = c.getInt(c.getColumnIndex(ContactsContract.RawContacts.DELETED)) == 1;
            }
            c.close();
        }

        // add a new contact
        if (firstImport) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName.toString());
            // The raw contact is inserted on its own, outside the batch, because every data row
            // below needs its numeric id, taken from the last path segment of the returned URI.
            int newRcId = Integer.parseInt(getActivity().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values).getLastPathSegment());
            // add the photo
            if (photoBitmap != null) {
                // The photo row is marked super-primary so the provider uses it as the contact's
                // main photo; it is sent whenever photoBitmap is set, regardless of
                // hasCustomPhoto.
                operationList.add(ContentProviderOperation.newInsert
                        (ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, newRcId)
                        .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, AppUtils.toPngBytes(photoBitmap))
                        .build());
            }
            // add the name
            operationList.add(ContentProviderOperation.newInsert
                    (ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, newRcId)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nameField.getText().toString())
                    .build());
            // add the phone
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, newRcId)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneField.getText().toString())
                    .build());
            // add the email address
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, newRcId)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailField.getText().toString())
                    .build());
            // add the street address
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, newRcId)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, streetField.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, cityField.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, stateField.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, countrySpinner.getSelectedItem().toString())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postalCodeField.getText().toString())
                    .build());
            // synchronize
            try {
                // All data rows go in one batch; only after applyBatch returns is the new id kept
                // in rawContactId and written to the local database, so later syncs of this
                // contact take the update path.
                getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
                rawContactId = String.valueOf(newRcId);
                dbHelper.setContactRawId(contactId, rawContactId);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
            }
        } else { // update an existing contact
            // set the chosen account on the raw contact
            operationList.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts._ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?",
                            new String[]{rawContactId, "com.google"})
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                    .build());

            // Each kind below is matched by raw contact id and MIME type: an existing row is
            // updated in place, otherwise a new row is inserted for the same raw contact.
            String selection = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

            // update the photo if there is a new one
            if (photoBitmap != null) {

                // The photo is only touched when a bitmap is loaded; without one the contact's
                // existing photo row is left as it is.
                String[] params = new String[]{rawContactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
                Cursor c = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, params, null);
                if (c != null && c.moveToFirst()) {
                    operationList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(selection, params)
                            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, AppUtils.toPngBytes(photoBitmap))
                            .build());
                } else {
                    operationList.add(ContentProviderOperation.newInsert
                            (ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, AppUtils.toPngBytes(photoBitmap))
                            .build());
                }
                c.close();
            }
            // update the name
            String[] params = new String[]{rawContactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
            // Name, phone, email and address are always written, even when the field is empty, so
            // an emptied field overwrites the provider's value.
            Cursor c = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, params, null);
            if (c != null && c.moveToFirst()) {
                operationList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(selection, params)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nameField.getText().toString())
                        .build());
            } else {
                operationList.add(ContentProviderOperation.newInsert
                        (ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nameField.getText().toString())
                        .build());
            }
            c.close();
            // update the phone
            params = new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
            Cursor c1 = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, params, null);
            if (c1 != null && c1.moveToFirst()) {
                operationList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(selection, params)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneField.getText().toString())
                        .build());
            } else {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneField.getText().toString())
                        .build());
            }
            c1.close();
            // update the email
            params = new String[]{rawContactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
            c = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, params, null);
            if (c != null && c.moveToFirst()) {
                operationList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(selection, params)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailField.getText().toString())
                        .build());
            } else {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailField.getText().toString())
                        .build());
            }
            c.close();
            // add the street address
            params = new String[]{rawContactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
            c = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, params, null);
            if (c != null && c.moveToFirst()) {
                // The update also writes MIMETYPE with the same value the selection already
                // matched, alongside the five address parts.
                operationList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(selection, params)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, streetField.getText().toString())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, cityField.getText().toString())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, stateField.getText().toString())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, countrySpinner.getSelectedItem().toString())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postalCodeField.getText().toString())
                        .build());
            } else {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, streetField.getText().toString())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, cityField.getText().toString())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, stateField.getText().toString())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, countrySpinner.getSelectedItem().toString())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postalCodeField.getText().toString())
                        .build());
            }
            c.close();
            // synchronize
            try {
                // Unlike the insert path, nothing local changes on success because rawContactId
                // already points at this raw contact.
                getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
            }
        }

        dbHelper.close();
    }

    /**
     * Deletes only after the user confirms: the yes button removes the row for contactId from the
     * local database and closes the activity without a result, while cancel, back or a tap outside
     * just dismisses the dialog.
     */
    void confirmDelete() {
        // ask the user to confirm deleting the contact
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setMessage(getString(R.string.verify_single_contact_delete))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
                        db.deleteContact(contactId);
                        db.close();
                        dialog.cancel();
                        ((HelperActivity) getActivity()).finishWithoutResult();
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

}
