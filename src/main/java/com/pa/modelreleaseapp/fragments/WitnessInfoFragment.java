/*
 * Collects a witness's name, address, country and signature on one page of a view pager, and can
 * fill these fields from a stored contact. Tapping the signature offers a camera capture (request
 * 13) or a drawing screen (request 2), the import button opens a contact picker (request 9), and
 * onActivityResult routes each request code back into the views. contactId records which contact
 * was imported: it decides what the import button offers and is handed to ReleaseDatabaseHelper by
 * saveWitness. pictureFile is shared by takePicture and the result handler, and is kept in the
 * saved state so the capture can still be read and deleted after the fragment is recreated.
 */
package com.pa.modelreleaseapp.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import static android.app.Activity.RESULT_OK;

public class WitnessInfoFragment extends Fragment {
    public WitnessInfoFragment() { }
    private ImageView signatureView;
    private TextInputEditText nameField;
    private TextInputEditText streetField;
    private TextInputEditText cityField;
    private TextInputEditText stateField;
    private TextInputEditText countryField;
    private TextInputEditText postalCodeField;
    private Spinner countrySpinner;
    private ImageButton importButton;
    /**
     * -1 means no contact is imported; any value above -1 makes the import button offer a choice
     * instead of opening the picker directly.
     */
    private int contactId = -1;
    /**
     * Content URI for pictureFile, handed to the camera app as its output target.
     */
    private Uri pictureUri;
    /**
     * Where the camera writes the photo; the request-13 result decodes it and then deletes it.
     */
    private File pictureFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_witness_info, container, false);
        ViewPagerScrollView scrollView = rootView.findViewById(R.id.witnessInfo_scrollView);
        // SplashActivity.themeColors must already be set, or this throws before the view is built.
        scrollView.setBackgroundColor(SplashActivity.themeColors.backgroundColor);
        // The host activity must contain a ViewPager with id creation_view_pager, and
        // getActivity() must be non-null at this point.
        scrollView.setParentPager((ViewPager) getActivity().findViewById(R.id.creation_view_pager));
        this.countrySpinner = rootView.findViewById(R.id.witness_country_spinner);
        this.signatureView = rootView.findViewById(R.id.witness_signature);
        this.nameField = rootView.findViewById(R.id.witness_name);
        this.streetField = rootView.findViewById(R.id.witness_street_address);
        this.cityField = rootView.findViewById(R.id.witness_city);
        this.stateField = rootView.findViewById(R.id.witness_state);
        this.countryField = rootView.findViewById(R.id.witness_country);
        this.postalCodeField = rootView.findViewById(R.id.witness_postal_code);
        // The adapter has to exist before anything selects a spinner position, as resetFields and
        // the contact import both do.
        this.setupCountrySpinner();
        this.signatureView.setOnClickListener(v -> {
            // Options and actions are matched by index: the first label runs the first action, the
            // second label the second.
            CharSequence[] options = new CharSequence[]{getResources().getString(R.string.take_picture),
                    getResources().getString(R.string.virtual_sign)};
            AppUtils.ItemAction[] actions = new AppUtils.ItemAction[]{
                    new AppUtils.ItemAction() {
                @Override
                public void perform() {
                    // 13 is the request code onActivityResult checks before it decodes
                    // pictureFile.
                    takePicture(13);
                }
            }, new AppUtils.ItemAction() {
                @Override
                public void perform() {
                    Intent i = new Intent(getActivity(), DrawingActivity.class);
                    // The drawing screen's result is expected to carry the image bytes under
                    // "drawing_bytes".
                    startActivityForResult(i, 2);
                }
            }
            };
            AppUtils.showItemsDialog(getActivity(), options, actions);
        });
        this.importButton = rootView.findViewById(R.id.import_witness_info);
        importButton.setColorFilter(SplashActivity.themeColors.iconColor);
        this.importButton.setOnClickListener(v -> {
            // With a contact already imported, the user chooses between picking another contact
            // and clearing the form.
            if(contactId > -1) {
                CharSequence[] options = new CharSequence[]{getString(R.string.import_another_contact), getString(R.string.clear_current_info)};
                AppUtils.ItemAction[] actions = new AppUtils.ItemAction[]{new AppUtils.ItemAction() {
                    @Override
                    public void perform() {
                        openContactPicker();
                    }
                }, new AppUtils.ItemAction() {
                    @Override
                    public void perform() {
                        resetFields();
                    }
                }};
                AppUtils.showItemsDialog(getActivity(), options, actions);
            }else {
                openContactPicker();
            }
        });
        return rootView;
    }


    /**
     * Spinner positions follow the order of R.array.countries, and that position is what is
     * stored: saveWitness saves getSelectedItemPosition and the import restores it from column 9,
     * so reordering the array changes the meaning of saved rows.
     */
    void setupCountrySpinner(){
        String[] countries = getResources().getStringArray(R.array.countries);
        List<String> adapterItems = new ArrayList<>(Arrays.asList(countries));
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, adapterItems);
        countryAdapter.setDropDownViewResource(R.layout.simple_list_item);
        countrySpinner.setAdapter(countryAdapter);
    }

    /**
     * Returns to the not-imported state: contactId back to -1, the default icon scaled to
     * list_item_image_dim, cropped to a circle and tinted again, the text fields emptied and the
     * first country selected.
     */
    private void resetFields(){
        contactId = -1;
        importButton.setImageBitmap(AppUtils.cropCircle(AppUtils.scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.load_contact), getResources().getDimension(R.dimen.list_item_image_dim), true)));
        importButton.setColorFilter(SplashActivity.themeColors.iconColor);
        nameField.setText("");
        stateField.setText("");
        postalCodeField.setText("");
        countryField.setText("");
        cityField.setText("");
        streetField.setText("");
        countrySpinner.setSelection(0);
    }

    /**
     * Code 9 is passed both as the "code" extra and as the request code; the result must carry the
     * chosen id under "contactID".
     */
    private void openContactPicker(){
        Intent i = new Intent(getActivity(), HelperActivity.class);
        i.putExtra("code", 9);
        startActivityForResult(i, 9);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this screen, so the file it writes to comes back with it.
        if (savedInstanceState != null) pictureFile = (File) savedInstanceState.getSerializable("pictureFile");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "pictureFile" key that onCreate reads back; a null value is saved
        // when no picture was started.
        outState.putSerializable("pictureFile", pictureFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch also needs RESULT_OK, so a cancelled result leaves all views unchanged.
        if(requestCode == 2 && resultCode == RESULT_OK){
            try {
                //decode the drawn signature and show it
                byte[] bytes = data.getByteArrayExtra("drawing_bytes");
                // A missing extra makes bytes null, which throws inside the try; the catch only
                // logs, so the previous signature stays.
                this.signatureView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }catch (Exception e){e.printStackTrace();}
        }else if(requestCode == 9 && resultCode == RESULT_OK){
            ReleaseDatabaseHelper databaseHelper = new ReleaseDatabaseHelper(getActivity());
            // Columns are read by position: 0 id, 2 photo blob, 3 name, 6 street, 7 city, 8 state,
            // 9 country spinner position, 10 postal code.
            Cursor cursor = databaseHelper.getContact(data.getExtras().getInt("contactID"));
            // With no matching row the fields and contactId keep their previous values, but the
            // cursor and helper are still closed below.
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                this.contactId = cursor.getInt(0);
                if(cursor.getBlob(2) != null) {
                    // The tint is cleared so the contact's photo shows in its own colors; the
                    // fallback profile drawable is tinted with the theme icon color instead.
                    this.importButton.setColorFilter(null);
                    this.importButton.setImageBitmap(AppUtils.cropCircle(AppUtils.bytesToBitmap(cursor.getBlob(2))));
                }else{
                    importButton.setImageBitmap(AppUtils.cropCircle(AppUtils.scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.profile), getResources().getDimension(R.dimen.list_item_image_dim), true)));
                    importButton.setColorFilter(SplashActivity.themeColors.iconColor);
                }
                nameField.setText(cursor.getString(3));
                streetField.setText(cursor.getString(6));
                cityField.setText(cursor.getString(7));
                stateField.setText(cursor.getString(8));
                postalCodeField.setText(cursor.getString(10));
                countrySpinner.setSelection(cursor.getInt(9));
            }
            cursor.close();
            databaseHelper.close();
        }else if(requestCode == 13 && resultCode == RESULT_OK){
            //picture was taken, show it as the signature
            try {
                //decode bitmap from file and add it to signatureView
                Bitmap b = AppUtils.roundCorners(Objects.requireNonNull(AppUtils.decodeSampledFile(pictureFile, 300)));
                this.signatureView.setImageBitmap(b);
            } catch(Exception e){
                e.printStackTrace();
                Log.d("PictureError", String.valueOf(e.getMessage()));
            }finally{
                //still exists, delete it
                if(pictureFile != null && pictureFile.exists()){
                    // Inside finally, so the capture is deleted after both success and failure;
                    // the signature then exists only as the bitmap in the view.
                    pictureFile.delete();
                }

            }
        }
    }

    /**
     * A name shorter than two characters skips the save entirely, for example "A" writes nothing;
     * otherwise contactId is passed along, -1 when nothing was imported.
     */
    public void saveWitness(){
        if(nameField.getText().length() < 2) return;
        ReleaseDatabaseHelper databaseHelper = new ReleaseDatabaseHelper(getActivity());
        databaseHelper.saveContact(null, nameField.getText().toString(), null,
                null, streetField.getText().toString(),
                cityField.getText().toString(), stateField.getText().toString(),
                countrySpinner.getSelectedItemPosition(), postalCodeField.getText().toString(),
                0, 0, 0, 0,
                contactId, "", null, 0);
    }


        /**
         * Builds the file "MR <time to the second>.JPEG" in the app's images folder on external
         * storage, makes a content URI for it and starts the camera with the given request code.
         */
        void takePicture(int requestCodeTaker){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //create a new File
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault());
            String dateString = dateFormat.format(new Date());

            File dirFile = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
            // mkdirs also succeeds silently when the folders already exist; its result is not
            // checked.
            dirFile.mkdirs();
            File imagesDir = new File(dirFile, AppUtils.imagesFolder);
            imagesDir.mkdirs();
            pictureFile = new File(imagesDir, "MR " + dateString + ".JPEG");
            pictureUri = GenericFileProvider.getFileUri(getActivity(), pictureFile);
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Every activity that can handle the capture intent gets read and write access to the
            // URI, so whichever camera app the user picks can write the file.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, pictureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // EXTRA_OUTPUT makes the camera store the full image in pictureFile rather than return
            // a thumbnail in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            startActivityForResult(intent, requestCodeTaker);
        }


    /**
     * These getters return null until onCreateView has run.
     */
    public ImageView getSignatureView() {
        return signatureView;
    }

    public TextInputEditText getNameField() {
        return nameField;
    }

    public TextInputEditText getStreetField() {
        return streetField;
    }

    public TextInputEditText getCityField() {
        return cityField;
    }

    public TextInputEditText getStateField() {
        return stateField;
    }

    public Spinner getCountrySpinner() {
        return countrySpinner;
    }

    public TextInputEditText getPostalCodeField() {
        return postalCodeField;
    }
}
