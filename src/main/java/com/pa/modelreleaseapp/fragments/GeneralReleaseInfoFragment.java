/*
 * Drives the first page of the release-creation pager: loads the templates for the current
 * language from the database into four parallel lists, lets the user step through them with
 * wrapping buttons or preview their full text in a dialog, and picks the release photo from the
 * camera or an image picker. onCreateView borrows the title, witness and custom-info views from
 * the hosting CreationActivity, and takes the sibling info fragments from those views' tags.
 * showTemplate switches the model/property/minor mode of those fragments and the isProperty and
 * isMinor flags. On the first resume with an edit id, the release is loaded through the pager's
 * first fragment.
 */
package com.pa.modelreleaseapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pa.modelreleaseapp.CreationActivity;
import com.pa.modelreleaseapp.LicenseManager;
import com.pa.modelreleaseapp.MainActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A fragment containing general info, such as templates, release name and photo
 */
public class GeneralReleaseInfoFragment extends Fragment {
    /**
     * Shows the selected template's name; tapping it opens the preview dialog.
     */
    private TextView currentTemplateView;
    private EditText releaseNameField;
    private TextView releasePhotoHintView;
    private ImageView photoView;
    private CheckBox logoCheckBox;
    private CheckBox witnessCheckBox;
    private CheckBox includeExtraInfoCheckBox;
    private TextView titleView;
    private TextView witnessInfoView;
    private TextView extraInfoView;
    /**
     * This and infoFragment are not created here; onCreateView reads them from the tags of views
     * owned by CreationActivity.
     */
    private CustomInfoFragment customInfoFragment;
    private ModelOrPropertyInfoFragment infoFragment;

    /**
     * One Toast is built in onCreateView and reused, so each error message replaces the text of
     * the previous one.
     */
    private Toast toast;
    /**
     * Reset to false in onCreateView and set to true only after a picked or captured image has
     * been decoded and shown.
     */
    public boolean imageChanged;
    /**
     * showTemplate sets isProperty and isMinor together, so at most one is true after it runs;
     * onCreateView only ever sets one of them to true for the initial template.
     */
    public boolean isProperty = false;
    public boolean isMinor;
    /**
     * Makes onResume load an edited release at most once per fragment instance.
     */
    private boolean initialized=false;

    /**
     * Index shared by the four template lists; the step listeners and showTemplate move it.
     */
    private int selectedIndex = 0;

    /**
     * templateNames, templateTypes, templateIds and templateExtraInfos are parallel: the same
     * index describes the same template, and loadTemplates rebuilds all four together.
     */
    private ArrayList<String> templateNames = new ArrayList<String>();
    private ArrayList<String> templateTypes = new ArrayList<String>();
    private ArrayList<Integer> templateIds = new ArrayList<Integer>();
    private ArrayList<String> templateExtraInfos = new ArrayList<String>();


    /**
     * File target handed to the camera; it is saved in onSaveInstanceState and restored in
     * onCreateView so the request-3 result can still find the photo.
     */
    private Uri cameraPhotoUri;

