/*
 * Lets a user on one of three paid package labels create, load, edit, save and delete templates,
 * each made of a title, a body text and a list of custom field names. onCreateView checks the
 * package label first. If it is locked, it returns only a message view. Otherwise it loads the
 * template ids and names for the current language, wires the fixed field chips and the toolbar
 * buttons, and keeps the title, body and field-container views. Chips insert their tag into the
 * body on click or when a drag ends, and dialogs start loading, saving, deleting, text-file import
 * and OCR import, whose results come back in onActivityResult. templateId, customFields and the
 * paired lists templateIds/templateNames are the shared state, and the exposed getters and setters
 * return empty or do nothing while locked.
 */
package com.pa.modelreleaseapp.fragments;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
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
import com.pa.modelreleaseapp.LicenseManager;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.TakeTextPictureActivity;
import com.pa.modelreleaseapp.databinding.TemplateEditBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import static android.app.Activity.RESULT_OK;

public class TemplateEditFragment extends Fragment
{
	/**
	 * Set in onCreateView. When true, only a message view was built, so titleEdit, textEdit and
	 * fieldsContainer are never assigned; the exposed getters and setters check this flag first.
	 */
	private boolean locked;
	private LicenseManager purchaseManager;

	/**
	 * Id of the template being edited. -1 marks a new template: showSaveDialog picks its message
	 * from it and passes it unchanged to saveTemplate.
	 */
	int templateId = -1;
	/**
	 * Paired lists filled by loadTemplateList. Picker row i maps to templateIds.get(i), and
	 * showSaveDialog finds a name by the index of templateId in templateIds.
	 */
	private ArrayList<Integer> templateIds = new ArrayList<Integer>();
	private ArrayList<String> templateNames = new ArrayList<String>();

	private EditText titleEdit;
	private EditText textEdit;
	private LinearLayout fieldsContainer;
	/**
	 * Custom field names in the order they were added. Their chips sit at the front of
	 * fieldsContainer, newest first, because addField inserts at index 0; clearFields uses this
	 * list's size to know how many front children to remove.
	 */
	private ArrayList<String> customFields = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The singleton's label drives the package check below, and the same check runs again when
		// saving.
		purchaseManager = LicenseManager.Companion.getInstance();
		// Custom templates are only available with premium, pro or studio packages
		if (purchaseManager.getText().equals(getString(R.string.premium_package_label)) ||
			purchaseManager.getText().equals(getString(R.string.pro_package_label))     ||
			purchaseManager.getText().equals(getString(R.string.studio_package_label)))
		{
			locked = false;
		}
		else
		{
			locked = true;
			// Locked: a full-size, centered message in the theme color replaces the whole layout,
			// so none of the view fields below are assigned.
			TextView lockMessage = new TextView(getActivity());
			LinearLayout.LayoutParams LayoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lockMessage.setLayoutParams(LayoutParameters);
			lockMessage.setGravity(Gravity.CENTER);
			lockMessage.setBackgroundColor(SplashActivity.themeColors.themeColor);
			lockMessage.setText(getString(R.string.custom_templates_premium_feature_message));
			return lockMessage;
		}
		// The template list only needs the database and preferences, so it is loaded before the
		// views. The picker and the save dialog read it later.
		loadTemplateList();

