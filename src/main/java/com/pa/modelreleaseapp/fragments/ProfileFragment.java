/*
 * Edits the photographer profile held in the release database, shown as a form with text fields, a
 * country spinner, a logo image and a signature image. Outside mode 5, each field is written to
 * the database as soon as it loses focus, and each image is written when the gallery, camera or
 * drawing screen returns; in mode 5 nothing is written until the done button gathers every field
 * into one save. loadProfile fills the form from the row chosen by the shared
 * MainActivity.selectedProfileId. saveProfile either updates that row or inserts a new one and
 * stores the new id in the default shared preferences. onResume reloads the form unless skipReload
 * is false, which onActivityResult and mode 5 use to keep images that were just set.
 */
package com.pa.modelreleaseapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.pa.modelreleaseapp.DrawingActivity;
import com.pa.modelreleaseapp.HelperActivity;
import com.pa.modelreleaseapp.MainActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.databinding.ReleaseTemplateBaseBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.GenericFileProvider;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Hosts the profile form and also listens to the country spinner, so a country change is saved the
 * same way as a text field losing focus.
 */
public class ProfileFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private EditText legalName, businessName, phone, email, streetAddress, city, state, country,postalCode,companyName,companyAddress,companyEmail,
    companyPhone,companyWebsite;
    private Spinner countrySpinner;
    private ImageButton doneButton;


    /**
     * One Toast is created in onCreateView and reused for every message by replacing its text
     * before show().
     */
    private Toast toast;
    private ReleaseDatabaseHelper dbHelper;
    // -1: shown inside the main pager, 4: filling missing info, 5: changes are saved only when done is pressed
    private int mode;
    /**
     * When true, the next onResume reloads the form from the database. onActivityResult sets it to
     * false so the resume that follows a picker keeps the new image, and onResume sets it back to
     * true afterwards.
     */
    private boolean  skipReload = true;
    private Uri photoUri;
    /**
     * Target file of the current camera capture, set by captureImage and read by onActivityResult
     * for request codes 3 and 13.
     */
    private File photoFile;
    /**
     * True only while logoView shows a picked, captured or stored logo rather than the tinted
     * placeholder; done in mode 5 converts the logo to bytes only when this is set.
     */
    private boolean hasLogo;


    void setupCountrySpinner(){

        // The list follows the order of R.array.countries, and a position in it is what
        // saveProfile stores as the country value and loadProfile passes to setSelection.
        List<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countries)));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,list);
        dataAdapter.setDropDownViewResource(R.layout.simple_list_item);
        countrySpinner.setAdapter(dataAdapter);
        countrySpinner.setOnItemSelectedListener(this);
    }

    private ImageView  logoView, signatureView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        ReleaseTemplateBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile, container, false);
        // Binds the shared theme colours into the layout before the view is used.
        binding.setItem(SplashActivity.themeColors);
        View view = binding.getRoot();

        // Built on the application context so the toast is not tied to this fragment's activity.
        toast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_LONG);

        // Stays -1 when there are no arguments, because the resulting exception is swallowed; if
        // arguments exist without a "code" key, getInt gives 0 instead.
        mode = -1;


        try {
            mode = getArguments().getInt("code");

            // Mode 4 hides the logo and extra sections so only the fields checked for completeness
            // are shown.
            if (mode == 4) {
                view.findViewById(R.id.profile_logo_container).setVisibility(View.GONE);
                view.findViewById(R.id.profile_extra_container).setVisibility(View.GONE);
                toast.setText(getString(R.string.fill_missing_info_message));
                toast.show();

                Log.wtf("MISSING INFO","LINE 139");
            }
        }catch (Exception e){}




        // Inside the main pager, the scroll view is given the parent pager, and the done button is
        // hidden because every edit is already saved on focus loss.
        if(mode == -1) {
            ((ViewPagerScrollView) view.findViewById(R.id.profile_scrollView)).setParentPager((ViewPager) getActivity().findViewById(R.id.view_pager));
            view.findViewById(R.id.done_profile_button).setVisibility(View.GONE);
        }




        logoView =  view.findViewById(R.id.profile_logo);
        signatureView =  view.findViewById(R.id.profile_signature);
        legalName =  view.findViewById(R.id.profile_legal_name);
        businessName =  view.findViewById(R.id.profile_business_name);
        phone =  view.findViewById(R.id.photographer_phone);
        email =  view.findViewById(R.id.photographer_email);
        streetAddress =  view.findViewById(R.id.photographer_street_address);
        city =  view.findViewById(R.id.photographer_city);
        state = view.findViewById(R.id.photographer_state);
        country =  view.findViewById(R.id.photographer_country);
        countrySpinner = view.findViewById(R.id.photographer_country_spinner);
        postalCode = view.findViewById(R.id.photographer_postal_code);

        doneButton =  view.findViewById(R.id.done_profile_button);

        companyName = view.findViewById(R.id.company_name);
        companyAddress = view.findViewById(R.id.company_address);
        companyEmail = view.findViewById(R.id.company_email);
        companyPhone = view.findViewById(R.id.company_phone);
        companyWebsite = view.findViewById(R.id.company_website);


        setupCountrySpinner();


        // Mode 5 starts with an empty form: skipReload false makes the first onResume skip
        // loadProfile, and the logo starts as a tinted placeholder with hasLogo false.
        if (mode == 5) {
            skipReload = false;
            hasLogo = false;
            logoView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWindowBackground));

            if(MainActivity.selectedProfileId == -1){
                toast.setText(getResources().getString(R.string.profile_required_message));
                toast.show();
            }
        }


        // Offers a camera capture (request code 3) or a gallery pick (request code 1); both
        // results are handled in onActivityResult.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CharSequence[] items = {getResources().getString(R.string.take_picture), getResources().getString(R.string.select_image)};
                AppUtils.ItemAction[] actions = {new AppUtils.ItemAction() {
                    @Override
                    public void perform() {
                        captureImage(3);
                    }
                }, new AppUtils.ItemAction() {
                    @Override
                    public void perform() {
                        pickImage();
                    }
                }};

                AppUtils.showTitledItemsDialog(getActivity(), getString(R.string.recomended_logo_size), items, actions);
            }
        });


        // Offers a camera capture (request code 13) or the drawing screen (request code 2) for the
        // signature.
        signatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CharSequence[] items = {getResources().getString(R.string.take_picture), getResources().getString(R.string.virtual_sign)};
                AppUtils.ItemAction[] actions = {new AppUtils.ItemAction() {
                    @Override
                    public void perform() {
                        captureImage(13);
                    }
                }, new AppUtils.ItemAction() {
                    @Override
                    public void perform() {
                        Intent intent = new Intent(getActivity(), DrawingActivity.class);
                        startActivityForResult(intent, 2);
                    }
                }};

                AppUtils.showItemsDialog(getActivity(), items, actions);
            }
        });


        // Saves only when focus leaves the field and the mode is not 5. A name under three
        // characters, such as "Al" with length 2, shows an error instead of being saved.
        legalName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    if (legalName.getText().length() < 3) {
                        toast.setText(getResources().getString(R.string.profile_name_error));
                        toast.show();
                    } else {
                        saveProfile(legalName.getText().toString(), null, null, null
                                , null, null, null, null, null,-1,null,
                                null,null,null,null,null);
                    }
                }
            }
        });

        // Passes only the business name; every other argument is null and the country is -1.
        businessName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null, businessName.getText().toString(), null, null
                            , null, null, null, null, null,-1,null,
                            null,null,null,null,null);
                }
            }
        });

        // Sends the business name along with the phone; the remaining fields are null and the
        // country is -1.
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null, businessName.getText().toString(), null, null
                            , phone.getText().toString(), null, null, null, null,-1,null,
                            null,null,null,null,null);
                }
            }
        });

        // Same pattern as phone: the business name plus the email in its own argument position.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null, businessName.getText().toString(), null, null
                            , null, email.getText().toString(), null, null, null,-1,null,
                            null,null,null,null,null);
                }
            }
        });


        // The street address goes in the seventh argument; the business name is sent again as in
        // the other field listeners.
        streetAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null,businessName.getText().toString(), null, null
                            ,null, null, streetAddress.getText().toString(), null, null, -1, null,
                            null,null,null,null,null);
                }
            }
        });



        // City goes in the eighth argument, alongside the business name.
        city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null, businessName.getText().toString(), null, null
                            , null, null, null, city.getText().toString(), null,-1,null,
                            null,null,null,null,null);
                }
            }
        });



        // State goes in the ninth argument, alongside the business name.
        state.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null,businessName.getText().toString(), null, null
                            ,null, null, null, null, state.getText().toString(),-1,null,
                            null,null,null,null,null);
                }
            }
        });



        // The postal code follows the country argument, which is -1 here.
        postalCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null, businessName.getText().toString(), null, null
                            , null, null, null, null, null,-1,postalCode.getText().toString(),
                            null,null,null,null,null);
                }
            }
        });




        // The company fields occupy the last five arguments; this one fills the first of them.
        companyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null,businessName.getText().toString(), null, null
                            ,null, null, null, null, null,-1,null, companyName.getText().toString(),
                            null,null,null,null);
                }
            }
        });




        // Company address is the second of the five company arguments.
        companyAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null,businessName.getText().toString(), null, null
                            ,null, null, null, null, null,-1,null, null, companyAddress.getText().toString(), null,
                            null,null);
                }
            }
        });



        // Company email is the third of the five company arguments.
        companyEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null,businessName.getText().toString(), null, null
                            ,null, null, null, null, null,-1,null, null, null,companyEmail.getText().toString(), null,
                            null);
                }
            }
        });


        // Company phone is the fourth of the five company arguments.
        companyPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null,businessName.getText().toString(), null, null
                            ,null, null, null, null, null,-1,null, null, null,null, companyPhone.getText().toString(),
                            null);
                }
            }
        });

        // Company website is the last argument of saveProfile.
        companyWebsite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && mode != 5) {
                    saveProfile(null,businessName.getText().toString(), null, null
                            ,null, null, null, null, null,-1,null, null, null,null, null,
                            companyWebsite.getText().toString());
                }
            }
        });


        // Tints the done button with the current theme colour.
        doneButton.setColorFilter(SplashActivity.themeColors.themeColor);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // In mode 4 the screen closes only once AppUtils.isRecordComplete accepts the
                // selected profile; otherwise the missing-info message is shown again.
                if (mode == 4){

                    if(AppUtils.isRecordComplete(getActivity(),MainActivity.selectedProfileId)){
                        ((HelperActivity)getActivity()).finishWithoutResult();
                    }
                    else{
                        toast.setText(getResources().getString(R.string.fill_missing_info_message));
                        toast.show();

                        Log.wtf("MISSING INFO","LINE 401");
                    }
                }

                else if (mode == 5){

                    // Mode 5 checks the same three-character name rule as the focus listener, then
                    // saves every field in one call and closes the helper activity.
                    if (legalName.getText().length() < 3) {
                        toast.setText(getResources().getString(R.string.profile_name_error));
                        toast.show();
                    } else {

                        byte[] signatureBytes = null;
                        byte[] logoBytes = null;
                        // The signature drawable is assumed to be a BitmapDrawable, which holds
                        // for images set with setImageBitmap in onActivityResult and loadProfile.
                        Drawable drawable = signatureView.getDrawable();
                        if (drawable != null) {
                            signatureBytes = AppUtils.toPngBytes(((BitmapDrawable) drawable).getBitmap());
                        }

                        // Only a real logo is converted; the placeholder is left out so the
                        // profile is saved without a logo.
                        if (hasLogo) {
                            logoBytes = AppUtils.toPngBytes(((BitmapDrawable) logoView.getDrawable()).getBitmap());
                        }

                        // With mode 5, saveProfile always inserts, so this creates a new profile
                        // and makes it the selected one.
                        saveProfile(legalName.getText().toString(), businessName.getText().toString(), signatureBytes
                                , logoBytes, phone.getText().toString(), email.getText().toString(),
                                streetAddress.getText().toString(), city.getText().toString(), state.getText().toString(),countrySpinner.getSelectedItemPosition(),
                                postalCode.getText().toString(),companyName.getText().toString(),companyAddress.getText().toString(),
                                companyEmail.getText().toString(),companyPhone.getText().toString(),companyWebsite.getText().toString());
                        ((HelperActivity)getActivity()).finishWithoutResult();
                    }
                }

            }

        });


        return view;
    }






    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The camera may outlive this screen, so the file it writes to comes back with it.
        if (savedInstanceState != null) photoFile = (File) savedInstanceState.getSerializable("photoFile");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putSerializable("photoFile", photoFile);
    }


    @Override
    public void onResume(){
        super.onResume();

        // Reloads only when no image result has just arrived. A reload here would overwrite a
        // freshly chosen image with the stored one, or with the placeholder when nothing is
        // stored.
        if(skipReload){

            loadProfile();

        }

        skipReload = true;
    }




    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // Set for every result, including cancelled ones, so the onResume that follows always
        // skips one reload.
        skipReload = false;



        // Drawing result: the screen returns PNG-ready bytes in "drawing_bytes", which are shown
        // and, outside mode 5, saved directly as the signature.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            try{

                byte[] drawingBytes = data.getByteArrayExtra("drawing_bytes");
                signatureView.setImageBitmap(AppUtils.bytesToBitmap(drawingBytes));

                if(mode != 5){
                    saveProfile(null, null, drawingBytes, null,
                            null, null, null, null, null,-1,null,
                            null,null,null,null,null);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }


        // Gallery result for the logo; a missing Intent shows the loading error and leaves the
        // logo unchanged.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){

            if(null == data){
                toast.setText(getResources().getString(R.string.loading_image_error));
                toast.show();
                return;
            }

            try{

                Uri imageUri = data.getData();
                // Clears the placeholder tint so the picked image shows in its own colours.
                logoView.setColorFilter(null);

                // Corners are rounded before display, so the stored PNG is the rounded bitmap as
                // well.
                Bitmap bitmap = AppUtils.roundCorners(AppUtils.loadBitmap(getActivity(), imageUri, false,
                        200));


                logoView.setImageBitmap(bitmap);

                if(mode != 5){
                    saveProfile(null, null, null,
                            AppUtils.toPngBytes(bitmap), null, null, null,
                            null, null,-1,null,
                            null,null,null,null,null);
                }

                // Set only after the bitmap was shown, so a failed load keeps the previous hasLogo
                // value.
                hasLogo = true;

            }catch (Exception e){
                e.printStackTrace();
                toast.setText(getResources().getString(R.string.loading_image_error));
                toast.show();
            }
        }




        // Camera result for the logo. The photo is read back from photoFile, which may have been
        // restored in onCreate if the fragment was recreated while the camera ran.
        if(requestCode == 3 && resultCode == Activity.RESULT_OK){
            try{

                logoView.setColorFilter(null);
                // requireNonNull turns a failed decode into an exception, so the catch shows the
                // picture error instead of a blank logo.
                Bitmap bitmap  = AppUtils.roundCorners(
                        Objects.requireNonNull(AppUtils.decodeSampledFile(photoFile, 200)));

                logoView.setImageBitmap(bitmap);

                if(mode != 5){
                    saveProfile(null, null, null,
                            AppUtils.toPngBytes(bitmap), null, null, null,
                            null, null,-1,null,
                            null,null,null,null,null);
                }

                hasLogo = true;

            }catch (Exception e){
                e.printStackTrace();
                Log.d("PictureError", String.valueOf(e.getMessage()));
                toast.setText(getResources().getString(R.string.taking_picture_error));
                toast.show();
            }
        }




        // Camera result for the signature, decoded like the logo but with 300 passed to
        // decodeSampledFile.
        if(requestCode == 13 && resultCode == Activity.RESULT_OK){
            try{

                Bitmap bitmap  = AppUtils.roundCorners(
                        Objects.requireNonNull(AppUtils.decodeSampledFile(photoFile, 300)));
                signatureView.setImageBitmap(bitmap);

                if(mode != 5){
                    saveProfile(null, null, AppUtils.toPngBytes(bitmap), null,
                            null, null, null, null, null,-1,null,
                            null,null,null,null,null);
                }

            }catch (Exception e){
                e.printStackTrace();
                Log.d("PictureError", String.valueOf(e.getMessage()));
                toast.setText(getResources().getString(R.string.taking_picture_error));
                toast.show();
            }finally {
                // The photo file is deleted whether decoding worked or not; the signature is kept
                // only as the bitmap and its saved bytes.
                if(photoFile != null && photoFile.exists()){
                    photoFile.delete();
                }
            }


        }

    }




    /**
     * The chosen image comes back through onActivityResult as the Intent's data Uri under request
     * code 1.
     */
    void pickImage(){
        Intent pickImageIntent =  new Intent(Intent.ACTION_GET_CONTENT);
        pickImageIntent.setType("image/*");
        startActivityForResult(pickImageIntent, 1);
    }


    /**
     * The code is passed on as the request code, so onActivityResult can tell a logo capture (3)
     * from a signature capture (13).
     */
    void captureImage(int code){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);



        // The timestamp gives each capture a file name that differs from earlier ones, down to the
        // second.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date());

        //First create a folder
        File mainFolder = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
        // The app folder is created before its images subfolder, because the subfolder's File is
        // built inside it.
        mainFolder.mkdirs();

        File folder = new File(mainFolder, AppUtils.imagesFolder);
        folder.mkdirs();

        // Replaces any earlier photoFile, so only the most recent capture can be read back.
        photoFile = new File( folder, "MR " + timeStamp + ".JPEG");
        // The camera app receives a content Uri from the file provider, not a plain file path.
        photoUri = GenericFileProvider.getFileUri(getActivity(), photoFile);



        // Each activity that can handle the capture intent gets read and write access to the Uri,
        // so whichever camera app the user picks can write the photo.
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // With EXTRA_OUTPUT the camera writes the full image to photoFile, which is why the
        // results for codes 3 and 13 read the file and not the Intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(takePictureIntent, code);
    }




    /**
     * Saves the spinner position as the country value. Android also calls this for selections made
     * in code, such as loadProfile's setSelection, so the stored value can be written back
     * unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (mode != 5){
            saveProfile(null, businessName.getText().toString(), null, null, null,
                    null, null, null, null, position, null, null, null, null,
                    null,null);
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }



    /**
     * Opens a fresh database helper on every call and closes it, together with the cursor, before
     * returning.
     */
    public void loadProfile(){


        dbHelper = new ReleaseDatabaseHelper(getActivity());
        Cursor cursor = dbHelper.getProfile(MainActivity.selectedProfileId);


        // Fills the form only when exactly one row matches; any other count leaves the fields
        // untouched and just tints the logo placeholder.
        if(cursor.getCount() == 1){
            cursor.moveToFirst();

            // Column order read here: 0 id, 1 legal name, 2 business name, 3 logo, 4 signature, 5
            // phone, 6 email, 7 street, 8 city, 9 state, 10 country position, 11 postal code, 12
            // to 16 company name, address, email, phone and website.
            MainActivity.selectedProfileId = cursor.getInt(0);

            // A null text column leaves whatever the field already shows; it does not clear it.
            if(cursor.getString(1) != null){
                legalName.setText(cursor.getString(1));
            }

            if(cursor.getString(2) != null){
                businessName.setText(cursor.getString(2));
            }

            if(cursor.getBlob(3) != null){
                logoView.setColorFilter(null);
                logoView.setImageBitmap(AppUtils.bytesToBitmap(cursor.getBlob(3)));
                hasLogo = true;
            }else{
                // Without a stored logo the default image is put back with the background tint,
                // and hasLogo is cleared.
                logoView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.image));
                logoView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWindowBackground));
                hasLogo = false;
            }

            if(cursor.getBlob(4) != null){
                signatureView.setImageBitmap(AppUtils.bytesToBitmap(cursor.getBlob(4)));
            }else{
                // A missing signature clears the view, which also makes done in mode 5 save no
                // signature.
                signatureView.setImageBitmap(null);
            }


            if(cursor.getString(5) != null){
                phone.setText(cursor.getString(5));
            }

            if(cursor.getString(6) != null){
                email.setText(cursor.getString(6));
            }

            if(cursor.getString(7) != null){
                streetAddress.setText(cursor.getString(7));
            }


            if(cursor.getString(8) != null){
                city.setText(cursor.getString(8));
            }

            if(cursor.getString(9) != null){
                state.setText(cursor.getString(9));
            }

            // Set on every load; a null country column reads as 0, selecting the first country.
            countrySpinner.setSelection(cursor.getInt(10));



            if(cursor.getString(11) != null){
                postalCode.setText(cursor.getString(11));
            }


            if(cursor.getString(12) != null){
                companyName.setText(cursor.getString(12));
            }

            if(cursor.getString(13) != null){
                companyAddress.setText(cursor.getString(13));
            }




            if(cursor.getString(14) != null){
                companyEmail.setText(cursor.getString(14));
            }

            if(cursor.getString(15) != null){
                companyPhone.setText(cursor.getString(15));
            }

            if(cursor.getString(16) != null){
                companyWebsite.setText(cursor.getString(16));
            }


        }else {
            logoView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWindowBackground));
        }

        dbHelper.close();
        cursor.close();

    }




    //save  photographer profile
    void saveProfile(String legalName,String businessName,  byte[] signature, byte[] logo, String phone, String email, String streetAddress,
                     String city, String state,int country,String postalCode,String companyName,String companyAddress,String companyEmail,String companyPhone,String companyWebsite){




        // The helper takes the logo before the business name and the signature after it, which
        // differs from this method's own parameter order.
        dbHelper = new ReleaseDatabaseHelper(getActivity());
        Log.d("CountryPosition","Robin"+ country);

        // Updates the selected row unless no profile is selected (-1) or the mode is 5; otherwise
        // a new row is inserted.
        if(MainActivity.selectedProfileId > -1 && mode != 5){
            dbHelper.updateProfile(MainActivity.selectedProfileId, legalName,logo,businessName, signature, phone, email,streetAddress,city,state,country,postalCode,companyName
            ,companyAddress,companyEmail,companyPhone,companyWebsite);
        }else{
            // The new id becomes the app-wide selection and is saved in preferences under the
            // profile id key.
            MainActivity.selectedProfileId = dbHelper.insertProfile(legalName,logo,businessName, signature, phone, email,streetAddress,city,state,country,postalCode,companyName
                    ,companyAddress,companyEmail,companyPhone,companyWebsite);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putInt(getResources().getString(R.string.NAL_pref_profile_id_key), MainActivity.selectedProfileId);
            editor.apply();
        }


        dbHelper.close();


        // In the main pager the host is a MainActivity, and its profile list is refreshed after
        // every save.
        if(mode == -1){
            ((MainActivity)getActivity()).loadProfiles();
        }
    }




}