    /**
     * Request code 1 is matched in onActivityResult.
     */
    void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Selects the given template and shows its name in {@link #currentTemplateView}. Updates the info fragment,
     * title and photo hint for the template type and shows/hides {@link #extraInfoView}
     * @param templateIndex the index of the template to show
     */
    public void showTemplate(int templateIndex) {
        // An out-of-range index is ignored, leaving the current selection and views unchanged.
        if(templateIndex>=0 && templateIndex<=templateNames.size()-1) {
            selectedIndex =templateIndex;
            currentTemplateView.setText(templateNames.get(selectedIndex));
            // The match is case-sensitive here; any type other than property or minor is handled
            // as a plain model template.
            if (templateTypes.get(selectedIndex).equals("property")) {
                infoFragment.showOwnerInfo();
                titleView.setText(getResources().getString(R.string.property_information_title));
                releasePhotoHintView.setText(getResources().getString(R.string.release_photo_hint_property));
                isProperty = true;
                isMinor = false;
            } else if(templateTypes.get(selectedIndex).equals("minor")) {
                infoFragment.showMinorInfo();
                titleView.setText(getResources().getString(R.string.model_information_title));
                releasePhotoHintView.setText(getResources().getString(R.string.release_photo_hint_model));
                isMinor = true;
                isProperty=false;
            } else {
                infoFragment.applyModelHints();
                titleView.setText(getResources().getString(R.string.model_information_title));
                releasePhotoHintView.setText(getResources().getString(R.string.release_photo_hint_model));
                isProperty = false;
                isMinor = false;
            }
            // A non-empty extra-info string is passed to customInfoFragment as its field names; an
            // empty one only hides the custom-info view.
            if(templateExtraInfos.get(selectedIndex).length()>0) {
                extraInfoView.setVisibility(View.VISIBLE);
                customInfoFragment.setFieldNames(templateExtraInfos.get(selectedIndex));
            } else {
                extraInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a file named MR plus a yyyy-MM-dd_HHmmss timestamp and .JPEG in the images folder
     * under the app folder on external storage, then starts the camera with request code 3. Two
     * captures in the same second get the same file name.
     */
    void openCamera() {
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date());
        File baseFolder = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
        // Both folder levels are created before the path is given to the camera, which writes
        // straight to that file.
        baseFolder.mkdirs();
        File folder = new File(baseFolder, AppUtils.imagesFolder);
        folder.mkdirs();
        File photoFile = new File(folder, "MR " + timeStamp + ".JPEG");
        cameraPhotoUri = Uri.fromFile(photoFile);
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
        startActivityForResult(takePicture, 3);
    }

    /**
     * Fill the {@link #templateIds}, {@link #templateNames}, {@link #templateTypes} and {@link #templateExtraInfos}
     * with the templates of the current language loaded from the database.
     * Inserts default templates if there is none available.
     */
    void loadTemplates() {
        // Fresh lists are assigned instead of clearing the old ones, so a list obtained earlier
        // from getTemplateIds keeps its previous contents.
        templateIds = new ArrayList<Integer>();
        templateNames = new ArrayList<String>();
        templateTypes = new ArrayList<String>();
        templateExtraInfos = new ArrayList<String>();
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
        Cursor cursor = db.getTemplateList();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The language comes from the default shared preferences, falling back to the
        // default-language string resource.
        String currentLanguage = preferences.getString(getActivity().getString(R.string.pref_language_key),getActivity().getResources().getString(R.string.pref_language_default));
        while(cursor.moveToNext()) {
            // Filtering by language happens here, row by row: column 3 holds the language, and
            // columns 0, 1, 2 and 4 hold the id, name, type and extra info.
            if(currentLanguage.equals(cursor.getString(3))) {
                templateIds.add(cursor.getInt(0));
                templateNames.add(cursor.getString(1));
                templateTypes.add(cursor.getString(2));
                templateExtraInfos.add(cursor.getString(4));
            }

        }
        // When no template matches the language, the defaults are inserted and loaded.
        if(templateIds.size()==0) {
            // The recursive call stops only once a row for currentLanguage exists after the
            // defaults are inserted.
            db.insertDefaultTemplates(currentLanguage);
            cursor.close();
            db.close();
            loadTemplates();
        }
        else {
            cursor.close();
            db.close();
        }
    }

    /**
     * Shows a dialog box containing the complete text of current template.
     */
    void showPreviewDialog() {
        // The preview shows the selected template's full text and has its own next/previous
        // buttons.
        View v = View.inflate(getActivity(),R.layout.preview_template_layout, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.DialogStyle);
        builder.setView(v)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog is sized from the display after it is shown: on a 1080x1920 display with a
        // 16-pixel margin it becomes 1048 wide and 1872 tall.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int dimen = (int) getActivity().getResources().getDimension(R.dimen.views_margin);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width - 2*dimen;
        params.height = height - 3*dimen;
        dialog.getWindow().setAttributes(params);
        final View container = v.findViewById(R.id.template_container);
        // The container's minimum height matches the window height, so the tap-to-close area fills
        // the dialog.
        container.setMinimumHeight(height-3*dimen);
        final TextView templateNameView = (TextView)v.findViewById(R.id.dialog_current_template);
        final TextView templateTextView = (TextView)v.findViewById(R.id.template_text);
        // Tapping the name, the text or the empty container all cancel the dialog.
        templateNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        templateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        templateNameView.setText(templateNames.get(selectedIndex));
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
        // The full template text is read from column 2 of the row for the selected id; moveToFirst
        // expects that row to exist.
        Cursor cursor = db.getTemplate(templateIds.get(selectedIndex));
        cursor.moveToFirst();
        templateTextView.setText(cursor.getString(2));
        db.close();
        cursor.close();
        ImageButton nextButton = (ImageButton) v.findViewById(R.id.dialog_next_template);
        ImageButton prevButton = (ImageButton) v.findViewById(R.id.dialog_previous_template);
        // These listeners also move the fragment's own selection, so closing the dialog leaves the
        // page on the last previewed template.
        nextButton.setOnClickListener(new PreviewTemplateStepListener(1,templateNameView,templateTextView));
        prevButton.setOnClickListener(new PreviewTemplateStepListener(-1,templateNameView,templateTextView));
    }

    public GeneralReleaseInfoFragment() {
    }

    public EditText getReleaseName() {
        return releaseNameField;
    }

    public TextView getReleasePhotoHint() {
        return releasePhotoHintView;
    }

    /**
     * Returns -1 while no templates are loaded, instead of reading index 0 of an empty list.
     */
    public int getSelectedTemplateId() {
        return templateIds.size()==0?-1:templateIds.get(selectedIndex);
    }

    /**
     * Returns the live list, which loadTemplates replaces rather than refills.
     */
    public ArrayList<Integer> getTemplateIds() {
        return this.templateIds;
    }

    public ImageView getPhotoView() {
        return photoView;
    }

    public CheckBox getLogoCheckBox() {
        return logoCheckBox;
    }

    public CheckBox getWitnessCheckBox() {
        return witnessCheckBox;
    }

    public CheckBox getIncludeExtraInfoCheckBox() {
        return includeExtraInfoCheckBox;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image-picker result: the color filter is cleared so the photo shows its own colors
        // instead of the accent tint set in onCreateView. Any decoding exception and a missing
        // intent both end in the loading-error toast.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if(data!=null) {
                try {
                    Uri uri=data.getData();
                    photoView.setColorFilter(null);
                    photoView.setImageBitmap(AppUtils.roundCorners(AppUtils.loadBitmap(getActivity(),uri,false, 200)));
                    imageChanged = true;
                } catch(Exception e) {
                    e.printStackTrace();
                    toast.setText(getResources().getString(R.string.loading_image_error));
                    toast.show();
                }
            } else {
                toast.setText(getResources().getString(R.string.loading_image_error));
                toast.show();
            }
        }
        // Camera result: the image is read from cameraPhotoUri, not from the returned intent,
        // because the camera was told to write to that file. Results other than RESULT_OK leave
        // the photo unchanged for both request codes.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            try {
                photoView.setColorFilter(null);
                photoView.setImageBitmap(AppUtils.roundCorners(AppUtils.loadBitmap(getActivity(),cameraPhotoUri,true, 200)));
                imageChanged = true;
            }
            catch(Exception e) {
                e.printStackTrace();
                toast.setText(getResources().getString(R.string.taking_picture_error));
                toast.show();
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreateView.
        outState.putParcelable("cameraPhotoUri", cameraPhotoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The camera may outlive this screen, so the photo it writes comes back with it.
        if (savedInstanceState != null) cameraPhotoUri = savedInstanceState.getParcelable("cameraPhotoUri");
        View rootView = inflater.inflate(R.layout.fragment_general_info_fragment, container, false);
        // These casts require the host to be CreationActivity, and its model and custom choice
        // views must carry the matching fragments as tags before this view is created.
        titleView = ((CreationActivity)getActivity()).getModelChoice();
        infoFragment = (ModelOrPropertyInfoFragment)titleView.getTag();
        witnessInfoView = ((CreationActivity)getActivity()).getWitnessChoice();
        extraInfoView = ((CreationActivity)getActivity()).getCustomChoice();
        customInfoFragment = (CustomInfoFragment)extraInfoView.getTag();
        // Built on the application context, with empty text that is filled in before each show.
        toast=Toast.makeText(getActivity().getApplicationContext(),"", Toast.LENGTH_LONG);
        ViewPagerScrollView scrollView = (ViewPagerScrollView)rootView.findViewById(R.id.create_release_scrollView);
        scrollView.setBackgroundColor(SplashActivity.themeColors.backgroundColor);
        ViewPager pager = (ViewPager) getActivity().findViewById(R.id.creation_view_pager);
        // The scroll view is given the activity's creation pager.
        scrollView.setParentPager(pager);
        currentTemplateView = (TextView) rootView.findViewById(R.id.current_template);
        releaseNameField=(EditText) rootView.findViewById(R.id.release_name);
        releasePhotoHintView = (TextView) rootView.findViewById(R.id.release_photo_hint);
        releasePhotoHintView.setText(getResources().getText(R.string.release_photo_hint_model));
        photoView = (ImageView) rootView.findViewById(R.id.release_photo);
        imageChanged = false;
        logoCheckBox = (CheckBox)rootView.findViewById(R.id.logo_checkbox);
        // The logo option stays enabled only when the license text equals the pro or studio
        // package label; every other license disables it.
        if(!LicenseManager.Companion.getInstance().getText().equals(getString(R.string.pro_package_label)) &&
                !LicenseManager.Companion.getInstance().getText().equals(getString(R.string.studio_package_label))) {
            logoCheckBox.setEnabled(false);
        }
        witnessCheckBox = (CheckBox)rootView.findViewById(R.id.witness_checkbox);
        includeExtraInfoCheckBox = (CheckBox)rootView.findViewById(R.id.include_extra_info);
        // Templates are loaded before the initial selection is shown. Only the name and flags are
        // set here; showTemplate is not called, so the info fragments keep their current hints
        // until the user steps through the templates.
        loadTemplates();
        if(templateIds.size()>0) {
            currentTemplateView.setText(templateNames.get(selectedIndex));
            // Unlike showTemplate, the type is lowercased before it is compared here.
            if(templateTypes.get(selectedIndex).toLowerCase().equals("property")) {
                isProperty = true;
            }
            else if(templateTypes.get(selectedIndex).toLowerCase().equals("minor")) {
                isMinor=true;
            }
        }
        ImageButton nextButton = (ImageButton) rootView.findViewById(R.id.next_template);
        ImageButton prevButton = (ImageButton) rootView.findViewById(R.id.previous_template);
        nextButton.setOnClickListener(new TemplateStepListener(1));
        prevButton.setOnClickListener(new TemplateStepListener(-1));
        nextButton.setColorFilter(SplashActivity.themeColors.accentColor);
        prevButton.setColorFilter(SplashActivity.themeColors.accentColor);
        photoView.setColorFilter(SplashActivity.themeColors.accentColor);
        // Tapping the photo offers two choices whose callbacks match by position: take a picture
        // opens the camera, and select an image opens the picker.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence[] choices = {getResources().getString(R.string.take_picture), getResources().getString(R.string.select_image)};
                AppUtils.ItemAction[] callbacks = {
                        new AppUtils.ItemAction() {
                            @Override
                            public void perform() {
                                openCamera();
                            }
                        },new AppUtils.ItemAction() {
                            @Override
                            public void perform() {
                                openImagePicker();
                            }
                        }};
                AppUtils.showItemsDialog(getActivity(),choices,callbacks);
            }
        });
        // The witness info view is shown only while the witness box is checked.
        witnessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if(state) {
                    witnessInfoView.setVisibility(View.VISIBLE);
                }
                else {
                    witnessInfoView.setVisibility(View.GONE);
                }

            }
        });
        currentTemplateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviewDialog();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An edit id above -1 means an existing release is being edited; the release is loaded
        // into the pager's first fragment, and the flag stops later resumes from reloading it.
        int id = ((CreationActivity)getActivity()).getEditId();
        if(id>-1 && !initialized) {
            initialized = true;
            CreateReleaseFragment creationFragment = (CreateReleaseFragment)((CreationActivity)getActivity()).getPagerAdapter().getItem(0);
            creationFragment.loadRelease(getActivity(),id);
        }

    }

    /**
     * Steps to the next or previous template, wrapping around the template list.
     */
    private class TemplateStepListener implements View.OnClickListener {
        /**
         * +1 steps forward and -1 steps back.
         */
        int offset;

        TemplateStepListener(int offset) {
            this.offset = offset;
        }

        @Override
        public void onClick(View v) {
            if(templateIds.size()>0) {
                // Adding the list size keeps the dividend non-negative when stepping back. With 3
                // templates, index 0 with offset -1 gives (0-1+3)%3 = 2, and index 2 with offset
                // +1 gives (2+1+3)%3 = 0.
                int newIndex = (selectedIndex +offset+templateNames.size()) % templateNames.size();
                showTemplate(newIndex);
            }
        }
    }

    /**
     * Steps through the templates from the preview dialog and refreshes the template name and text shown in it.
     */
    private class PreviewTemplateStepListener extends TemplateStepListener {
        int offset2;
        TextView templateNameView;
        TextView templateTextView;
        PreviewTemplateStepListener(int offset,TextView templateNameView,TextView templateTextView) {
            super(offset);
            this.offset2 = offset;
            this.templateNameView = templateNameView;
            this.templateTextView = templateTextView;
        }

        @Override
        public void onClick(View v) {
            // The selection moves first, so the name and text below are read for the new index.
            super.onClick(v);
            templateNameView.setText(templateNames.get(selectedIndex));
            // The database is opened and closed on each step to fetch the text of the newly
            // selected template.
            ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
            Cursor cursor = db.getTemplate(templateIds.get(selectedIndex));
            cursor.moveToFirst();
            templateTextView.setText(cursor.getString(2));
            cursor.close();
            db.close();
        }

    }

}
