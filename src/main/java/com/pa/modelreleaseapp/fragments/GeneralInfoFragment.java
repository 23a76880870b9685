/*
 * Runs the first page of the release-creation flow, where the user names a release, picks a photo,
 * sets which optional sections to include and chooses a template in the user's preferred language.
 * onCreateView wires the views and loads the templates from ReleaseDatabaseHelper into four
 * parallel lists; onResume restores checkbox and template choices from default SharedPreferences,
 * and onPause writes them back. selectTemplate is the single path that changes the chosen
 * template: it updates this page and the sibling model and custom-info fragments found through the
 * activity's view tags. Photos come back through onActivityResult from either the camera, which
 * writes into photoFile, or a content picker.
 */
package com.pa.modelreleaseapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pa.modelreleaseapp.CreationActivity;
import com.pa.modelreleaseapp.LicenseManager;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.GenericFileProvider;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GeneralInfoFragment extends Fragment {
    /**
     * Set true only after a gallery or camera image has been decoded into photoView; onCreateView
     * resets it to false for each new view.
     */
    public boolean photoSelected;
    /**
     * Both flags are set by selectTemplate and restorePreferences from the chosen template's type
     * string.
     */
    public boolean isMinorTemplate;
    public boolean isPropertyTemplate = false;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the gallery result from the camera result.
     */
    private final static int RESULT_GALLERY_FILE = 1;
    private final static int RESULT_CAMERA_FILE = 3;

    /**
     * Content URI for photoFile, built by GenericFileProvider in launchCamera and handed to the
     * camera app as its output target.
     */
    private Uri photoUri;
    /**
     * File the camera writes into. It is set in launchCamera and read in onActivityResult, and it
     * is saved in the instance state so it survives recreation in between.
     */
    private File photoFile;
    private Toast toast;
    private TextInputEditText releaseNameInput;
    private TextView photoHintView;
    private ImageView photoView;
    private CheckBox logoCheckBox;
    private CheckBox headerCheckBox;
    private CheckBox witnessCheckBox;
    private CheckBox extraInfoCheckBox;
    private CheckBox compensationCheckBox;
    private CheckBox shootDateCheckBox;
    private LinearLayout pickDateLayout;
    private TextView witnessView;
    private TextView compensationView;
    private TextView titleView;
    /**
     * Edition label source; the logo and header options are enabled only for the pro and studio
     * labels.
     */
    private LicenseManager editionInfo;
    /**
     * Both sibling fragments are taken from the tags of the activity's choice views, not from a
     * fragment manager.
     */
    private ModelInfoFragment modelInfoFragment;
    private CustomInfoFragment customInfoFragment;
    private TextView noticeView;
    private TextView templateNameView;
    /**
     * Guards onResume so that an edited release is loaded into the form only once, not on every
     * resume.
     */
    private boolean templateApplied = false;

    /**
     * These four lists are parallel: entry i of each describes the same template row. They are
     * filled only by queryTemplates, and templateIndex points into all of them.
     */
    private ArrayList<String> templateNames = new ArrayList<>();
    private ArrayList<String> templateTypes = new ArrayList<>();
    private ArrayList<Integer> templateIds = new ArrayList<>();
    private ArrayList<String> templateNotices = new ArrayList<>();
    private int templateIndex = 0;
    private TextView shootingDateView;

    /**
     * No-arg constructor required for Fragments
     */
    public GeneralInfoFragment() {
    }

    /**
     * Debug helper called at the end of onCreateView; it logs the release count, the template
     * count and each template id.
     */
    private void logDatabaseCounts() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
        Log.d("DBCOUNTCOUNT", "Count:" + db.countReleases());
        Log.d("DBTEMPLATECOUNT", "Count:" + db.countTemplates());
        Integer[] temp_ids = db.getTemplateIds();
        for (int i = 0; i < temp_ids.length; i++) {
            Log.d("TEMPLATEIDS", "" + temp_ids[i]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The camera may outlive this screen, so the file it writes to comes back with it.
        if (savedInstanceState != null) photoFile = (File) savedInstanceState.getSerializable("photoFile");
        // The edition label read from here decides below whether the logo and header checkboxes
        // stay enabled.
        editionInfo = LicenseManager.Companion.getInstance();
        View rootView = inflater.inflate(R.layout.fragment_general_info_fragment, container, false);

        //Cache Important Views
        try {
            // The activity owns the choice views, and the model and custom-info fragments are
            // stored as their tags. A failed cast or a null view here shows an error and finishes
            // the activity.
            titleView = ((CreationActivity) getActivity()).getModelChoice();
            modelInfoFragment = (ModelInfoFragment) titleView.getTag();
            witnessView = ((CreationActivity) getActivity()).getWitnessChoice();
            compensationView = ((CreationActivity) getActivity()).getCompensationChoice();
            noticeView = ((CreationActivity) getActivity()).getCustomChoice();
            customInfoFragment = (CustomInfoFragment) noticeView.getTag();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        // One reusable long toast whose text is replaced before each show, so messages replace
        // each other instead of stacking.
        toast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_LONG);
        ViewPagerScrollView scrollView = (ViewPagerScrollView) rootView.findViewById(R.id.create_release_scrollView);
        scrollView.setBackgroundColor(SplashActivity.themeColors.backgroundColor);
        ViewPager pager = (ViewPager) getActivity().findViewById(R.id.creation_view_pager);
        // The scroll view is handed the activity's pager.
        scrollView.setParentPager(pager);

        templateNameView = (TextView) rootView.findViewById(R.id.current_template);
        releaseNameInput = (TextInputEditText) rootView.findViewById(R.id.release_name);
        photoHintView = (TextView) rootView.findViewById(R.id.release_photo_hint);
        photoHintView.setText(getResources().getText(R.string.release_photo_hint_model));
        photoView = (ImageView) rootView.findViewById(R.id.release_photo);
        // A fresh view starts with no photo, so photoSelected must be false until onActivityResult
        // loads one.
        photoSelected = false;
        logoCheckBox = (CheckBox) rootView.findViewById(R.id.logo_checkbox);
        // Both checks compare the exact label strings: any edition other than pro or studio
        // disables the logo and header options.
        if (!editionInfo.getText().equals(getString(R.string.pro_package_label)) && !editionInfo.getText().equals(getString(R.string.studio_package_label))) {
            logoCheckBox.setEnabled(false);
        }
        headerCheckBox = (CheckBox) rootView.findViewById(R.id.header_checkbox);
        if (!editionInfo.getText().equals(getString(R.string.pro_package_label)) && !editionInfo.getText().equals(getString(R.string.studio_package_label))) {
            headerCheckBox.setEnabled(false);
        }
        witnessCheckBox = (CheckBox) rootView.findViewById(R.id.witness_checkbox);
        extraInfoCheckBox = (CheckBox) rootView.findViewById(R.id.include_extra_info);
        compensationCheckBox = (CheckBox) rootView.findViewById(R.id.compensation_checkbox);
        shootDateCheckBox = (CheckBox) rootView.findViewById(R.id.shoot_date);
        pickDateLayout = (LinearLayout) rootView.findViewById(R.id.pickADate);
        shootingDateView = (TextView) rootView.findViewById(R.id.shooting_date);
        ImageButton nextTemplate;
        ImageButton previousTemplate;
        // Templates must be loaded before onResume runs restorePreferences, which indexes into
        // these lists.
        loadTemplates();
        nextTemplate = (ImageButton) rootView.findViewById(R.id.next_template);
        previousTemplate = (ImageButton) rootView.findViewById(R.id.previous_template);
        // The same listener class handles both arrows; the step sign picks the direction and the
        // index wraps around the list.
        nextTemplate.setOnClickListener(new TemplateStepListener(1));
        previousTemplate.setOnClickListener(new TemplateStepListener(-1));
        nextTemplate.setColorFilter(SplashActivity.themeColors.accentColor);
        previousTemplate.setColorFilter(SplashActivity.themeColors.accentColor);
        // The accent tint marks the empty photo placeholder. onActivityResult clears it once a
        // real image is shown.
        photoView.setColorFilter(SplashActivity.themeColors.accentColor);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        // Checking the witness box reveals the witness page's choice view in the activity, and
        // unchecking hides it; the compensation and shoot-date boxes below work the same way for
        // their own views.
        witnessCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (witnessView == null) return;
                if (isChecked) {
                    witnessView.setVisibility(View.VISIBLE);
                } else {
                    witnessView.setVisibility(View.GONE);
                }
            }
        });
        compensationCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    compensationView.setVisibility(View.VISIBLE);
                } else {
                    compensationView.setVisibility(View.GONE);
                }
            }
        });
        templateNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemplatePreview();
            }
        });

        shootDateCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    pickDateLayout.setVisibility(View.VISIBLE);
                } else {
                    pickDateLayout.setVisibility(View.GONE);
                }
            }
        });

        pickDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Asks for storage, camera and contacts permissions as soon as the page is built, using
        // the same request code as pickPhoto.
        requestStoragePermissions();
        logDatabaseCounts();
        return rootView;

    }

    /**
     * Shows a date picker dialog. Confirming writes the chosen date into shootingDateView as
     * month/day/year, while cancel leaves the existing text untouched.
     */
    private void showDatePicker() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        View theView = View.inflate(getActivity(), R.layout.dialog_date_picker, null);
        final DatePicker datePicker = (DatePicker) theView.findViewById(R.id.datePicker);
        dialogBuilder.setView(theView).setCancelable(true).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months are zero-based, so a picker month of 0 is written as 1.
                int month = datePicker.getMonth()+1;
                String dateStr = String.valueOf(month) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear();
                shootingDateView.setText(dateStr);
                dialog.cancel();
            }
        });

        final AlertDialog alert = dialogBuilder.create();
        final TextView theNotice = (TextView) theView.findViewById(R.id.create_release_notice);
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Restore checkboxes status, before a release being edited puts in its own
        restorePreferences();
        // An edit id above -1 means an existing release is being edited. Its data is loaded only
        // after restorePreferences, so the release's own values overwrite the remembered checkbox
        // states.
        int editId = ((CreationActivity) getActivity()).getEditId();
        if (editId > -1 && !templateApplied) {
            templateApplied = true;
            // Page 0 of the activity's pager adapter is the fragment that knows how to load a
            // saved release into all the pages.
            CreateReleaseFragment createReleaseFragment = (CreateReleaseFragment) ((CreationActivity) getActivity()).getPagerAdapter().getItem(0);
            createReleaseFragment.loadRelease(getActivity(), editId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        savePreferences();
    }

    /**
     * Uses the same keys that restorePreferences reads, so the checkbox states and the template
     * position carry over to the next time the form is shown.
     */
    private void savePreferences() {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putBoolean("includeLogo", logoCheckBox.isChecked())
                .putBoolean("includeCompanyHeader", headerCheckBox.isChecked())
                .putBoolean("includeWitness", witnessCheckBox.isChecked())
                .putBoolean("includeExtraInfo", extraInfoCheckBox.isChecked())
                .putBoolean("includeCompensation", compensationCheckBox.isChecked())
                .putBoolean("shootDate", shootDateCheckBox.isChecked())
                .putInt("currentTemplate", templateIndex)
                .apply();
    }

    /**
     * Reads back what savePreferences stored. Every option defaults to unchecked except extra
     * info, which defaults to checked.
     */
    private void restorePreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        logoCheckBox.setChecked(preferences.getBoolean("includeLogo", false));
        headerCheckBox.setChecked(preferences.getBoolean("includeCompanyHeader", false));
        witnessCheckBox.setChecked(preferences.getBoolean("includeWitness", false));
        extraInfoCheckBox.setChecked(preferences.getBoolean("includeExtraInfo", true));
        compensationCheckBox.setChecked(preferences.getBoolean("includeCompensation", false));
        shootDateCheckBox.setChecked(preferences.getBoolean("shootDate", false));
        templateIndex = preferences.getInt("currentTemplate", 0);
        // The stored position may point past a shorter template list, for example after a language
        // change. With three templates, a stored index of 5 is greater than 2 and resets to 0;
        // with no templates, any index resets to 0.
        if(templateIndex > templateIds.size() - 1) templateIndex = 0;
        if (templateIds.size() > 0) {
            templateNameView.setText(templateNames.get(templateIndex));
            // The type is lower-cased here before comparing, unlike selectTemplate, which compares
            // the raw string.
            if (templateTypes.get(templateIndex).toLowerCase().equals("property")) {
                isPropertyTemplate = true;
            } else if (templateTypes.get(templateIndex).toLowerCase().equals("minor")) {
                isMinorTemplate = true;
            }
        }
    }

    /**
     * Handles both photo sources. On success it clears the placeholder tint, shows a rounded
     * thumbnail decoded with the value 200, and marks photoSelected; a failure only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_GALLERY_FILE && resultCode == Activity.RESULT_OK) {
            // A successful result without an Intent carries no image URI, so it is reported as a
            // loading error.
            if (data == null) {
                toast.setText(getResources().getString(R.string.loading_image_error));
                toast.show();
                return;
            }
            try {
                Uri imageUri = data.getData();
                photoView.setColorFilter(null);
                photoView.setImageBitmap(AppUtils.roundCorners(AppUtils.loadBitmap(getActivity(), imageUri, false, 200)));
                photoSelected = true;
            } catch (Exception e) {
                e.printStackTrace();
                toast.setText(getResources().getString(R.string.loading_image_error));
                toast.show();
            }
        }
        // The camera returns no data here; the image is read from photoFile, which launchCamera
        // set or onCreateView restored from the saved state.
        if (requestCode == RESULT_CAMERA_FILE && resultCode == Activity.RESULT_OK) {
            try {
                photoView.setColorFilter(null);
                photoView.setImageBitmap(AppUtils.roundCorners(AppUtils.decodeSampledFile(photoFile, 200)));
                photoSelected = true;
            } catch (Exception e) {
                e.printStackTrace();
                toast.setText(e.getLocalizedMessage());
                toast.show();
            }
        }

    }

    void launchGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, RESULT_GALLERY_FILE);
    }

    void launchCamera() {  //start camera intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create a file to save the image
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date());
        // Builds the target path under external storage: the app folder, then the images folder,
        // then a file named "SC " followed by the local timestamp in yyyy-MM-dd_HHmmss form with a
        // .JPEG extension. mkdirs is called on both folders so the camera has a directory to write
        // into.
        File filesDirectory = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
        filesDirectory.mkdirs();
        File imagesFolder = new File(filesDirectory, AppUtils.imagesFolder);
        imagesFolder.mkdirs();
        photoFile = new File(imagesFolder, "SC " + timeStamp + ".JPEG");
        photoUri = GenericFileProvider.getFileUri(getActivity(), photoFile);
        // Every activity that can handle the capture intent gets read and write access to the
        // provider URI, because the system decides which camera app opens and that app must be
        // able to write the file.
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, RESULT_CAMERA_FILE);
    }

    /**
     * Replaces the four lists with new empty ones and fills them. If no template matches the
     * preferred language, it inserts that language's default templates and queries again; if that
     * still finds none, the lists stay empty.
     */
    void loadTemplates() {
        templateIds = new ArrayList<>();
        templateNames = new ArrayList<>();
        templateTypes = new ArrayList<>();
        templateNotices = new ArrayList<>();
        queryTemplates();
        if (templateIds.size() == 0) {
            // The preference falls back to a resource default when no language has been saved;
            // queryTemplates reads the same key so both use the same language.
            String emptyValue = getActivity().getResources().getString(R.string.NAL_pref_language_default);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String defaultLanguage = sharedPreferences.getString(getActivity().getString(R.string.NAL_pref_language_key), emptyValue);
            ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
            db.insertDefaultTemplates(defaultLanguage);
            db.close();
            queryTemplates();
        }
    }

    /**
     * Appends to the current lists only the template rows whose column 3 equals the preferred
     * language, taking column 0 as id, 1 as name, 2 as type and 4 as notice. Rows are appended in
     * cursor order, which keeps the four lists aligned by index.
     */
    void queryTemplates() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
        Cursor cursor = db.getTemplateList();
        String emptyValue = getActivity().getResources().getString(R.string.NAL_pref_language_default);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String defaultLanguage = sharedPreferences.getString(getActivity().getString(R.string.NAL_pref_language_key), emptyValue);
        while (cursor.moveToNext()) {
            if (defaultLanguage.equals(cursor.getString(3))) {
                templateIds.add(cursor.getInt(0));
                templateNames.add(cursor.getString(1));
                templateTypes.add(cursor.getString(2));
                templateNotices.add(cursor.getString(4));
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Shows a near-full-screen dialog with the current template's name and text from column 2 of
     * its database row. Its arrows step the same templateIndex as the form, and a tap on the name,
     * the text or the container closes it.
     */
    void showTemplatePreview() {
        int screenWidth;
        int screenHeight;
        final View theView = View.inflate(getActivity(), R.layout.preview_template_layout, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        dialogBuilder.setView(theView).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        final AlertDialog alert = dialogBuilder.create();
        alert.show();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        int margin = (int) getActivity().getResources().getDimension(R.dimen.views_margin);
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        // The dialog keeps one margin on each side and leaves three margins of height. For
        // example, a 1080 by 1920 screen with a 16 px margin gives a 1048 by 1872 window.
        params.width = screenWidth - (2 * margin);
        params.height = screenHeight - (3 * margin);
        alert.getWindow().setAttributes(params);
        View container = theView.findViewById(R.id.template_container);
        // The container's minimum height matches the window height, so taps anywhere in the window
        // land on a view that cancels the dialog.
        container.setMinimumHeight(params.height);

        final TextView currentTemplate = (TextView) theView.findViewById(R.id.dialog_current_template);
        final TextView releasePreview = (TextView) theView.findViewById(R.id.template_text);
        currentTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        releasePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        theView.findViewById(R.id.template_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        currentTemplate.setText(templateNames.get(templateIndex));
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
        Cursor templateCursor = db.getTemplate(templateIds.get(templateIndex));
        templateCursor.moveToFirst();
        releasePreview.setText(templateCursor.getString(2));
        db.close();
        templateCursor.close();
        ImageButton nextTemplate = (ImageButton) theView.findViewById(R.id.dialog_next_template);
        ImageButton previousTemplate = (ImageButton) theView.findViewById(R.id.dialog_previous_template);
        nextTemplate.setOnClickListener(new PreviewStepListener(1, currentTemplate, releasePreview));
        previousTemplate.setOnClickListener(new PreviewStepListener(-1, currentTemplate, releasePreview));
    }

    /**
     * Indexes outside the list are ignored. Otherwise it sets templateIndex, shows the name, and
     * switches the model page labels, the page title, the photo hint and the two type flags. A
     * "property" type uses owner labels, a "minor" type uses minor labels, and any other type
     * falls back to model labels.
     */
    public void selectTemplate(int index) {
        if (index < 0 || index > templateNames.size() - 1) return;
        templateIndex = index;
        templateNameView.setText(templateNames.get(templateIndex));
        if (templateTypes.get(templateIndex).equals("property")) {
            modelInfoFragment.setOwnerLabels();
            titleView.setText(getResources().getString(R.string.property_information_title));
            photoHintView.setText(getResources().getString(R.string.release_photo_hint_property));
            isPropertyTemplate = true;
            isMinorTemplate = false;
        } else if (templateTypes.get(templateIndex).equals("minor")) {
            modelInfoFragment.setMinorLabels();
            titleView.setText(getResources().getString(R.string.model_information_title));
            photoHintView.setText(getResources().getString(R.string.release_photo_hint_model));
            isMinorTemplate = true;
            isPropertyTemplate = false;
        } else {
            modelInfoFragment.setModelLabels();
            titleView.setText(getResources().getString(R.string.model_information_title));
            photoHintView.setText(getResources().getString(R.string.release_photo_hint_model));
            isPropertyTemplate = false;
            isMinorTemplate = false;
        }
        // An empty notice hides the notice page. A non-empty notice is passed to customInfoFragment
        // as its field names.
        if(templateNotices.get(templateIndex).length() > 0) {
            noticeView.setVisibility(View.VISIBLE);
            customInfoFragment.setFieldNames(templateNotices.get(templateIndex));
        }
        else {
            noticeView.setVisibility(View.GONE);
        }
    }

    public TextInputEditText getReleaseNameInput() {
        return releaseNameInput;
    }

    public TextView getPhotoHintView() {
        return photoHintView;
    }

    /**
     * Returns -1 when no template is loaded, so callers can tell "none" apart from a real id.
     */
    public int getSelectedTemplateId() {
        if (templateIds.size() == 0) return -1;
        return templateIds.get(templateIndex);
    }

    /**
     * Returns an empty name when no template is loaded, matching the -1 id above.
     */
    public String getSelectedTemplateName() {
        if (templateIds.size() == 0) return "";
        return templateNames.get(templateIndex);
    }

    /**
     * Returns the list object itself; loadTemplates replaces the field with a new list, so a
     * reference taken before a reload keeps the old contents.
     */
    public ArrayList<Integer> getTemplateIds() {
        return templateIds;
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

    public CheckBox getExtraInfoCheckBox() {
        return extraInfoCheckBox;
    }

    public CheckBox getHeaderCheckBox() {
        return headerCheckBox;
    }

    public CheckBox getCompensationCheckBox() {
        return compensationCheckBox;
    }

    /**
     * Request code 1 is the one used by both pickPhoto and requestStoragePermissions. The photo
     * chooser opens only when all four requested permissions come back granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 4
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                } else {
                    Toast.makeText(getActivity(), R.string.external_storage_and_camera_permissions_required, Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    /**
     * The choice dialog is shown only when storage, camera and contacts permissions are all held.
     * Otherwise the permissions are requested, and onRequestPermissionsResult reopens this method
     * once they are granted.
     */
    private void pickPhoto() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                ) {
            // The item order must match the actions array: item 0 runs launchCamera and item 1
            // runs launchGallery.
            CharSequence[] itemList = new CharSequence[]{getResources().getString(R.string.take_picture), getResources().getString(R.string.select_image)};
            AppUtils.ItemAction[] actions = new AppUtils.ItemAction[]{new AppUtils.ItemAction() {
                @Override
                public void perform() {
                    launchCamera();
                }
            }, new AppUtils.ItemAction() {
                @Override
                public void perform() {
                    launchGallery();
                }
            }};
            AppUtils.showItemsDialog(getActivity(), itemList, actions);
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_CONTACTS
                    },
                    1);
        }
    }
    /**
     * Same four-permission check as pickPhoto, but it only requests the permissions and never
     * opens a dialog itself.
     */
    private void requestStoragePermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                ) {
            return;
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_CONTACTS
                    },
                    1);
        }
    }

    /**
     * Steps templateIndex by a fixed amount with wrap-around and applies the result through
     * selectTemplate. It does nothing when no templates are loaded.
     */
    private class TemplateStepListener implements View.OnClickListener {
        int step;

        TemplateStepListener(int step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            if (templateIds.size() > 0) {
                // Adding the list size before the modulo keeps a negative step non-negative. With
                // three templates, index 0 and step -1 give (0 - 1 + 3) % 3 = 2, and index 2 and
                // step 1 give (2 + 1 + 3) % 3 = 0.
                int newIndex = (templateIndex + step + templateNames.size()) % templateNames.size();
                selectTemplate(newIndex);
            }
        }
    }

    /**
     * Used by the preview dialog's arrows. It first moves the form's own selection, then reloads
     * the dialog's name and template text for the new index, so browsing the preview also changes
     * the chosen template.
     */
    private class PreviewStepListener extends TemplateStepListener {
        int step2;
        TextView nameView;
        TextView textView;

        PreviewStepListener(int step, TextView nameView, TextView textView) {
            super(step);
            this.step2 = step;
            this.nameView = nameView;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            nameView.setText(templateNames.get(templateIndex));
            ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
            // Opens a new database helper for each click and closes both the cursor and the helper
            // before returning; column 2 of the row is the template text shown in the dialog.
            Cursor templateCursor = db.getTemplate(templateIds.get(templateIndex));
            templateCursor.moveToFirst();
            textView.setText(templateCursor.getString(2));
            templateCursor.close();
            db.close();
        }
    }

    public CheckBox getShootDateCheckBox() {
        return shootDateCheckBox;
    }
    public TextView getShootingDateView(){
        return shootingDateView;
    }
}
