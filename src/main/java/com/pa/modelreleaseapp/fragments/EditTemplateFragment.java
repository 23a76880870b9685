/*
 * Lets the user build release templates out of a title, a body text and a list of custom fields,
 * and stores them through ReleaseDatabaseHelper. Tapping a field button, or dragging it onto the
 * fields container, inserts that button's tag into the body at the cursor. The picker lists the
 * templates for the current language, or the default language if there are none, and loadTemplate
 * fills the editor from the chosen row. Saving or deleting writes to the database, clears the
 * editor, then refreshes the general info fragment and this fragment's template list. onCreateView
 * must run before anything touches the editor views, and it builds the editor only for the
 * premium, pro and studio license labels.
 */
package com.pa.modelreleaseapp.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pa.modelreleaseapp.CreationActivity;
import com.pa.modelreleaseapp.MainActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.LicenseManager;
import com.pa.modelreleaseapp.databinding.TemplateEditBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditTemplateFragment extends Fragment {

    /**
     * Set only in onCreateView. When it is true the editor views were never assigned, so the
     * public setters ignore their input and the getters return "" rather than touching the null
     * views.
     */
    private boolean locked;
    /**
     * -1 means the editor holds a new, unsaved template. clearEditor resets it to -1, and
     * showSaveDialog reads it to choose between the new-template message and the update message.
     */
    int templateId = -1;
    /**
     * Parallel to templateNames: index i of each list describes the same row, and the picker's
     * item position indexes both. loadTemplateNames replaces both lists together.
     */
    private ArrayList<Integer> templateIds = new ArrayList<>();
    private ArrayList<String> templateNames = new ArrayList<>();
    /**
     * Custom field names in the order they were added, with no duplicates because addField rejects
     * them. Its size must equal the number of custom field views at the front of fieldsContainer,
     * because clearEditor removes exactly that many views.
     */
    private ArrayList<String> fieldNames = new ArrayList<>();
    private EditText titleEdit;
    private EditText bodyEdit;
    private LinearLayout fieldsContainer;

    /**
     * Acts only while the body has focus, because its selection marks the insert point. It
     * replaces the selection with the tag padded by spaces. For example, with body "Hello world",
     * the cursor at 5 and tag "T", start and end are both 5, so the text becomes "Hello T  world".
     * With no focus the tap does nothing.
     */
    View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bodyEdit.isFocused()) {
                String toInsert = " " + v.getTag().toString() + " ";
                int selectionStart = bodyEdit.getSelectionStart();
                int selectionEnd = bodyEdit.getSelectionEnd();
                bodyEdit.getText().replace(selectionStart, selectionEnd, toInsert, 0, toInsert.length());
            }
        }
    };

    /**
     * Starts a drag with an empty ClipData and the pressed view as local state, which the drag
     * listener reads back to get the tag. The body's focus is cleared first, so the drop inserts
     * text only if the body has focus again by the time the drag ends.
     */
    View.OnLongClickListener fieldLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            bodyEdit.clearFocus();
            ClipData clipData = ClipData.newPlainText("", "");
            View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(clipData, dragShadowBuilder, v, 0);
            return true;
        }
    };

    /**
     * Registered on fieldsContainer. It returns true for every event, including
     * ACTION_DRAG_STARTED, which Android requires before it delivers the later events of a drag,
     * such as ACTION_DRAG_ENDED.
     */
    View.OnDragListener fieldDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENDED:
                    //triggers when the user lets go of a dragged field
                    if (bodyEdit.isFocused()) {
                        //get the data from the text view
                        View touchedView = (View) event.getLocalState();
                        String tag = touchedView.getTag().toString();
                        //add the field to the edit text body
                        String toInsert = " " + tag + " ";
                        int selectionStart = bodyEdit.getSelectionStart();
                        int selectionEnd = bodyEdit.getSelectionEnd();
                        // Same insertion as a tap: the tag padded with spaces replaces the body's
                        // current selection.
                        bodyEdit.getText().replace(selectionStart, selectionEnd, toInsert, 0, toInsert.length());
                    }
            }
            return true;
        }
    };

    /**
     * clearEditor must run before templateId is assigned, because it resets templateId to -1.
     * Columns are read by position: 1 is the title, 2 the body and 3 the encoded field list. That
     * list is split with AppUtils.splitWords, and empty pieces are skipped before each piece goes
     * through addField.
     */
    private void loadTemplate(int id) {
        clearEditor();
        templateId = id;
        ReleaseDatabaseHelper database = new ReleaseDatabaseHelper(getActivity());
        Cursor cursor = database.getTemplate(templateId);
        cursor.moveToFirst();
        //load the template properties into the dialog
        titleEdit.setText(cursor.getString(1));
        bodyEdit.setText(cursor.getString(2));
        List<String> decodedFields = Arrays.asList(AppUtils.splitWords(cursor.getString(3)));
        //skip empty entries
        for (String fieldName : decodedFields) {
            if(fieldName.length() > 0) {
                addField(fieldName);
            }
        }
        cursor.close();
        database.close();
    }

    /**
     * Names of length 0 are ignored, and a name already in fieldNames only shows a toast. Each new
     * view gets AppUtils.toHashtag(name) as its tag, which is the text that a tap or drag inserts.
     * It is added at index 0, so the newest field comes first and all custom views stay at the
     * front of the container, where clearEditor expects them.
     */
    private void addField(String name) {
        if (name.length() >= 1) {
            if (fieldNames.contains(name)) {
                Toast.makeText(getActivity(), getString(R.string.field_alreay_exists_error), Toast.LENGTH_SHORT).show();
            } else {
                //add name to list
                fieldNames.add(name);
                //create and add new button to layout
                TextView fieldBtn = (TextView) getActivity().getLayoutInflater().inflate(R.layout.edit_template_field_view, fieldsContainer, false);
                fieldBtn.setText(name);
                fieldBtn.setTag(AppUtils.toHashtag(name));
                fieldBtn.setOnClickListener(fieldClickListener);
                fieldBtn.setOnLongClickListener(fieldLongClickListener);
                fieldsContainer.addView(fieldBtn, 0);
            }
        }
    }

    /**
     * Removes the first child fieldNames.size() times. For example, three custom fields means
     * index 0 is removed three times, which takes away exactly the custom views. The loop reads
     * the old list's size, so the list must be replaced only after the loop.
     */
    private void clearEditor() {
        titleEdit.setText("");
        bodyEdit.setText("");
        templateId = -1;
        for (int i = 0; i < fieldNames.size(); i++) {
            fieldsContainer.removeViewAt(0);
        }
        fieldNames = new ArrayList<>();
    }

    /**
     * The item list comes from templateNames as it stands, and the tapped position is mapped to an
     * id through templateIds. "Create new" only clears the editor, which leaves templateId at -1
     * so the next save is treated as a new template.
     */
    private void showTemplatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        })
                .setTitle(getString(R.string.pick_template_to_edit))
                .setPositiveButton(getString(R.string.create_new_template), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearEditor();
                    }
                })
                .setItems(templateNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int id = templateIds.get(which);
                        loadTemplate(id);
                    }
                });
        builder.create().show();
    }

    /**
     * Column 0 is the id, 1 the name and 3 the language code, which is compared with the language
     * preference or its default resource. Both lists are replaced, not cleared, so a dialog built
     * earlier keeps its own arrays.
     */
    private void loadTemplateNames() {
        templateIds = new ArrayList<>();
        templateNames = new ArrayList<>();
        ReleaseDatabaseHelper database = new ReleaseDatabaseHelper(getActivity());
        //load lists of all templates
        Cursor cursor = database.getTemplateList();
        //filter by current language
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String currentLanguage = preferences.getString(getActivity().getString(R.string.pref_language_key), getActivity().getResources().getString(R.string.pref_language_default));
        while (cursor.moveToNext()) {
            String cursorTemplateLanguage = cursor.getString(3);
            if(currentLanguage.equals(cursorTemplateLanguage)) {
                templateIds.add(cursor.getInt(0));
                templateNames.add(cursor.getString(1));
            }
        }
        if(templateIds.size() == 0) {
            //if there are none for that language, then load the templates of the default language
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String cursorTemplateLanguage = cursor.getString(3);
                String defaultLanguage = getActivity().getResources().getString(R.string.pref_language_default);
                if(defaultLanguage.equals(cursorTemplateLanguage)) {
                    templateIds.add(cursor.getInt(0));
                    templateNames.add(cursor.getString(1));
                }
            }
        }
        cursor.close();
        database.close();
    }

    /**
     * Deletes whatever templateId currently holds, then clears the editor. Next it reaches the
     * GeneralReleaseInfoFragment through CreationActivity's pager item 0, cast to
     * CreateReleaseFragment, and the tag on that fragment's general-choice view. That chain means
     * this fragment must be hosted in CreationActivity. It then reloads and shows template 0
     * there, and finally reloads this fragment's picker lists.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.delete_template_message));
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //delete template from database
                ReleaseDatabaseHelper database = new ReleaseDatabaseHelper(getActivity());
                database.deleteTemplate(templateId);
                database.close();
                //clear UI
                clearEditor();
                //refresh templates
                CreateReleaseFragment createReleaseFragment = (CreateReleaseFragment) ((CreationActivity) getActivity()).getPagerAdapter().getItem(0);
                GeneralReleaseInfoFragment generalInfoFragment = (GeneralReleaseInfoFragment) createReleaseFragment.getGeneralChoice().getTag();
                generalInfoFragment.loadTemplates();
                generalInfoFragment.showTemplate(0);
                loadTemplateNames();
            }
        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                //show the dialog
                .show();
    }

    /**
     * Uses the framework AlertDialog rather than the support one. It is not cancelable, so only
     * its two buttons close it. Empty input is skipped here, and duplicate names are handled by
     * addField.
     */
    private void showNewFieldDialog() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setTitle(R.string.new_field_dialog_title);
        //add an edit text box to the dialog to get the field name
        final EditText input = new EditText(getActivity());
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.add_new_field_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (input.getText().toString().length() > 0) {
                    addField(input.getText().toString());
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }


    /**
     * Precondition: a templateId other than -1 must be present in templateIds. Otherwise indexOf
     * returns -1 and get throws before the dialog is shown. Because templateIds is filtered by
     * language, an id set through setTemplateId may be missing from it.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setCancelable(true);
        if (templateId == -1) {
            builder.setMessage(getString(R.string.save_new_template_message));
        } else {
            builder.setMessage(String.format(getString(R.string.update_template), templateNames.get(templateIds.indexOf(templateId))));
        }
        builder.setPositiveButton(R.string.save_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //save template to database
                ReleaseDatabaseHelper database = new ReleaseDatabaseHelper(getActivity());
                // templateId is passed as it stands, whether -1 or an existing id. Field names are
                // joined with AppUtils.joinWords, which is the encoding that loadTemplate and
                // addEncodedFields read back with splitWords.
                database.saveTemplate(templateId, titleEdit.getText().toString(), bodyEdit.getText().toString(),
                        AppUtils.joinWords(fieldNames.toArray(new String[0])));
                database.close();
                //clear UI
                clearEditor();
                //refresh templates
                CreateReleaseFragment createReleaseFragment = (CreateReleaseFragment) ((CreationActivity) getActivity()).getPagerAdapter().getItem(0);
                GeneralReleaseInfoFragment generalInfoFragment = (GeneralReleaseInfoFragment) createReleaseFragment.getGeneralChoice().getTag();
                generalInfoFragment.loadTemplates();
                generalInfoFragment.showTemplate(0);
                loadTemplateNames();
            }
        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                //show the dialog
                .show();
    }

    private void showLoadTextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.select_text_file_for_template));
        builder.setPositiveButton(R.string.open_file_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent chooseFile = new Intent().setType("text/plain").setAction(Intent.ACTION_GET_CONTENT);
                // Request code 11 is the value onActivityResult matches. A different number here
                // would leave the picked file unread.
                startActivityForResult(Intent.createChooser(chooseFile, getString(R.string.select_text_file_for_template)), 11);
            }
        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Accessors for other code to read and fill the editor. Each one that touches a view is
     * guarded by locked.
     */
    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int i) {
        this.templateId = i;
    }

    public void setTitleText(String text) {
        if(!locked) {
            this.titleEdit.setText(text);
        }
    }

    public String getTitleText() {
        return locked ? "" : this.titleEdit.getText().toString();
    }

    public void setBodyText(String text) {
        if(!locked) {
            this.bodyEdit.setText(text);
        }
    }

    public String getBodyText() {
        return locked ? "" : this.bodyEdit.getText().toString();
    }

    /**
     * Adds to the existing fields rather than replacing them. Empty pieces are skipped, and
     * duplicates only trigger addField's toast.
     */
    public void addEncodedFields(String encoded) {
        if(!locked) {
            for (String field : Arrays.asList(AppUtils.splitWords(encoded))) {
                if(field.length() > 0) {
                    addField(field);
                }
            }
        }
    }

    /**
     * Encoded with AppUtils.joinWords, the same format saveTemplate stores.
     */
    public String getEncodedFields() {
        return locked ? "" : AppUtils.joinWords(fieldNames.toArray(new String[0]));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 11 is handled. A cancelled chooser leaves the body
        // unchanged.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                StringBuilder text = new StringBuilder();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(getActivity().getContentResolver().openInputStream(data.getData())));

                    String line;
                    // readLine strips the line terminators, so the line breaks are put back.
                    while ((line = reader.readLine()) != null) {
                        // A newline goes only between lines, so a file with lines "a" and "b"
                        // yields "a\nb" with no trailing break.
                        if (text.length() > 0) text.append("\n");
                        text.append(line);
                    }
                } catch (Exception e) {
                    // A file that can't be read is reported, and nothing of it is appended.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    // Runs on the error return too, so the reader is closed either way.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String oldText = bodyEdit.getText().toString();
                // Appended with no separator. For example, body "Intro" plus "a\nb" becomes
                // "Introa\nb".
                String newText = oldText + text.toString();
                bodyEdit.setText(newText);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate ui layout and bind it
        View rootView;//only the premium, pro and studio packages can edit templates
        // Compares the text from LicenseManager with three package label resources. Any other
        // value takes the locked branch.
        if (LicenseManager.Companion.getInstance().getText().equals(getString(R.string.premium_package_label)) ||
                LicenseManager.Companion.getInstance().getText().equals(getString(R.string.pro_package_label)) ||
                LicenseManager.Companion.getInstance().getText().equals(getString(R.string.studio_package_label))) {
            locked = false;
            //load template names ready for a selection
            loadTemplateNames();
            TemplateEditBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_template, container, false);
            binding.setItem(SplashActivity.themeColors);
            rootView = binding.getRoot();
            //bind the ui view objects for easy access
            titleEdit = (EditText) rootView.findViewById(R.id.edit_template_title);
            bodyEdit = (EditText) rootView.findViewById(R.id.edit_template_text);

            // The built-in field buttons set their visible text and their tag from separate
            // resources. The tag is what gets inserted into the body. They receive the same tap
            // and long-press listeners as the custom fields.
            TextView modelNameButton = (TextView) rootView.findViewById(R.id.template_field_model_name);
            modelNameButton.setText(getString(R.string.model_name_button_text));
            modelNameButton.setTag(getString(R.string.model_name_tag));
            TextView photographerLegalNameButton = (TextView) rootView.findViewById(R.id.template_field_photographer_legal_name);
            photographerLegalNameButton.setText(getString(R.string.photographer_legal_name_button_text));
            photographerLegalNameButton.setTag(getString(R.string.photographer_legal_name_tag));
            TextView dobButton = (TextView) rootView.findViewById(R.id.template_field_birthday);
            dobButton.setText(getString(R.string.model_date_of_birth_button_text));
            dobButton.setTag(getString(R.string.model_date_of_birth_tag));
            TextView businessNameButton = (TextView) rootView.findViewById(R.id.template_field_photographer_name);
            businessNameButton.setText(getString(R.string.photographer_business_name_button_text));
            businessNameButton.setTag(getString(R.string.photographer_business_name_tag));
            TextView emailButton = (TextView) rootView.findViewById(R.id.template_field_model_email);
            emailButton.setText(getString(R.string.email_button_text));
            emailButton.setTag(getString(R.string.email_tag));
            TextView phoneButton = (TextView) rootView.findViewById(R.id.template_field_model_phone);
            phoneButton.setText(getString(R.string.phone_button_text));
            phoneButton.setTag(getString(R.string.phone_tag));
            TextView modelAddressButton = (TextView) rootView.findViewById(R.id.template_field_model_address);
            modelAddressButton.setText(getString(R.string.model_address_button_text));
            modelAddressButton.setTag(getString(R.string.model_address_tag));
            TextView witnessNameButton = (TextView) rootView.findViewById(R.id.template_field_witness_name);
            witnessNameButton.setText(getString(R.string.witness_name_button_text));
            witnessNameButton.setTag(getString(R.string.witness_name_tag));
            TextView witnessAddressButton = (TextView) rootView.findViewById(R.id.template_field_witness_address);
            witnessAddressButton.setText(getString(R.string.witness_address_button_text));
            witnessAddressButton.setTag(getString(R.string.witness_address_tag));
            TextView dateButton = (TextView) rootView.findViewById(R.id.template_field_date);
            dateButton.setText(getString(R.string.date_button_text));
            dateButton.setTag(getString(R.string.date_tag));
            TextView genderButton = (TextView) rootView.findViewById(R.id.template_field_model_gender);
            genderButton.setText(getString(R.string.gender_button_text));
            genderButton.setTag(getString(R.string.gender_tag));

            //click listeners for the fields
            modelNameButton.setOnClickListener(fieldClickListener);
            photographerLegalNameButton.setOnClickListener(fieldClickListener);
            dobButton.setOnClickListener(fieldClickListener);
            businessNameButton.setOnClickListener(fieldClickListener);
            emailButton.setOnClickListener(fieldClickListener);
            phoneButton.setOnClickListener(fieldClickListener);
            modelAddressButton.setOnClickListener(fieldClickListener);
            witnessNameButton.setOnClickListener(fieldClickListener);
            witnessAddressButton.setOnClickListener(fieldClickListener);
            genderButton.setOnClickListener(fieldClickListener);
            dateButton.setOnClickListener(fieldClickListener);

            //long click listeners for the fields, for drag and drop purposes
            modelNameButton.setOnLongClickListener(fieldLongClickListener);
            photographerLegalNameButton.setOnLongClickListener(fieldLongClickListener);
            dobButton.setOnLongClickListener(fieldLongClickListener);
            businessNameButton.setOnLongClickListener(fieldLongClickListener);
            emailButton.setOnLongClickListener(fieldLongClickListener);
            phoneButton.setOnLongClickListener(fieldLongClickListener);
            modelAddressButton.setOnLongClickListener(fieldLongClickListener);
            witnessNameButton.setOnLongClickListener(fieldLongClickListener);
            witnessAddressButton.setOnLongClickListener(fieldLongClickListener);
            genderButton.setOnLongClickListener(fieldLongClickListener);
            dateButton.setOnLongClickListener(fieldLongClickListener);

            //bind the templates select menu button, and add a click listener
            ImageView selectButton = (ImageView) rootView.findViewById(R.id.edit_template_select);
            selectButton.setColorFilter(SplashActivity.themeColors.themeColor);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTemplatePicker();
                }
            });

            //bind dialog for the adding new fields
            ImageView addFieldButton = (ImageView) rootView.findViewById(R.id.new_custom_field);
            addFieldButton.setColorFilter(SplashActivity.themeColors.themeColor);
            addFieldButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //show dialog & add field if ok
                    showNewFieldDialog();
                }
            });

            //bind button to load text from file
            ImageView loadTextButton = (ImageView) rootView.findViewById(R.id.edit_template_load_text);
            loadTextButton.setColorFilter(SplashActivity.themeColors.themeColor);
            loadTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //show dialog to pick a text file
                    showLoadTextDialog();
                }
            });

            //bind delete button
            ImageView deleteButton = (ImageView) rootView.findViewById(R.id.edit_template_delete);
            deleteButton.setColorFilter(SplashActivity.themeColors.accentColor);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });

            ImageView saveButton = (ImageView) rootView.findViewById(R.id.edit_template_save);
            saveButton.setColorFilter(SplashActivity.themeColors.accentColor);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty title shows a toast and skips the save dialog, so no template is
                    // saved without a title.
                    if (titleEdit.getText().length() < 1) {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.template_title_missing), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        showSaveDialog();
                    }
                }
            });

            //bind base layout for the fields
            fieldsContainer = (LinearLayout) rootView.findViewById(R.id.template_fields_container);
            fieldsContainer.setOnDragListener(fieldDragListener);
        } else {
            // Only a message view is built here. titleEdit, bodyEdit and fieldsContainer stay
            // null, which the locked checks in the public accessors allow for.
            locked = true;
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(SplashActivity.themeColors.themeColor);
            textView.setText(getString(R.string.custom_templates_premium_feature_message));
            rootView = textView;
        }
        return rootView;
    }
}
