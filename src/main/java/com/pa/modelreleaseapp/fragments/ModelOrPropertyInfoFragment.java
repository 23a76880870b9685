/*
 * Collects the details of a model, minor model or property owner for a release form on one
 * scrolling page inside the creation view pager. The same fields serve all three cases:
 * applyModelHints, showMinorInfo and showOwnerInfo toggle the minor and property containers and
 * swap hint texts, while the getters hand the live views to outside code. Signatures come back
 * from DrawingActivity and contacts from HelperActivity through onActivityResult, which fills the
 * form from a database cursor. saveModel writes the fields back through ReleaseDatabaseHelper. The
 * views are bound in onCreateView, so the other methods need it to have run first.
 */
package com.pa.modelreleaseapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pa.modelreleaseapp.DrawingActivity;
import com.pa.modelreleaseapp.HelperActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ModelOrPropertyInfoFragment extends Fragment {

    /**
     * Views
     */
    private View rootView;
    /**
     * Whichever signature view was tapped last. The signature listener sets it before launching
     * the drawing screen, and the request code 2 result writes the returned bitmap into it, so one
     * listener can serve both the model and guardian signatures.
     */
    ImageView activeSignatureView;
    private EditText propertyInfoField;
    private Spinner yearSpinner, monthSpinner, daySpinner;
    private EditText modelNameField;
    private TextView addressHintView;
    private EditText streetAddressField;
    private EditText cityField;
    private EditText stateField;
    private EditText countryField;
    private EditText postalCodeField;
    private EditText phoneField;
    private EditText ethnicityField;
    private EditText emailField;
    private RadioButton genderUndefinedRadio;
    private RadioButton genderMaleRadio;
    private RadioButton genderFemaleRadio;
    private RadioButton genderOtherRadio;
    private EditText genderOtherTextField;
    private ImageView signatureView;
    private ImageView guardianSignatureView;
    private TextView signatureHintView;
    private EditText guardianNameField;
    private ImageButton importButton;



    /**
     * Shared by the model and guardian signature views. Request code 2 is the one onActivityResult
     * checks for drawing results.
     */
    View.OnClickListener signatureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        activeSignatureView = (ImageView)view;
            Intent intent = new Intent(getActivity(), DrawingActivity.class);
            startActivityForResult(intent, 2);
        }
    };
    /**
     * Database id of the imported contact, or -1 when none is loaded. The import button uses it to
     * choose between opening the picker and offering a dialog, and saveModel passes it on.
     */
    private int contactId = -1;
    /**
     * Makes the four gender buttons act as one exclusive group by unchecking all of them and
     * checking the clicked one. Choosing Other shows and focuses its text field. Any other choice
     * empties and hides that field, so the free text does not survive a switch away from Other.
     */
    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            genderUndefinedRadio.setChecked(false);
            genderMaleRadio.setChecked(false);
            genderFemaleRadio.setChecked(false);
            genderOtherRadio.setChecked(false);
            ((RadioButton)view).setChecked(true);
            if (genderOtherRadio.isChecked()){
                genderOtherTextField.setVisibility(View.VISIBLE);
                genderOtherTextField.requestFocus();
            }else{
                genderOtherTextField.setText("");
                genderOtherTextField.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Opens HelperActivity with 9 as both the code extra and the request code. onActivityResult
     * handles request 9 and reads an int extra named contactID from the result.
     */
    private void launchContactPicker() {
        Intent intent = new Intent(getActivity(), HelperActivity.class);
        intent.putExtra("code", 9);
        startActivityForResult(intent, 9);
    }

    /**
     * Returns the form to its empty state. contactId goes back to -1 so the next import tap opens
     * the picker directly, and the import button shows the tinted default icon. The contact fields
     * are emptied, the date spinners return to their dash entry, and selectGender(0) checks
     * Undefined and clears the Other text. Signatures, guardian name and property info are not
     * changed here.
     */
    private void resetForm() {
        contactId = -1;
        importButton.setImageBitmap(AppUtils.cropCircle(AppUtils.scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.load_contact), getResources().getDimension(R.dimen.list_item_image_dim), true)));
        importButton.setColorFilter(SplashActivity.themeColors.tintColor);
        modelNameField.setText("");
        phoneField.setText("");
        emailField.setText("");
        streetAddressField.setText("");
        cityField.setText("");
        stateField.setText("");
        countryField.setText("");
        postalCodeField.setText("");
        ethnicityField.setText("");
        yearSpinner.setSelection(0);
        monthSpinner.setSelection(0);
        daySpinner.setSelection(0);
        selectGender(0);
    }

    /**
     * Base layout for an adult model: hides both the property and minor sections and puts model
     * wording on the signature, name, address, phone and email hints. showMinorInfo builds on it.
     */
    void applyModelHints(){
        rootView.findViewById(R.id.property_info_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.minor_model_info_container).setVisibility(View.GONE);
        signatureView.setContentDescription(this.getResources().getString(R.string.model_signature_hint));
        signatureHintView.setText(this.getResources().getString(R.string.model_signature_hint));
        modelNameField.setHint(getResources().getString(R.string.model_name_hint));
        addressHintView.setText(getResources().getString(R.string.model_address_hint));
        phoneField.setHint(getResources().getString(R.string.model_phone_hint));
        emailField.setHint(getResources().getString(R.string.model_email_hint));
    }

    /**
     * Maps 1, 2 and 3 to male, female and other, and any other value to undefined, which is the
     * inverse of getGenderIndex. performClick runs genderClickListener, so the Other text field is
     * shown, or hidden and cleared, just as on a user tap.
     */
    public void selectGender(int index){
        if(index == 1){ // male
            genderMaleRadio.performClick();
        }else if(index == 2){ // female
            genderFemaleRadio.performClick();
        }else if(index == 3){ // other
            genderOtherRadio.performClick();
        }else{ //undefined
            genderUndefinedRadio.performClick(); // fallback undefined
        }
    }

    /**
     * Calls applyModelHints first so the property section is hidden and the address, phone and
     * email hints use model wording. It then reveals the minor section and replaces only the
     * signature and name hints.
     */
    void showMinorInfo() {
        applyModelHints();
        rootView.findViewById(R.id.minor_model_info_container).setVisibility(View.VISIBLE);
        signatureView.setContentDescription(this.getResources().getString(R.string.minor_signature_hint));
        signatureHintView.setText(this.getResources().getString(R.string.minor_signature_hint));
        modelNameField.setHint(getResources().getString(R.string.minor_name_hint));
    }

    /**
     * Hides the minor section and shows the property section, then puts owner wording on the same
     * five hints that applyModelHints sets. The result therefore does not depend on which mode was
     * shown before.
     */
    void showOwnerInfo() {
        rootView.findViewById(R.id.minor_model_info_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.property_info_container).setVisibility(View.VISIBLE);
        modelNameField.setHint(getResources().getString(R.string.owner_name_hint));
        signatureView.setContentDescription(this.getResources().getString(R.string.owner_signature_hint));
        signatureHintView.setText(this.getResources().getString(R.string.owner_signature_hint));
        addressHintView.setText(getResources().getString(R.string.owner_address_hint));
        phoneField.setHint(getResources().getString(R.string.owner_phone_hint));
        emailField.setHint(getResources().getString(R.string.owner_email_hint));
    }

    /**
     * Fills the three birth date spinners. Each list begins with a dash at position 0 meaning not
     * set, and saveModel stores and onActivityResult restores positions, not the displayed values.
     */
    void populateSpinners(){
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> yearList = new ArrayList<String>();
        yearList.add("-");
        // Counts down so the newest year comes first. With current year Y and AppUtils.quality of
        // 3, index runs 3, 2, 1 and gives Y, Y-1, Y-2 at positions 1 to 3.
        for (int index = AppUtils.quality; index > 0; index--) {
            yearList.add(String.valueOf((currentYear - AppUtils.quality) + index));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, yearList);
        yearAdapter.setDropDownViewResource(R.layout.simple_list_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setSelection(0);
        ArrayList<String> monthList = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.months)));
        // Inserting the dash at the front shifts every month one place, so the first entry of the
        // months array sits at position 1.
        monthList.add(0, "-");
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, monthList);
        monthAdapter.setDropDownViewResource(R.layout.simple_list_item);
        monthSpinner.setAdapter(monthAdapter);
        ArrayList<String> dayList = new ArrayList<String>();
        dayList.add("-");
        // Days 1 to 31 land at positions 1 to 31, so a day's position equals its number.
        for (int index = 1; index < 32; index++) {
            dayList.add(String.valueOf(index));
        }
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, dayList);
        dayAdapter.setDropDownViewResource(R.layout.simple_list_item);
        daySpinner.setAdapter(dayAdapter);
    }

    /**
     * Saves only when the name has at least two characters; a shorter name returns without writing
     * anything. Country and ethnicity are stored as their index in the countries and ethnicity
     * arrays. List.indexOf gives -1 for text that does not match an entry exactly.
     */
    public void saveModel(){
        if(modelNameField.length() >=2) {
            new ReleaseDatabaseHelper(getActivity()).saveContact(null, modelNameField.getText().toString(), phoneField.getText().toString(), emailField.getText().toString(),
                    streetAddressField.getText().toString(), cityField.getText().toString(), stateField.getText().toString(), Arrays.asList(getResources().getStringArray(R.array.countries)).indexOf(countryField.getText().toString()), postalCodeField.getText().toString(),
                    yearSpinner.getSelectedItemPosition(), monthSpinner.getSelectedItemPosition(), daySpinner.getSelectedItemPosition(),
                    this.getGenderIndex(), this.contactId, "", genderOtherTextField.getText().toString(), Arrays.asList(getResources().getStringArray(R.array.ethnicity)).indexOf(ethnicityField.getText().toString()));
        }
    }


    /**
     * Getters
     */
    public EditText getModelName() { return modelNameField;}
    /**
     * These getters return the fragment's own view objects, so callers read and change the
     * on-screen values directly. They are null until onCreateView has run.
     */
    public EditText getGuardianName() { return guardianNameField;}

    public EditText getPhone() { return phoneField;}

    public EditText getEmail() { return emailField;}

    public EditText getStreetAddress() { return streetAddressField;}

    public EditText getCity() { return cityField;}

     public EditText getState() { return stateField;}

    public EditText getCountry() { return countryField;}

    public EditText getPostalCode() { return postalCodeField;}

    public TextView getAddressHint() { return addressHintView;}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Drawing result: the bytes are decoded into whichever signature view started the request.
        // Any exception is printed and the view keeps its previous image.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            try{
                byte[] byteArray = data.getByteArrayExtra("drawing_bytes");
                activeSignatureView.setImageBitmap(AppUtils.bytesToBitmap(byteArray));
            }catch(Exception exception){exception.printStackTrace();}
        }
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // Contact result: the cursor is read by column position, so the column order of
            // getContact must match these indexes. Column 0 is the id, column 2 the photo blob,
            // and columns 3 to 14, 16 and 17 feed the fields below.
            Cursor result = new ReleaseDatabaseHelper(getActivity()).getContact(data.getExtras().getInt("contactID"));
            if (result.getCount() > 0) {
                result.moveToFirst();
                contactId = result.getInt(0);
                // A stored photo replaces the button icon with its tint removed. Without one, a
                // tinted default profile icon is shown.
                if(result.getBlob(2) != null){ importButton.setColorFilter(null); importButton.setImageBitmap(AppUtils.cropCircle(AppUtils.bytesToBitmap(result.getBlob(2))));}
                else {
                    importButton.setImageBitmap(AppUtils.cropCircle(AppUtils.scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.profile), getResources().getDimension(R.dimen.list_item_image_dim), true)));
                    importButton.setColorFilter(SplashActivity.themeColors.tintColor);
                }
                modelNameField.setText(result.getString(3));
                phoneField.setText(result.getString(4));
                emailField.setText(result.getString(5));
                streetAddressField.setText(result.getString(6));
                cityField.setText(result.getString(7));
                stateField.setText(result.getString(8));
                countryField.setText(result.getString(9));
                postalCodeField.setText(result.getString(10));
                yearSpinner.setSelection(result.getInt(11));
                monthSpinner.setSelection(result.getInt(12));
                daySpinner.setSelection(result.getInt(13));
                // Must run before the Other text is set below, because selecting a gender through
                // the click listener empties that field when the choice is not Other.
                selectGender(result.getInt(14));

                genderOtherTextField.setText(result.getString(16));
                ethnicityField.setText(result.getString(17));
            }
            // Closed whether or not a row was found.
            result.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_model_or_property_info, container, false);
        ViewPagerScrollView scrollView = (ViewPagerScrollView)rootView.findViewById(R.id.modelOrPropertyInfo_scrollView);
        scrollView.setBackgroundColor(SplashActivity.themeColors.backgroundColor);

        /**
         * Find Views
         */
        scrollView.setParentPager((ViewPager) getActivity().findViewById(R.id.creation_view_pager)); //set the view pager parent for the custom scrollview
        yearSpinner = (Spinner) rootView.findViewById(R.id.model_birthday_year);
        monthSpinner = (Spinner) rootView.findViewById(R.id.model_birthday_month);
        daySpinner = (Spinner) rootView.findViewById(R.id.model_birthday_day);
        modelNameField = (EditText)rootView.findViewById(R.id.model_first_name);
        addressHintView = (TextView)rootView.findViewById(R.id.model_address_hint);
        streetAddressField = (EditText)rootView.findViewById(R.id.model_street_address);
        cityField = (EditText)rootView.findViewById(R.id.model_city);
        stateField = (EditText)rootView.findViewById(R.id.model_state);
        countryField = (EditText)rootView.findViewById(R.id.model_country);
        postalCodeField = (EditText)rootView.findViewById(R.id.model_postal_code);
        phoneField = (EditText)rootView.findViewById(R.id.model_phone);
        ethnicityField = (EditText)rootView.findViewById(R.id.model_ethnicity);
        emailField = (EditText)rootView.findViewById(R.id.model_email);
        genderUndefinedRadio = (RadioButton)rootView.findViewById(R.id.model_gender_undefined);
        genderMaleRadio = (RadioButton)rootView.findViewById(R.id.model_gender_male);
        genderFemaleRadio = (RadioButton)rootView.findViewById(R.id.model_gender_female);
        genderOtherRadio = (RadioButton)rootView.findViewById(R.id.model_gender_other);
        genderOtherTextField = (EditText)rootView.findViewById(R.id.model_gender_other_text);
        signatureView = (ImageView)rootView.findViewById(R.id.models_signature);
        signatureHintView = (TextView)rootView.findViewById(R.id.model_signature_hint);
        guardianNameField = (EditText) rootView.findViewById(R.id.guardian_model_name);
        guardianSignatureView = (ImageView)rootView.findViewById(R.id.guardian_signature);
        propertyInfoField = (EditText)rootView.findViewById(R.id.property_info);

        /**
         * Assign Listeners
         */
        signatureView.setOnClickListener(signatureClickListener);
        guardianSignatureView.setOnClickListener(signatureClickListener);
        genderUndefinedRadio.setOnClickListener(genderClickListener);
        genderMaleRadio.setOnClickListener(genderClickListener);
        genderFemaleRadio.setOnClickListener(genderClickListener);
        genderOtherRadio.setOnClickListener(genderClickListener);


        /**
         * Initialize data
         */
        applyModelHints();
        populateSpinners();
        // resetForm and the contact result both change this button, so they rely on it being bound
        // here.
        importButton = (ImageButton) rootView.findViewById(R.id.import_model_info);
        importButton.setColorFilter(SplashActivity.themeColors.tintColor);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a contact already imported, the user chooses between importing another
                // contact and clearing the form. The labels and actions are paired by array
                // position, so the first label runs the picker and the second runs resetForm.
                if(ModelOrPropertyInfoFragment.this.contactId > -1) {
                    CharSequence[] sequence = {ModelOrPropertyInfoFragment.this.getString(R.string.import_another_contact), ModelOrPropertyInfoFragment.this.getString(R.string.clear_current_info)};
                    AppUtils.ItemAction[] choices = {new AppUtils.ItemAction() {
                        @Override
                        public void perform() {
                            ModelOrPropertyInfoFragment.this.launchContactPicker();
                        }
                    }, new AppUtils.ItemAction() {
                        @Override
                        public void perform() {
                            ModelOrPropertyInfoFragment.this.resetForm();
                        }
                    }};
                    AppUtils.showItemsDialog(getActivity(), sequence, choices);
                }else{
                    ModelOrPropertyInfoFragment.this.launchContactPicker();
                }
            }
        });
        return rootView;
    }

    public EditText getPropertyInfo() { return propertyInfoField;}


    /**
     * Getters
     */

    public int getGenderIndex(){
        // Checks the buttons in the same 1, 2, 3 numbering that selectGender takes, so a saved
        // index restores the same choice. Undefined, or no button checked, gives 0.
        if(genderMaleRadio.isChecked())return 1;
        if(genderFemaleRadio.isChecked())return 2;
        if(genderOtherRadio.isChecked())return 3;
        return 0;
    }

    public EditText getGenderOtherText(){return genderOtherTextField;}
    public EditText getEthnicity(){return ethnicityField;}

    public ImageView getGuardianSignature() {
        return guardianSignatureView;
    }

    public ImageView getSignature() {
        return signatureView;
    }

    public Spinner getYearSpinner() { return yearSpinner;}

    public Spinner getMonthSpinner() { return monthSpinner;}

    public Spinner getDaySpinner() { return daySpinner;}

    public TextView getSignatureHint() {
        return signatureHintView;
    }

}