		// Binding the theme colors lets the layout color itself from the same values that tint the
		// icons below.
		TemplateEditBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_template, container, false);
		binding.setItem(SplashActivity.themeColors);
		View v = binding.getRoot();
		titleEdit = (EditText) v.findViewById(R.id.edit_template_title);
		textEdit = (EditText) v.findViewById(R.id.edit_template_text);

		// Each built-in chip shows a label and carries a tag string. tagClickListener and the drag
		// handler insert the tag, not the label, into the body.
		TextView field = (TextView) v.findViewById(R.id.template_field_model_name);
		field.setText(getString(R.string.model_name_button_text));
		field.setTag(getString(R.string.NAL_model_name_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_photographer_legal_name);
		field.setText(getString(R.string.photographer_legal_name_button_text));
		field.setTag(getString(R.string.NAL_photographer_legal_name_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_birthday);
		field.setText(getString(R.string.model_date_of_birth_button_text));
		field.setTag(getString(R.string.NAL_model_date_of_birth_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_photographer_name);
		field.setText(getString(R.string.photographer_business_name_button_text));
		field.setTag(getString(R.string.NAL_photographer_business_name_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_model_email);
		field.setText(getString(R.string.email_button_text));
		field.setTag(getString(R.string.NAL_email_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_model_phone);
		field.setText(getString(R.string.phone_button_text));
		field.setTag(getString(R.string.NAL_phone_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_model_address);
		field.setText(getString(R.string.model_address_button_text));
		field.setTag(getString(R.string.NAL_model_address_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_witness_name);
		field.setText(getString(R.string.witness_name_button_text));
		field.setTag(getString(R.string.NAL_witness_name_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_witness_address);
		field.setText(getString(R.string.witness_address_button_text));
		field.setTag(getString(R.string.NAL_witness_address_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_date);
		field.setText(getString(R.string.date_button_text));
		field.setTag(getString(R.string.NAL_date_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		field = (TextView) v.findViewById(R.id.template_field_model_gender);
		field.setText(getString(R.string.gender_button_text));
		field.setTag(getString(R.string.NAL_gender_tag));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);

		// Handler of select template button
		ImageView selectTemplate = (ImageView) v.findViewById(R.id.edit_template_select);
		selectTemplate.setColorFilter(SplashActivity.themeColors.themeColor);
		selectTemplate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTemplatePicker();
			}
		});


		// Handler of new field button
		ImageView newField = (ImageView) v.findViewById(R.id.new_custom_field);
		newField.setColorFilter(SplashActivity.themeColors.themeColor);
		newField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showNewFieldDialog();
			}
		});

		// Handler of loading text button
		ImageView buttonLoadText = v.findViewById(R.id.edit_template_load_text);
		buttonLoadText.setColorFilter(SplashActivity.themeColors.themeColor);
		buttonLoadText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLoadTextDialog();
			}
		});

		// Handler of delete template button
		ImageView deleteTemplate = v.findViewById(R.id.edit_template_delete);
		// Deletes whatever templateId currently holds, after confirmation in showDeleteDialog.
		deleteTemplate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDeleteDialog();
			}
		});

		// Handler of import text from OCR button
		ImageView loadOCRText = v.findViewById(R.id.edit_template_ocr);
		loadOCRText.setColorFilter(SplashActivity.themeColors.themeColor);
		loadOCRText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showOcrDialog();
			}
		});

		// Handler of save template button
		ImageView saveTemplate = (ImageView) v.findViewById(R.id.edit_template_save);
		saveTemplate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The package label is checked again at save time. An empty title stops the save
				// before any dialog appears.
				if (purchaseManager.getText().equals(getString(R.string.premium_package_label)) ||
					purchaseManager.getText().equals(getString(R.string.pro_package_label))     ||
					purchaseManager.getText().equals(getString(R.string.studio_package_label)))
				{
					if (titleEdit.getText().length() < 1)
					{
						Toast.makeText(getActivity(), getString(R.string.template_title_missing), Toast.LENGTH_SHORT).show();
						return;
					}
					showSaveDialog();
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.premium_feature_message), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Drag events are received on the field container, and the insertion itself happens on
		// ACTION_DRAG_ENDED.
		fieldsContainer = (LinearLayout) v.findViewById(R.id.template_fields_container);
		fieldsContainer.setOnDragListener(dragListener);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Import text file
		if (requestCode == 11 && resultCode == RESULT_OK)
		{
			// Request code 11 comes from showLoadTextDialog. The lines are joined with \n and
			// appended right after the current body with no separator, e.g. body "Hi" and file
			// lines "a","b" give "Hia\nb".
			BufferedReader reader = null;
			StringBuilder b = new StringBuilder();
			try
			{

				reader = new BufferedReader(new InputStreamReader(getActivity().getContentResolver().openInputStream(data.getData())));
				String line;
				while ((line = reader.readLine()) != null)
				{
					// readLine strips the line terminators, so the line breaks are put back.
					if (b.length() > 0) b.append("\n");
					b.append(line);
				}
			}
			catch (Exception e)
			{
				// A file that can't be read is reported, and nothing of it is appended.
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
				return;
			}
			finally
			{
				try
				{
					// Closing in finally runs both after a full read and after the early return in
					// the catch block.
					if (reader != null) reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			String currentText = textEdit.getText().toString();
			textEdit.setText(currentText + b.toString());
		}

		// Receive text from OCR activity
		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			// Request code 0 comes from showOcrDialog. Each recognized line gets a leading space,
			// and one more space joins the result to the body: body "X" with lines "a","b" becomes
			// "X  a b".
			String s = "";
			ArrayList<String> lines = data.getStringArrayListExtra("text_lines");
			for (String line : lines) s += " " + line;
			textEdit.setText(textEdit.getText().toString() + " " + s);
		}
	}

	/**
	 * Resets the editor to a new template: empties both text fields, sets templateId back to -1
	 * and removes one child from the front of fieldsContainer per custom field, matching
	 * addField's inserts at index 0. customFields is replaced only after the loop, because its
	 * size sets the count of removals.
	 */
	private void clearFields()
	{
		titleEdit.setText("");
		textEdit.setText("");
		templateId = -1;
		for (int t = 0; t < customFields.size(); t++)
		{
			fieldsContainer.removeViewAt(0);
		}
		customFields = new ArrayList<String>();
	}

	/**
	 * The dialog lists templateNames, and choosing row id loads templateIds.get(id). The positive
	 * button clears the editor to start a new template. The lists must be current, which is why
	 * save and delete call loadTemplateList again.
	 */
	private void showTemplatePicker()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
		builder
			.setNegativeButton(getString(android.R.string.cancel),
							   new DialogInterface.OnClickListener()
							   {
								   public void onClick(DialogInterface dialog, int id)
								   {
									   dialog.cancel();
								   }
							   })
			.setTitle(getString(R.string.pick_template_to_edit))
			.setPositiveButton(getString(R.string.create_new_template),
							   new DialogInterface.OnClickListener()
							   {
								   @Override
								   public void onClick(DialogInterface dialog, int i)
								   {
									   clearFields();
								   }
							   })
			.setItems(templateNames.toArray(new String[0]),
					  new DialogInterface.OnClickListener()
					  {
						  public void onClick(DialogInterface dialog, int id)
						  {
							  loadTemplate(templateIds.get(id));
						  }
					  });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Rebuilds the id and name lists from the database, keeping rows whose column 3 equals the
	 * language preference; column 0 is the id and column 1 the name. Both lists are replaced
	 * together, so their indexes stay paired.
	 */
	private void loadTemplateList()
	{
		templateIds = new ArrayList<Integer>();
		templateNames = new ArrayList<String>();

		String language;

		ReleaseDatabaseHelper databaseHelper = new ReleaseDatabaseHelper(getActivity());
		Cursor cursor = databaseHelper.getTemplateList();

		language = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getActivity().getString(R.string.NAL_pref_language_key),
																						  getActivity().getResources().getString(R.string.NAL_pref_language_default));

		while (cursor.moveToNext()) {
			if (language.equals(cursor.getString(3)))
			{
				templateIds.add(cursor.getInt(0));
				templateNames.add(cursor.getString(1));
			}
		}


		// Fall back to templates of the default language
		if(templateIds.size() == 0) {
			// Rewinding to -1 makes the next moveToNext land on the first row again, so the second
			// pass scans every row for the default language.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				if (getActivity().getResources().getString(R.string.NAL_pref_language_default).equals(cursor.getString(3)))
				{
					templateIds.add(cursor.getInt(0));
					templateNames.add(cursor.getString(1));
				}
			}
		}

		cursor.close();
		databaseHelper.close();

	}

	/**
	 * Clears the editor, then fills the title (column 1), the body (column 2) and the custom
	 * fields (column 3, split into words) from the row with this id. If no row exists and the id
	 * is not -10, AppUtils.selectTemplateId picks another id from the stored ids, the requested id
	 * and the count of built-in template titles, and that row is loaded instead. templateId keeps
	 * the requested id either way.
	 */
	private void loadTemplate(int id)
	{
		clearFields();

		templateId = id;

		ReleaseDatabaseHelper databaseHelper = new ReleaseDatabaseHelper(getActivity());
		Cursor cursor = databaseHelper.getTemplate(templateId);
		if(cursor.moveToFirst())
		{
			// Get title
			titleEdit.setText(cursor.getString(1));
			textEdit.setText(cursor.getString(2));
			// Empty words from the split are skipped. addField also rejects names already in the
			// list, with a toast.
			for (String s : Arrays.asList(AppUtils.splitWords(cursor.getString(3))))
			{
				if (s.length() > 0) addField(s);
			}
		}
		else if(id != - 10)
		{
			String[] template = getActivity().getResources().getStringArray(R.array.templates_titles);
			// The first cursor is closed before it is replaced, because only the cursor held at
			// the end is closed below.
			cursor.close();
			cursor = databaseHelper.getTemplate(AppUtils.selectTemplateId(databaseHelper.getTemplateIds(), id, template.length));
			Log.d("TEMPLATECURSOR", "TempId:new" + cursor);


			if (cursor.moveToFirst())
			{
				// Get title
				titleEdit.setText(cursor.getString(1));
				textEdit.setText(cursor.getString(2));
				for (String s : Arrays.asList(AppUtils.splitWords(cursor.getString(3))))
				{
					if (s.length() > 0) addField(s);
				}
			}
		}
		cursor.close();
		databaseHelper.close();
	}

	private void showDeleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
		builder.setCancelable(true);
		builder.setMessage(getString(R.string.delete_template_message));
		builder.setPositiveButton(R.string.delete,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  // deleteTemplate has to run before clearFields, which
										  // resets templateId to -1.
										  ReleaseDatabaseHelper databaseHelper = new ReleaseDatabaseHelper(getActivity());
										  databaseHelper.deleteTemplate(templateId);
										  databaseHelper.close();
										  clearFields();

										  // Refresh template choice on first tab
										  GeneralInfoFragment f = (GeneralInfoFragment)
											  ((CreateReleaseFragment) ((CreationActivity) getActivity())
												  .getPagerAdapter()
												  .getItem(0)
											  ).getGeneralChoice().getTag();
										  // The first tab rebuilds its own template list and
										  // selects index 0. Then this fragment reloads its lists
										  // so the picker no longer offers the deleted entry.
										  f.loadTemplates();
										  f.selectTemplate(0);
										  loadTemplateList();
									  }
								  });
		builder.setNegativeButton(android.R.string.cancel,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  dialog.cancel();
									  }
								  })
			   .show();
	}

	/**
	 * After confirmation, starts TakeTextPictureActivity with request code 0; its text_lines extra
	 * is read in onActivityResult.
	 */
	private void showOcrDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
		builder.setCancelable(true);
		builder.setMessage(getString(R.string.ocr_template_message));
		builder.setPositiveButton(R.string.take_picture,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  startActivityForResult(new Intent(getActivity(), TakeTextPictureActivity.class), 0);
									  }
								  });
		builder.setNegativeButton(android.R.string.cancel,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  dialog.cancel();
									  }
								  })
			   .show();
	}

	/**
	 * Uses the framework AlertDialog builder with a single-line text input, and touching outside
	 * does not dismiss it. A non-empty entry goes through addField, which still rejects
	 * duplicates.
	 */
	private void showNewFieldDialog()
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), R.style.DialogStyle);
		builder.setTitle(R.string.new_field_dialog_title);
		final EditText input = new EditText(getActivity());
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.add_new_field_button_text,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  if (input.getText().toString().length() > 0)
											  addField(input.getText().toString());
										  dialog.cancel();
									  }
								  })
			   .setNegativeButton(android.R.string.cancel,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  dialog.cancel();
									  }
								  })
			   .show();
	}

	/**
	 * Adds a name to customFields and as a chip at the top of fieldsContainer. The chip's tag is
	 * the name converted by AppUtils.toHashtag, so clicking or dragging it inserts that form, not
	 * the raw name. An empty name returns silently; a name already in the list shows a toast and
	 * adds nothing.
	 */
	private void addField(String name)
	{
		if (name.length() < 1) return;
		if (customFields.contains(name))
		{
			Toast.makeText(getActivity(), getString(R.string.field_alreay_exists_error), Toast.LENGTH_SHORT).show();
			return;
		}
		customFields.add(name);
		TextView field = (TextView) getActivity().getLayoutInflater().inflate(R.layout.edit_template_field_view, fieldsContainer, false);
		field.setText(name);
		field.setTag(AppUtils.toHashtag(name));
		field.setOnClickListener(tagClickListener);
		field.setOnLongClickListener(tagLongClickListener);
		// Index 0 puts each new chip first, so the newest field appears at the top; clearFields
		// removes custom chips from the front.
		fieldsContainer.addView(field, 0);
	}

	/**
	 * Asks before writing. With templateId -1 the message is about a new template; otherwise the
	 * name is templateNames at templateId's index in templateIds. On confirm, saveTemplate gets
	 * templateId, the title, the body and the fields joined by AppUtils.joinWords. Then the editor
	 * is cleared and both template lists are refreshed.
	 */
	private void showSaveDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
		builder.setCancelable(true);
		if (templateId == -1) // Updating existing or new template?
			builder.setMessage(getString(R.string.save_new_template_message));
		else
			builder.setMessage(String.format(getString(R.string.NAL_update_template),
											 templateNames.get(templateIds.indexOf(templateId))));
		builder.setPositiveButton(R.string.save_button,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(getActivity());
										  // All values are read here, before clearFields below
										  // empties the views and sets templateId to -1.
										  dbHelper.saveTemplate(templateId,
																titleEdit.getText().toString(),
																textEdit.getText().toString(),
																AppUtils.joinWords(customFields.toArray(new String[0])));
										  dbHelper.close();
										  clearFields();

										  // Refresh template choice on first tab
										  GeneralInfoFragment f = (GeneralInfoFragment)
											  ((CreateReleaseFragment) ((CreationActivity) getActivity())
												  .getPagerAdapter()
												  .getItem(0)
											  ).getGeneralChoice().getTag();
										  f.loadTemplates();
										  f.selectTemplate(0);
										  loadTemplateList();
									  }
								  });
		builder.setNegativeButton(android.R.string.cancel,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  dialog.cancel();
									  }
								  })
			   .show();
	}

	/**
	 * Opens a system chooser for plain-text content with request code 11. The chosen file is read
	 * and appended in onActivityResult.
	 */
	private void showLoadTextDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
		builder.setCancelable(true);
		builder.setMessage(getString(R.string.select_text_file_for_template));
		builder.setPositiveButton(R.string.open_file_button,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  Intent i = new Intent()
											  .setType("text/plain")
											  .setAction(Intent.ACTION_GET_CONTENT);
										  startActivityForResult(Intent.createChooser(i,
																					  getString(R.string.select_text_file_for_template)),
																 11);
									  }
								  });
		builder.setNegativeButton(android.R.string.cancel,
								  new DialogInterface.OnClickListener()
								  {
									  @Override
									  public void onClick(DialogInterface dialog, int which)
									  {
										  dialog.cancel();
									  }
								  })
			   .show();
	}

	/**
	 * Acts only while the body has focus. The chip's tag, padded with one space on each side,
	 * replaces the selected range, or is inserted at the cursor when start equals end. E.g. tag T
	 * with the cursor at 5 inserts " T " at offsets 5 to 8.
	 */
	View.OnClickListener tagClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (textEdit.isFocused())
			{
				// Create variable strings
				String fieldText = " " + v.getTag().toString() + " ";
				// Get boundaries of selected text
				int start = textEdit.getSelectionStart();
				int end = textEdit.getSelectionEnd();
				// Insert variable string relative to initial cursor selection
				textEdit.getText().replace(start, end, fieldText, 0, fieldText.length());
			}
		}
	};

	/**
	 * Starts a drag whose local state is the chip itself. The drag handler reads the tag from that
	 * local state, so the clip text stays empty. Focus is taken off the body before the drag, and
	 * the end-of-drag handler inserts only if textEdit is focused by then. Returning true consumes
	 * the long click.
	 */
	View.OnLongClickListener tagLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			textEdit.clearFocus();
			ClipData.Item item = new ClipData.Item("");
			String[] mime = new String[1];
			mime[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
			ClipData data = new ClipData("", mime, item);
			v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
			return true;
		}
	};

	/**
	 * Returns true for every action so the container keeps receiving events for the whole drag.
	 * Insertion happens on ACTION_DRAG_ENDED, not ACTION_DROP, using the same padded-tag replace
	 * of the current selection as a click.
	 */
	View.OnDragListener dragListener = new View.OnDragListener()
	{
		@Override
		public boolean onDrag(View view, DragEvent event)
		{
			switch (event.getAction())
			{
				case DragEvent.ACTION_DRAG_STARTED:
				{
					break;
				}
				case DragEvent.ACTION_DRAG_ENDED:
				{
					if (textEdit.isFocused())
					{
						// Create variable strings
						String fieldText = " " + ((TextView) event.getLocalState()).getTag().toString() + " ";
						// Get boundaries of selected text
						int start = textEdit.getSelectionStart();
						int end = textEdit.getSelectionEnd();
						// Insert variable string relative to initial cursor selection
						textEdit.getText().replace(start, end, fieldText, 0, fieldText.length());
					}
					break;
				}
				case DragEvent.ACTION_DRAG_ENTERED:
				case DragEvent.ACTION_DRAG_LOCATION:
				case DragEvent.ACTION_DROP:
				case DragEvent.ACTION_DRAG_EXITED:
				default:
					break;
			}
			return true;
		}
	};

	//region Exposed values
	public int getTemplateId()
	{
		return templateId;
	}

	/**
	 * Sets the id only and loads nothing; the next save uses it as its target and the save dialog
	 * looks up its name.
	 */
	public void setTemplateId(int templateId)
	{
		this.templateId = templateId;
	}

	/**
	 * Returns empty while locked, because titleEdit was never assigned then.
	 */
	public String getTitle()
	{
		if (locked) return "";
		return titleEdit.getText().toString();
	}

	public void setTitle(String title)
	{
		if (locked) return;
		titleEdit.setText(title);
	}

	public String getText()
	{
		if (locked) return "";
		return textEdit.getText().toString();
	}

	public void setText(String text)
	{
		if (locked) return;
		textEdit.setText(text);
	}

	/**
	 * Returns the custom field names joined by AppUtils.joinWords, the same form saveTemplate
	 * stores and setFields splits.
	 */
	public String getFields()
	{
		if (locked) return "";
		return AppUtils.joinWords(customFields.toArray(new String[0]));
	}

	/**
	 * Adds each non-empty word as a field on top of the existing ones without clearing first, so a
	 * name already present triggers addField's duplicate toast instead of being added twice.
	 */
	public void setFields(String fields)
	{
		if (locked) return;
		for (String s : Arrays.asList(AppUtils.splitWords(fields))) {
			if (s.length() > 0) addField(s);
		}
	}
	//endregion
}
