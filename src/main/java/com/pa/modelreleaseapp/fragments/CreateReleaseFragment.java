/*
 * Builds and edits a release from five panel fragments: general, model or property, witness,
 * compensation and custom info. A row of choice TextViews switches between the panels, and each
 * choice view carries its panel in its tag. The methods here read the panel fields to save a draft
 * (saveRelease), fill the panels back from a draft or a stored release (loadRelease), and check
 * the required fields (validateRelease). createRelease then inserts the release, generates its PDF
 * and ends in a Drive backup, an interstitial ad or finishing the activity. All of these reach the
 * panel views through the panel fields bound in onCreateView, so that binding must come first.
 */
package com.pa.modelreleaseapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.pa.modelreleaseapp.CreationActivity;
import com.pa.modelreleaseapp.LicenseManager;
import com.pa.modelreleaseapp.MainActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.databinding.CreateReleaseBaseBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.DriveBackupHelper;
import com.pa.modelreleaseapp.helpers.PdfDocumentGenerator;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.pa.modelreleaseapp.helpers.ReleaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CreateReleaseFragment extends Fragment {

    private TextView generalChoice;
    private TextView modelChoice;
    private TextView witnessChoice;
    private TextView compensationChoice;
    private TextView customChoice;
    private DriveBackupHelper driveBackupHelper;
    /**
     * Holds the choice views in the order general, model, witness, compensation, custom; the click
     * listener walks this list to hide every panel before showing one.
     */
    private ArrayList<TextView> choiceViews = new ArrayList<>();
    /**
     * The five panel fields start as fresh instances, but onCreateView may swap each for the
     * fragment already registered in the fragment manager; every other method reads the panels
     * through these fields.
     */
    private ModelInfoFragment modelInfo = new ModelInfoFragment();
    private WitnessInfoFragment witnessInfo = new WitnessInfoFragment();
    private CustomInfoFragment customInfo = new CustomInfoFragment();
    private GeneralInfoFragment generalInfo = new GeneralInfoFragment();
    private CompensationFragment compensationInfo = new CompensationFragment();
    /**
     * Stays null when loadInterstitialAd returns early, which is why createRelease checks it for
     * null before showing it.
     */
    InterstitialAd interstitialAd;

    /**
     * Set at the start of onCreateView; loadInterstitialAd reads its text to decide whether this
     * is an ad-supported package, so it must be set before that call.
     */
    private LicenseManager appComponent;

    /**
     * Switches panels. It acts only on a TextView that is not yet selected, so clicking the
     * current choice again does nothing. It hides every visible panel, clears the selection on
     * every choice, then shows the clicked choice's panel, or adds it on the first click.
     */
    View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!v.isSelected() && v instanceof TextView) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                for (TextView tv : choiceViews) {
                    // Each panel is registered under its choice view's id written as a decimal
                    // string, the same key restoredPanel looks up.
                    String tag = String.valueOf(tv.getId());
                    if (fragmentManager.findFragmentByTag(tag) != null) {
                        // Only a visible panel is hidden, so no transaction is committed for a
                        // panel that is already hidden.
                        if (!fragmentManager.findFragmentByTag(tag).isHidden()) {
                            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(tag)).commit();
                        }
                    }
                    tv.setSelected(false);
                }
                String tag = String.valueOf(v.getId());
                if (fragmentManager.findFragmentByTag(tag) != null) {
                    fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag(tag)).commit();
                } else {
                    // On the first click the panel comes from the view's tag set in onCreateView
                    // and is added to the container under the id tag, so later clicks take the
                    // show branch.
                    fragmentManager.beginTransaction().add(R.id.create_release_container, (Fragment)v.getTag(), tag).commit();
                }
                // The selected state marks the current choice; the check at the top of onClick
                // relies on it to ignore repeat clicks.
                v.setSelected(true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        appComponent = LicenseManager.Companion.getInstance();

        // Inflate View using databinding
        CreateReleaseBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_create_release, container, false);
        // The layout binds the shared theme colors; loadRelease uses the same colors to tint the
        // photo placeholder.
        binding.setItem(SplashActivity.themeColors);
        View rootView = binding.getRoot();
        // The restored panels are looked up before the tags are set, so each tag and field points
        // at the fragment the manager actually holds. Otherwise save, load and validate would read
        // an unattached copy.
        generalInfo = restoredPanel(R.id.general_release_info_choice, generalInfo);
        compensationInfo = restoredPanel(R.id.compensation_info_choice, compensationInfo);
        modelInfo = restoredPanel(R.id.model_or_property_info_choice, modelInfo);
        witnessInfo = restoredPanel(R.id.witness_info_choice, witnessInfo);
        customInfo = restoredPanel(R.id.custom_info_choice, customInfo);
        generalChoice = rootView.findViewById(R.id.general_release_info_choice);
        generalChoice.setTag(generalInfo);
        compensationChoice = rootView.findViewById(R.id.compensation_info_choice);
        compensationChoice.setTag(compensationInfo);
        modelChoice = rootView.findViewById(R.id.model_or_property_info_choice);
        modelChoice.setTag(modelInfo);
        witnessChoice = rootView.findViewById(R.id.witness_info_choice);
        witnessChoice.setTag(witnessInfo);
        customChoice = rootView.findViewById(R.id.custom_info_choice);
        customChoice.setTag(customInfo);
        generalChoice.setText(getResources().getString(R.string.general_information_title));
        modelChoice.setText(getResources().getString(R.string.model_information_title));
        witnessChoice.setText(getResources().getString(R.string.witness_information_title));
        customChoice.setText(getResources().getString(R.string.custom_information_title));
        compensationChoice.setText(getResources().getString(R.string.compensation));

        // The list order here decides the order in which the click listener hides panels; the
        // initial clicks below follow their own order.
        choiceViews.add(generalChoice);
        choiceViews.add(modelChoice);
        choiceViews.add(witnessChoice);
        choiceViews.add(compensationChoice);
        choiceViews.add(customChoice);

        generalChoice.setOnClickListener(choiceClickListener);
        modelChoice.setOnClickListener(choiceClickListener);
        witnessChoice.setOnClickListener(choiceClickListener);
        customChoice.setOnClickListener(choiceClickListener);
        compensationChoice.setOnClickListener(choiceClickListener);

        // Clicking custom, compensation, witness, model and then general adds each panel once,
        // hiding the one before it. After the last click, general is the visible and selected
        // panel.
        customChoice.performClick();
        compensationChoice.performClick();
        witnessChoice.performClick();
        modelChoice.performClick();
        generalChoice.performClick();

        //LOAD INTERSTITIAL ADS
        loadInterstitialAd();

        return rootView;
    }

    // After a recreation the panel added before comes back under its tag, and that one is shown.
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredPanel(int choiceId, T panel) {
        Fragment restored = getActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(choiceId));
        return restored != null ? (T) restored : panel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Saves the current form as a draft of the selected profile and returns true; any exception
     * while reading the panels or writing the row is printed and gives false. Checkbox states are
     * stored as 1 or 0, spinners as item positions. No signatures or compensation go into a draft,
     * which is why loadRelease reads those only for releases.
     */
    public boolean saveRelease(Activity activity) {

        int profileId;
        int templateId;
        byte[] photo = null;
        int logo;
        int header;
        int witness;
        int extraInfo;
        int shootDate;
        String shootDateText;
        int templateCustomId;
        String templateTitle;
        String templateText;
        String templateFields;
        int countryId;
        String genderOther;
        int ethnicityId;
        String releaseName;
        String modelName;
        String modelPhone;
        String modelEmail;
        int modelBirthYear;
        int modelBirthMonth;
        int modelBirthDay;
        int modelGender;
        String modelStreet;
        String modelCity;
        String modelState;
        String modelPostal;
        String modelGuardian;
        String witnessName;
        String witnessStreet;
        String witnessCity;
        String witnessState;
        String witnessPostal;
        int witnessCountryId;
        String customInfo;
        String propertyInfo;
        // The helper is closed on both the success and the failure path below.
        ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(activity);

        // The photo stays null unless one was chosen; it is stored as PNG bytes taken from the
        // photo view's bitmap.
        if (generalInfo.photoSelected) {
            photo = AppUtils.toPngBytes(((BitmapDrawable)generalInfo.getPhotoView().getDrawable()).getBitmap());
        }
        logo = generalInfo.getLogoCheckBox().isChecked() ? 1 : 0;
        header = generalInfo.getHeaderCheckBox().isChecked() ? 1 : 0;
        witness = generalInfo.getWitnessCheckBox().isChecked() ? 1 : 0;
        extraInfo = generalInfo.getExtraInfoCheckBox().isChecked() ? 1 : 0;
        // Page 1 of the creation activity's pager holds the template editor. Its custom template
        // id, title, text and fields are saved with the draft, and loadRelease writes them back
        // into the same page.
        TemplateEditFragment templateFragment = (TemplateEditFragment)((CreationActivity)getActivity()).getPagerAdapter().getItem(1);

        // The shoot date flag is 1 only when its box is checked and the text contains a slash. A
        // checked box whose text has no slash saves flag 0 with an empty text, the same test
        // validateRelease and createRelease apply.
        shootDate = 0;
        shootDateText = "";
        if (generalInfo.getShootDateCheckBox().isChecked()) {
            String dateString = generalInfo.getShootingDateView().getText().toString();
            if (dateString.contains("/")) {
                shootDate = 1;
                shootDateText = dateString;
            }
        }

        try {

            profileId = MainActivity.selectedProfileId;
            templateId = generalInfo.getSelectedTemplateId();

            templateCustomId = templateFragment.getTemplateId();
            templateTitle = templateFragment.getTitle();
            templateText = templateFragment.getText();
            templateFields = templateFragment.getFields();


            // --------- MODEL INFO --------
            genderOther = modelInfo.getGenderOtherEdit().getText().toString();
            // Spinner positions, not labels, are stored; validateRelease treats position 0 as
            // nothing chosen.
            ethnicityId = modelInfo.getEthnicitySpinner().getSelectedItemPosition();

            // DATA

            releaseName = generalInfo.getReleaseNameInput().getText().toString();
            // Stored as createRelease stores it, so that loadRelease splits it back.
            modelName = generalInfo.isPropertyTemplate ? modelInfo.getFirstNameEdit().getText().toString()
                    : modelInfo.getFirstNameEdit().getText().toString() + " " + modelInfo.getLastNameEdit().getText().toString();
            modelPhone = modelInfo.getPhoneEdit().getText().toString();
            modelEmail = modelInfo.getEmailEdit().getText().toString();
            modelBirthYear = modelInfo.getBirthYearSpinner().getSelectedItemPosition();
            modelBirthMonth = modelInfo.getBirthMonthSpinner().getSelectedItemPosition();
            modelBirthDay = modelInfo.getBirthDaySpinner().getSelectedItemPosition();
            modelGender = modelInfo.getGender();
            modelStreet = modelInfo.getStreetEdit().getText().toString();
            modelCity = modelInfo.getCityEdit().getText().toString();
            modelState = modelInfo.getStateEdit().getText().toString();
            countryId = modelInfo.getCountrySpinner().getSelectedItemPosition();
            modelPostal = modelInfo.getPostalCodeEdit().getText().toString();
            modelGuardian = modelInfo.getGuardianNameEdit().getText().toString();
            witnessName = witnessInfo.getNameField().getText().toString();
            witnessStreet = witnessInfo.getStreetField().getText().toString();
            witnessCity = witnessInfo.getCityField().getText().toString();
            witnessState = witnessInfo .getStateField().getText().toString();
            witnessCountryId= witnessInfo.getCountrySpinner().getSelectedItemPosition();
            witnessPostal = witnessInfo.getPostalCodeField().getText().toString();
            propertyInfo = modelInfo.getPropertyInfoEdit().getText().toString();
            // The local customInfo string shadows the panel field, so the panel is reached through
            // this.
            customInfo = this.customInfo.getFieldValues();

            // Arguments are positional and must follow saveDraft's parameter order; swapping two
            // strings of the same type would store them in each other's columns without any error.
            dbHelper.saveDraft(profileId, templateId, releaseName, photo, modelName, modelPhone, modelEmail,
                    modelBirthYear, modelBirthMonth, modelBirthDay, modelGender, modelStreet, modelCity, modelState,
                    countryId, modelPostal, modelGuardian, witnessName, witnessStreet, witnessCity, witnessState,
                    witnessCountryId, witnessPostal, propertyInfo, logo, witness, extraInfo, customInfo,
                    templateCustomId, templateTitle, templateText, templateFields, genderOther, ethnicityId, header, shootDateText, shootDate);

            dbHelper.close();

        } catch (Exception e) {

            e.printStackTrace();
            dbHelper.close();
            return false;
        }
        return true;
    }

    /**
     * Fills the panels from the release with the given id when editId is above -1, otherwise from
     * the first draft of the selected profile. Columns are read by index, and the two row layouts
     * differ from column 27 on. It returns false after printing any exception, and true once every
     * field is set.
     */
    public boolean loadRelease(Activity activity, int editId) {

        ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(activity);
        Cursor cursor = null;
        try {
            if (editId > -1) {
                cursor = dbHelper.getRelease(editId);
            } else {
                cursor = dbHelper.getDrafts(MainActivity.selectedProfileId);
            }

            // The result of moveToFirst is not checked; for an empty cursor the next read throws,
            // and the catch below turns that into false.
            cursor.moveToFirst();
            // Column 1 holds the template id, which is turned into a position in the general
            // panel's template id list before selecting it.
            generalInfo.selectTemplate(generalInfo.getTemplateIds().indexOf(cursor.getInt(1)));
            generalInfo.getReleaseNameInput().setText(cursor.getString(2));
            // Column 3 is the photo. Without one, the view gets the tinted camera placeholder and
            // photoSelected is cleared, so validateRelease lists the photo as missing.
            if (cursor.getBlob(3) != null) {
                generalInfo.getPhotoView().setColorFilter(null);
                Bitmap bitmap = AppUtils.bytesToBitmap(cursor.getBlob(3));
                generalInfo.getPhotoView().setImageBitmap(bitmap);
                generalInfo.photoSelected = true;
            } else {
                generalInfo.getPhotoView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.camera));
                generalInfo.getPhotoView().setColorFilter(SplashActivity.themeColors.tintColor);
                generalInfo.photoSelected = false;
            }
            String modelFirstName;
            String modelLastName;
            String model = cursor.getString(4);
            // Splits the stored name on single spaces, keeps the first word as first name and the
            // last word as last name, and drops any words between. For example "A B C" becomes "A"
            // and "C". A stored "X " splits to one word, because trailing empty parts are removed,
            // so the whole "X " becomes the first name.
            String[] modelName = model.split(Pattern.quote(" "));
            if (modelName.length > 1) {
                modelFirstName = modelName[0];
                modelLastName = modelName[modelName.length-1];
            } else {
                modelFirstName = model;
                modelLastName = "";
            }
            modelInfo.getFirstNameEdit().setText(modelFirstName);
            modelInfo.getLastNameEdit().setText(modelLastName);
            modelInfo.getPhoneEdit().setText(cursor.getString(5));
            modelInfo.getEmailEdit().setText(cursor.getString(6));
            // The saved spinner positions are restored directly, matching how saveRelease and
            // createRelease store them.
            modelInfo.getBirthYearSpinner().setSelection(cursor.getInt(7));
            modelInfo.getBirthMonthSpinner().setSelection(cursor.getInt(8));
            modelInfo.getBirthDaySpinner().setSelection(cursor.getInt(9));
            modelInfo.setGender(cursor.getInt(10));
            modelInfo.getStreetEdit().setText(cursor.getString(11));
            modelInfo.getCityEdit().setText(cursor.getString(12));
            modelInfo.getStateEdit().setText(cursor.getString(13));
            modelInfo.getCountrySpinner().setSelection(cursor.getInt(14));
            modelInfo.getPostalCodeEdit().setText(cursor.getString(15));
            modelInfo.getGuardianNameEdit().setText(cursor.getString(16));
            witnessInfo.getNameField().setText(cursor.getString(17));
            witnessInfo.getStreetField().setText(cursor.getString(18));
            witnessInfo.getCityField().setText(cursor.getString(19));
            witnessInfo.getStateField().setText(cursor.getString(20));
            witnessInfo.getCountrySpinner().setSelection(cursor.getInt(21));
            witnessInfo.getPostalCodeField().setText(cursor.getString(22));
            modelInfo.getPropertyInfoEdit().setText(cursor.getString(23));

            // Columns 25, 26 and 32 hold the logo, witness and extra info flags as 1 or 0; any
            // other value leaves the box unchecked.
            generalInfo.getLogoCheckBox().setChecked(cursor.getInt(25) == 1);
            generalInfo.getWitnessCheckBox().setChecked(cursor.getInt(26) == 1);
            generalInfo.getExtraInfoCheckBox().setChecked(cursor.getInt(32) == 1);

            modelInfo.getGenderOtherEdit().setText(cursor.getString(33));
            modelInfo.getEthnicitySpinner().setSelection(cursor.getInt(34));

            // Column 35 is the header flag, read at the same index for drafts and releases.
            generalInfo.getHeaderCheckBox().setChecked(cursor.getInt(35) == 1);
            // The shooting date and its flag are columns 40 and 41 of a release, 36 and 37 of a
            // draft.
            int shootDateColumn = editId > -1 ? 40 : 36;
            // The flag column directly follows the date column, so a release reads the flag from
            // 41 and a draft from 37. The date text is filled in only when the flag is 1.
            boolean includeShootDate = cursor.getInt(shootDateColumn + 1) == 1;
            generalInfo.getShootDateCheckBox().setChecked(includeShootDate);
            if (includeShootDate) {
                generalInfo.getShootingDateView().setText(cursor.getString(shootDateColumn));
            }
            if (editId > -1) {
                // Only releases hold the compensation, in columns 36 to 38.
                generalInfo.getCompensationCheckBox().setChecked(cursor.getInt(36) == 1);
                compensationInfo.getAmountInput().setText(cursor.getString(37));
                compensationInfo.getTaxIdInput().setText(cursor.getString(38));
                // A release keeps the custom field values in column 31, where a draft keeps
                // template fields instead.
                customInfo.setFieldValues(cursor.getString(31));
            } else {
                // A draft keeps the custom values in column 27 and the template id, title, text
                // and fields in 28 to 31. These go back into pager page 1, the page saveRelease
                // read them from.
                customInfo.setFieldValues(cursor.getString(27));
                TemplateEditFragment templateFragment = (TemplateEditFragment)((CreationActivity)getActivity()).getPagerAdapter().getItem(1);
                templateFragment.setTemplateId(cursor.getInt(28));
                templateFragment.setTitle(cursor.getString(29));
                templateFragment.setText(cursor.getString(30));
                templateFragment.setFields(cursor.getString(31));
            }

            // Both resources are closed on success; the catch closes them too, checking the cursor
            // for null in case the query itself failed.
            dbHelper.close();
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            dbHelper.close();
            return false;
        }

        return true;
    }

    /**
     * Collects the labels of required fields left blank and shows them in a confirmation dialog.
     * Only a missing first or last name on a non-property template blocks creation, with a toast;
     * the other blanks are listed but Yes still creates the release.
     */
    public void validateRelease(final Activity activity) {
        ArrayList<String> blankRequiredItems = new ArrayList<>();

        if (generalInfo.getReleaseNameInput().getText().toString().length() <= 0) {
            // Release name is blank
            blankRequiredItems.add(((TextInputLayout) generalInfo.getReleaseNameInput().getParent().getParent()).getHint().toString());
        }

        if (!generalInfo.photoSelected) {
            // Photo is not selected
            blankRequiredItems.add(generalInfo.getPhotoHintView().getText().toString());
        }

        // Property templates require the property description; model templates skip this check.
        if (generalInfo.isPropertyTemplate && modelInfo.getPropertyInfoEdit().getText().toString().length() <= 0) {
            // Property name is blank
            blankRequiredItems.add(((TextInputLayout) modelInfo.getPropertyInfoEdit().getParent().getParent()).getHint().toString());
        }

        // The name checks set bits instead of adding labels: 1 for a blank first name and 2 for a
        // blank last name. For example, a filled first name with a blank last name gives 2, which
        // picks the last_name_missing toast below.
        int modelNameMissingStatus = 0;
        if (!generalInfo.isPropertyTemplate && modelInfo.getFirstNameEdit().getText().toString().length() <= 0) {
            // First name is blank
            modelNameMissingStatus += 1;
        } else if (generalInfo.isPropertyTemplate && modelInfo.getFirstNameEdit().getText().toString().length() <= 0) {
            // Property manager name is blank
            blankRequiredItems.add(((TextInputLayout) modelInfo.getFirstNameEdit().getParent().getParent()).getHint().toString());
        }

        if (!generalInfo.isPropertyTemplate && modelInfo.getLastNameEdit().getText().toString().length() <= 0) {
            // Last name is blank
            modelNameMissingStatus += 2;
        }

        if (modelInfo.getPhoneEdit().getText().toString().length() <= 0) {
            // Model phone is blank
            blankRequiredItems.add(((TextInputLayout) modelInfo.getPhoneEdit().getParent().getParent()).getHint().toString());
        }

        if (modelInfo.getEmailEdit().getText().toString().length() <= 0) {
            // Model email is blank
            blankRequiredItems.add(((TextInputLayout) modelInfo.getEmailEdit().getParent().getParent()).getHint().toString());
        }

        // Ethnicity is required only on non-property templates; position 0 counts as not chosen.
        if (!generalInfo.isPropertyTemplate && modelInfo.getEthnicitySpinner().getSelectedItemPosition() == 0) {
            // Ethnicity not chosen
            blankRequiredItems.add(getString(R.string.ethnicity_hint));
        }

        // One label covers all three birthday spinners, added when any of them is still at
        // position 0.
        if (modelInfo.getBirthYearSpinner().getSelectedItemPosition() == 0
                || modelInfo.getBirthMonthSpinner().getSelectedItemPosition() == 0
                || modelInfo.getBirthDaySpinner().getSelectedItemPosition() == 0) {
            // Model birth year, month, or day not selected
            blankRequiredItems.add(getString(R.string.birthday_hint));
        }

        if (modelInfo.getStreetEdit().getText().toString().length() <= 0
                || modelInfo.getCityEdit().getText().toString().length() <= 0
                || modelInfo.getStateEdit().getText().toString().length() <= 0
                || modelInfo.getPostalCodeEdit().getText().toString().length() <= 0) {
            // Model address is blank
            blankRequiredItems.add(modelInfo.getAddressHint().getText().toString());
        }

        // Minor templates also require the guardian's name and, below, the guardian's signature.
        if (generalInfo.isMinorTemplate && modelInfo.getGuardianNameEdit().getText().toString().length() <= 0) {
            // Guardian name is blank
            blankRequiredItems.add(((TextInputLayout) modelInfo.getGuardianNameEdit().getParent().getParent()).getHint().toString());
        }

        // A signature counts as missing while its view has no drawable; createRelease uses the
        // same test to decide whether to encode one.
        if (modelInfo.getSignatureView().getDrawable() == null) {
            // Model signature is blank
            blankRequiredItems.add(modelInfo.getSignatureHint().getText().toString());
        }
        
        if (generalInfo.isMinorTemplate && modelInfo.getGuardianSignatureView().getDrawable() == null) {
            // Guardian signature is blank
            blankRequiredItems.add(modelInfo.getGuardianSignatureView().getContentDescription().toString());
        }

        // The witness name, address and signature are required only when the witness box is
        // checked.
        if (generalInfo.getWitnessCheckBox().isChecked() && witnessInfo.getNameField().getText().toString().length() <= 0) {
            // Witness name not selected
            blankRequiredItems.add(((TextInputLayout) witnessInfo.getNameField().getParent().getParent()).getHint().toString());
        }

        if (generalInfo.getWitnessCheckBox().isChecked()
                && (witnessInfo.getStreetField().getText().toString().length() <= 0
                || witnessInfo.getCityField().getText().toString().length() <= 0
                || witnessInfo.getStateField().getText().toString().length() <= 0
                || witnessInfo.getPostalCodeField().getText().toString().length() <= 0)) {
            // Witness address not fully filled
            blankRequiredItems.add(getResources().getString(R.string.witness_address_hint));
        }

        if (generalInfo.getWitnessCheckBox().isChecked() && witnessInfo.getSignatureView().getDrawable() == null) {
            // Witness signature is blank
            blankRequiredItems.add(witnessInfo.getSignatureView().getContentDescription().toString());
        }

        // The amount and tax id are required only when the compensation box is checked; a null or
        // empty text counts as blank.
        if (generalInfo.getCompensationCheckBox().isChecked()
                && (compensationInfo.getAmountInput().getText() == null
                || compensationInfo.getAmountInput().getText().toString().length() < 1)) {
            blankRequiredItems.add(((TextInputLayout) compensationInfo.getAmountInput().getParent().getParent()).getHint().toString());
        }

        if (generalInfo.getCompensationCheckBox().isChecked()
                && (compensationInfo.getTaxIdInput().getText() == null
                || compensationInfo.getTaxIdInput().getText().toString().length() < 1)) {
            blankRequiredItems.add(((TextInputLayout) compensationInfo.getTaxIdInput().getParent().getParent()).getHint().toString());
        }

        // The same slash test as in saveRelease and createRelease, so a checked date without a
        // slash is reported here.
        if (generalInfo.getShootDateCheckBox().isChecked()
                && !generalInfo.getShootingDateView().getText().toString().contains("/")) {
            blankRequiredItems.add(getString(R.string.shoot_date_hint));
        }

        // Status 0 means both names are present or the template is a property one, so the dialog
        // is shown.
        if (modelNameMissingStatus == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
            View dialogLayout = View.inflate(getActivity(), R.layout.create_release_notice_layout, null);
            // The checkbox state is read when Yes is pressed, not when the dialog is built, and is
            // passed on as 1 or 0.
            final CheckBox includeJpegCheckbox = dialogLayout.findViewById(R.id.include_jpeg);
            builder.setView(dialogLayout).setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            int jpegCheckboxState = includeJpegCheckbox.isChecked() ? 1 : 0;
                            // When the activity is editing an existing release, the user is first
                            // asked whether to delete the old one; otherwise the release is
                            // created at once.
                            if(((CreationActivity)getActivity()).getEditId()>-1) {
                                confirmDeleteOldRelease(jpegCheckboxState);
                            } else {
                                createRelease(jpegCheckboxState,activity);
                            }
                        }
                    });

            AlertDialog alert = builder.create();
            TextView noticeTextView = dialogLayout.findViewById(R.id.create_release_notice);
            // With blanks, the notice changes and the list shows their labels; with none, only the
            // plain notice is shown.
            if (blankRequiredItems.size() > 0) {
                noticeTextView.setText(getResources().getString(R.string.create_release_notification_blank_info));
                ListView blankInfo = dialogLayout.findViewById(R.id.create_release_blank_info);
                blankInfo.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_list_item, blankRequiredItems));
            } else {
                noticeTextView.setText(getResources().getString(R.string.create_release_notification));
            }
            alert.show();
        } else if (modelNameMissingStatus == 3) {
            Toast.makeText(getActivity(), getResources().getString(R.string.first_last_name_missing), Toast.LENGTH_SHORT).show();
        } else if (modelNameMissingStatus == 2) {
            Toast.makeText(getActivity(), getResources().getString(R.string.last_name_missing), Toast.LENGTH_SHORT).show();
        } else if (modelNameMissingStatus == 1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.first_name_missing), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows a non-cancelable progress dialog, then on a worker thread reads every panel, inserts
     * the release, generates its PDF, stores the preferences and optionally saves contacts. The
     * result step runs back on the UI thread. Success ends in a Drive backup, an interstitial ad
     * or finishing the activity; any exception shows a failure toast and returns to MainActivity.
     */
    void createRelease(final int includeJpg, final Activity activity) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
        progressDialog.setMessage(getResources().getString(R.string.creating_new_release_message));
        progressDialog.setCancelable(false);
        progressDialog.show();


        new Thread(new Runnable() {
            @Override
            public void run() {

                ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(activity);

                byte[] photo = null;
                byte[] modelSignature = null;
                byte[] guardianSignature = null;
                byte[] witnessSignature = null;

                // Each image is encoded as PNG only when present; an absent photo or signature is
                // stored as null.
                if (generalInfo.photoSelected) {
                    photo = AppUtils.toPngBytes(((BitmapDrawable)generalInfo.getPhotoView().getDrawable()).getBitmap());
                }
                if (modelInfo.getSignatureView().getDrawable() != null) {
                    modelSignature = AppUtils.toPngBytes(((BitmapDrawable)modelInfo.getSignatureView().getDrawable()).getBitmap());
                }
                if (modelInfo.getGuardianSignatureView().getDrawable() != null) {
                    guardianSignature = AppUtils.toPngBytes(((BitmapDrawable)modelInfo.getGuardianSignatureView().getDrawable()).getBitmap());
                }
                if (witnessInfo.getSignatureView().getDrawable() != null) {
                    witnessSignature = AppUtils.toPngBytes(((BitmapDrawable)witnessInfo.getSignatureView().getDrawable()).getBitmap());
                }

                String releaseName = generalInfo.getReleaseNameInput().getText().toString();
                // A blank name is replaced by a fixed label, so the "<id> <name>" file names built
                // later always have a name part.
                if (releaseName.length() <= 0) {
                    releaseName = getString(R.string.blank_name_description);
                }
                int logo = generalInfo.getLogoCheckBox().isChecked() ? 1 : 0;
                int header = generalInfo.getHeaderCheckBox().isChecked() ? 1 : 0;
                int witness = generalInfo.getWitnessCheckBox().isChecked() ? 1 : 0;
                int extraInfo = generalInfo.getExtraInfoCheckBox().isChecked() ? 1 : 0;
                // The compensation flag, amount and tax id are stored only for releases; drafts do
                // not keep them.
                int compensation = generalInfo.getCompensationCheckBox().isChecked() ? 1 : 0;

                int shootDate = 0;
                String shootDateText = "";
                if (generalInfo.getShootDateCheckBox().isChecked()) {
                    String dateText = generalInfo.getShootingDateView().getText().toString();
                    if (dateText.contains("/")) {
                        shootDate = 1;
                        shootDateText = dateText;
                    }
                }

                String model;

                // Property templates store only the first name field. Model templates store "first
                // last" with one space, which loadRelease splits back.
                if (!generalInfo.isPropertyTemplate) {
                    model = modelInfo.getFirstNameEdit().getText().toString() + " " + modelInfo.getLastNameEdit().getText().toString();
                } else {
                    model = modelInfo.getFirstNameEdit().getText().toString();
                }

                try {

                    int templateId = generalInfo.getSelectedTemplateId();
                    int profileId = MainActivity.selectedProfileId;
                    String modelPhone = modelInfo.getPhoneEdit().getText().toString();
                    String modelEmail = modelInfo.getEmailEdit().getText().toString();
                    String modelStreet = modelInfo.getStreetEdit().getText().toString();
                    String modelCity = modelInfo.getCityEdit().getText().toString();
                    String modelState = modelInfo.getStateEdit().getText().toString();
                    String modelPostal = modelInfo.getPostalCodeEdit().getText().toString();
                    String modelGuardian = modelInfo.getGuardianNameEdit().getText().toString();
                    String witnessName = witnessInfo.getNameField().getText().toString();
                    String witnessStreet = witnessInfo.getStreetField().getText().toString();
                    String witnessCity = witnessInfo.getCityField().getText().toString();
                    String witnessState = witnessInfo.getStateField().getText().toString();
                    String witnessPostal = witnessInfo.getPostalCodeField().getText().toString();
                    String customInfo = CreateReleaseFragment.this.customInfo.getFieldValues();
                    String propertyInfo = modelInfo.getPropertyInfoEdit().getText().toString();
                    String genderOther = modelInfo.getGenderOtherEdit().getText().toString();
                    String compensationAmount = compensationInfo.getAmountInput().getText().toString();
                    String compensationTaxId = compensationInfo.getTaxIdInput().getText().toString();
                    int ethnicityId = modelInfo.getEthnicitySpinner().getSelectedItemPosition();
                    int birthYear = modelInfo.getBirthYearSpinner().getSelectedItemPosition();
                    int birthMonth = modelInfo.getBirthMonthSpinner().getSelectedItemPosition();
                    int birthDay = modelInfo.getBirthDaySpinner().getSelectedItemPosition();
                    int gender = modelInfo.getGender();
                    int countryId = modelInfo.getCountrySpinner().getSelectedItemPosition();
                    int witnessCountryId = witnessInfo.getCountrySpinner().getSelectedItemPosition();
                    String releaseTemplateName = generalInfo.getSelectedTemplateName();
                    // The inner Runnable needs a final copy of releaseName to build the file
                    // paths.
                    final String savedReleaseName = releaseName;


                    // The arguments are positional and must follow insertRelease's order. The
                    // returned id names the PDF and the JPEG and is passed to the PDF generator.
                    final int newReleaseId = dbHelper.insertRelease(templateId, profileId, releaseName,
                            photo, model, modelPhone, modelEmail, birthYear, birthMonth, birthDay, gender,  // model info
                            modelStreet, modelCity, modelState, countryId, modelPostal, modelGuardian,  // model info
                            witnessName, witnessStreet, witnessCity, witnessState, witnessCountryId, witnessPostal,  // witness info
                            propertyInfo, modelSignature, guardianSignature, witnessSignature, logo, witness, extraInfo,
                            customInfo, genderOther, ethnicityId, header, compensation, compensationAmount, compensationTaxId, shootDateText, shootDate, releaseTemplateName);

                    // The helper is closed right after the insert; the catch also closes it for
                    // failures before this point.
                    dbHelper.close();

                    PdfDocumentGenerator pdfDocumentGenerator = new PdfDocumentGenerator(getActivity(), newReleaseId);
                    // includeJpg is the 1 or 0 from the notice dialog's checkbox.
                    pdfDocumentGenerator.generatePdf(includeJpg, false);

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The model's country position is remembered under its preference key.
                    editor.putInt(getResources().getString(R.string.NAL_pref_model_country), modelInfo.getCountrySpinner().getSelectedItemPosition());
                    editor.apply();
                    // The model and the witness become contacts only when the setting is on.
                    if (sharedPref.getBoolean(getString(R.string.NAL_pref_auto_save_contacts_on_release_key), true)) {
                        modelInfo.saveInfo();

                        // The witness is saved as a contact only when the witness box was checked.
                        if (witness == 1) {
                            witnessInfo.saveWitness();
                        }
                    }

                    Log.d("SAMLEE","IFCONDITION"+sharedPref.getBoolean(getString(R.string.NAL_pref_releases_drive_sync_key), false) +"_" + AppUtils.checkPlayServices(getActivity(), false));

                    // The dialog, file checks, backup and ad all touch the UI, so they run on the
                    // main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            progressDialog.dismiss();
                            // The Drive backup runs only when its preference is on (default off)
                            // and the Play Services check passes; otherwise the ad path is taken.
                            if (sharedPref.getBoolean(getString(R.string.NAL_pref_releases_drive_sync_key), false) && AppUtils.checkPlayServices(getActivity(), false)) {
                                ArrayList<ReleaseFile> releaseFiles = new ArrayList<>();
                                // Both paths use "<id> <name>" under the app and documents folders
                                // of external storage. For id 12 and the name "Shoot" they end in
                                // "12 Shoot.pdf" and "12 Shoot.jpg", the same names
                                // confirmDeleteOldRelease removes.
                                String documentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.appFolder + "/" + AppUtils.documentsFolder + "/" + newReleaseId + " " + savedReleaseName + ".pdf";
                                String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.appFolder + "/" + AppUtils.documentsFolder + "/" + newReleaseId + " " + savedReleaseName +".jpg";

                                Log.d("SAMLEE","RELEASE_NAMES"+documentPath+"_"+photoPath);

                                if (new File(documentPath).exists()) {
                                    // Type 0 marks the PDF and type 1 the JPEG; a file that does
                                    // not exist is not added.
                                    releaseFiles.add(new ReleaseFile(documentPath, 0));
                                }
                                if (new File(photoPath).exists()) {
                                    releaseFiles.add(new ReleaseFile(photoPath, 1));
                                }

                                Log.d("SAMLEE","FILESIZE"+releaseFiles.size());

                                if (releaseFiles.size() > 0) {
                                    // The helper is kept in a field because onActivityResult
                                    // passes the sign-in result back to it; the activity is not
                                    // finished here.
                                    driveBackupHelper = new DriveBackupHelper(CreateReleaseFragment.this, releaseFiles);
                                    driveBackupHelper.startBackup();
                                } else {
                                    // With nothing to upload, the activity finishes at once.
                                    activity.finish();
                                }
                            } else {
                                // The activity finishes when a loaded ad is closed, or at once
                                // when no ad is loaded or ads were skipped.
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            activity.finish();
                                        }
                                    });
                                    interstitialAd.show();

                                } else {
                                    activity.finish();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Closes the database if the insert or an earlier read threw.
                    dbHelper.close();
                    Log.d("CREATERELEASE", String.valueOf(e.getMessage()));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.create_release_failure_message), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                            // After a failure the user is sent to MainActivity and this activity
                            // is finished.
                            Intent intent = new Intent(activity, MainActivity.class);
                            startActivity(intent);
                            activity.finish();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both buttons create a new release with a new id. Yes first deletes the edited release's
     * database row, its "<id> <name>.pdf", "<id> <name>.jpg" and its "<id> <name>" folder. The
     * other button keeps them.
     */
    void confirmDeleteOldRelease(final int includeJpeg) {
        // Both buttons call createRelease, so the edited release always gets a new row and id,
        // whichever choice is made.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setMessage(getResources().getString(R.string.delete_old_release_message)).setCancelable(true)
                .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(getActivity());
                        File documentsFolder = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
                        // The folder tree is created if missing, so the File objects below point
                        // at an existing documents folder.
                        documentsFolder.mkdirs();
                        documentsFolder = new File(documentsFolder, AppUtils.documentsFolder);
                        documentsFolder.mkdirs();
                        // The old row is read again for its id in column 0 and its name in column
                        // 2, which together form its file names.
                        Cursor cursor = dbHelper.getRelease(((CreationActivity)getActivity()).getEditId());
                        cursor.moveToFirst();
                        // The row is deleted while the cursor stays open, so the id and name can
                        // still be read for the files below.
                        dbHelper.deleteRelease(cursor.getInt(0));
                        new File(documentsFolder, cursor.getInt(0) + " " + cursor.getString(2) + ".pdf").delete();
                        new File(documentsFolder, cursor.getInt(0) + " " + cursor.getString(2) + ".jpg").delete();
                        // The release's folder named "<id> <name>" is removed with everything
                        // inside it.
                        AppUtils.deleteDirectoryTree(new File(documentsFolder, cursor.getInt(0) + " " + cursor.getString(2)));
                        dbHelper.close();
                        cursor.close();
                        dialog.cancel();
                        // The dialog is dismissed before the new release is created, and the same
                        // JPEG choice is passed on.
                        createRelease(includeJpeg, getActivity());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.keep_old_release_too_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        createRelease(includeJpeg, getActivity());
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Request code 1 carries the Google sign-in result for the Drive backup started in
     * createRelease, so driveBackupHelper is already set by then. A failed sign-in finishes the
     * activity, and so does any other request code.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                // Any sign-in failure finishes the activity through this listener, while the same
                // task is handed to the backup helper created in createRelease.
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                getAccountTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        getActivity().finish();
                    }
                });
                driveBackupHelper.onSignInResult(getAccountTask);
                break;
            default:
                // Any request code other than 1 finishes the activity.
                getActivity().finish();
                break;
        }
    }

    public TextView getGeneralChoice() {
        return generalChoice;
    }

    public TextView getModelChoice() {
        return modelChoice;
    }

    public TextView getWitnessChoice() {
        return witnessChoice;
    }

    public TextView getCompensationChoice() {
        return compensationChoice;
    }

    public TextView getCustomChoice() {
        return customChoice;
    }

    /**
     * Loads an ad only when appComponent's text is empty or equals the free package label. Any
     * other text returns early and leaves interstitialAd null, which createRelease treats as no
     * ad.
     */
    private void loadInterstitialAd() {
        if (appComponent.getText().length() > 0 && !appComponent.getText().equals(getString(R.string.free_package_label))) {
            // Not ad version, don't load interstitial ad
            return;
        }
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.NAL_interstitial_ad_unit_id));
        // A default request with no extra targeting; loading runs in the background and
        // createRelease shows the ad only if it has finished loading.
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);
    }
}
