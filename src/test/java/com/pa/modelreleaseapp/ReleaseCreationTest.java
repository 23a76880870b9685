/*
 * Drives CreationActivity, the release editor, under Robolectric. Before each test, openEditor()
 * resets the host, stores a complete profile, launches MainActivity and opens the editor from its
 * new-release button, taking the TutorialActivity the editor starts. The tests then type into the
 * panels, answer dialogs and check the saved release, its contacts, the PDF and JPEG files,
 * template stepping, the tab buttons, the license-gated checkboxes, contact import and validation.
 * completeProfile, openEditor and photo are static so that ProfileTest can reuse them.
 */
package com.pa.modelreleaseapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReleaseCreationTest {

    private CreationActivity creation;

    /**
     * Inserts a profile with both names, a solid blue 40x20 PNG signature and address fields, then
     * stores its id under the profile-id preference; commit writes the preference synchronously,
     * so it is in place before any activity launched afterwards reads it.
     */
    static int completeProfile() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication());
        Bitmap signature = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLUE);
        int id = db.insertProfile("Jane Doe", null, "Doe Studio", AppUtils.toPngBytes(signature), "555 0100",
                "jane@doe.example", "1 Main Street", "Springfield", "IL", 3, "62701", "", "", "", "", "");
        db.close();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.NAL_pref_profile_id_key), id).commit();
        return id;
    }

    // Opens the editor from the Releases tab, as a user with a complete profile does.
    static CreationActivity openEditor() {
        TestSupport.freshHost();
        completeProfile();
        return openEditor(TestSupport.launchMain());
    }

    // Opens the editor with the Releases tab's new-release button.
    static CreationActivity openEditor(MainActivity main) {
        main.findViewById(R.id.new_creation_button).performClick();
        // The button starts CreationActivity, which then starts TutorialActivity, so the two are
        // taken in that order and the editor is returned.
        CreationActivity creation = TestSupport.next(CreationActivity.class);
        TestSupport.next(TutorialActivity.class);
        return creation;
    }

    static Uri photo() throws Exception {
        // Writes a 300x200 green PNG to the cache directory and returns its file URI, to be handed
        // back as a picked image.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shoot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Before
    public void open() {
        creation = openEditor();
    }

    @Test
    public void createsReleaseWithPdfAndContacts() throws Exception {
        TestSupport.type(creation, R.id.release_name, "Beach shoot");
        creation.findViewById(R.id.release_photo).performClick();
        TestSupport.chooseItem(1);
        TestSupport.returnResult(creation, -1, new Intent().setData(photo()));

        TestSupport.type(creation, R.id.model_first_name, "Anna");
        TestSupport.type(creation, R.id.model_last_name, "Smith");
        TestSupport.type(creation, R.id.model_email, "anna@example.com");
        creation.findViewById(R.id.models_signature).performClick();
        TestSupport.chooseItem(1);
        TestSupport.returnResult(creation, -1, TestSupport.drawSignature());

        ((CheckBox) creation.findViewById(R.id.witness_checkbox)).setChecked(true);
        TestSupport.type(creation, R.id.witness_name, "Walter White");
        ((CheckBox) creation.findViewById(R.id.compensation_checkbox)).setChecked(true);
        TestSupport.type(creation, R.id.amount, "150");
        TestSupport.type(creation, R.id.tax_id, "TX-42");

        creation.findViewById(R.id.create_release).performClick();
        ((CheckBox) TestSupport.dialog().findViewById(R.id.include_jpeg)).setChecked(true);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(creation::isFinishing);

        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(creation);
        Cursor release = db.getReleasesByProfile(MainActivity.selectedProfileId);
        assertTrue(release.moveToFirst());
        int id = release.getInt(0);
        assertEquals("Beach shoot", release.getString(2));
        Cursor contacts = db.getContactsByProfile(MainActivity.selectedProfileId);
        // Two contacts matches the two people entered, the model and the witness.
        assertEquals(2, contacts.getCount());
        db.close();

        // Output sits in external storage under AppUtils.appFolder and then
        // AppUtils.documentsFolder, named by id and release name, e.g. "12 Beach shoot.pdf" and
        // "12 Beach shoot.jpg".
        File documents = new File(new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder), AppUtils.documentsFolder);
        File pdf = new File(documents, id + " Beach shoot.pdf");
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Anna Smith"));
            assertTrue(text, text.contains("Walter White"));
            assertTrue(text, text.contains("TX-42"));
        }
        assertTrue(new File(documents, id + " Beach shoot.jpg").exists());
    }

    @Test
    public void editorTabsFollowButtonsAndAskBeforeLeaving() {
        // The tab strip's first child holds one view per editor tab.
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) creation.findViewById(R.id.creation_sliding_tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals(android.view.View.VISIBLE, creation.findViewById(R.id.create_release).getVisibility());
        tabs.getChildAt(1).performClick();
        TestSupport.idle();
        // On the second tab the create button turns invisible, though it keeps its space, and the
        // draft buttons appear.
        assertEquals(android.view.View.INVISIBLE, creation.findViewById(R.id.create_release).getVisibility());
        assertEquals(android.view.View.VISIBLE, creation.findViewById(R.id.save_draft).getVisibility());
        assertEquals(android.view.View.VISIBLE, creation.findViewById(R.id.load_draft).getVisibility());

        // The positive button of the exit dialog keeps the editor open, while the negative button
        // of the back dialog finishes it.
        creation.findViewById(R.id.exit).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(creation.isFinishing());
        creation.onBackPressed();
        TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(creation.isFinishing());
    }

    @Test
    public void tutorialShowsItsPagesWithTheirImages() {
        TutorialActivity tutorial = org.robolectric.Robolectric.buildActivity(TutorialActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        // The pager has one page per entry in tutorial_texts, and its first page shows an image.
        assertEquals(creation.getResources().getStringArray(R.array.tutorial_texts).length, pager.getAdapter().getCount());
        assertNotNull(((android.widget.ImageView) pager.getChildAt(0).findViewById(R.id.tutorial_page_image)).getDrawable());
        tutorial.findViewById(R.id.next_button).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void generalPanelStepsTemplatesAndShowsPanels() {
        android.widget.TextView template = creation.findViewById(R.id.current_template);
        String[] titles = creation.getResources().getStringArray(R.array.templates_titles);
        assertEquals(titles[0], template.getText().toString());
        // Each step of the template arrows changes the name hint: the second template asks for a
        // minor's name, and the third asks for an owner and hides the last name.
        creation.findViewById(R.id.next_template).performClick();
        assertEquals(titles[1], template.getText().toString());
        assertEquals(creation.getString(R.string.minor_name_hint), ((android.widget.TextView) creation.findViewById(R.id.model_name_hint)).getText().toString());
        creation.findViewById(R.id.next_template).performClick();
        assertEquals(creation.getString(R.string.owner_name_hint), ((android.widget.TextView) creation.findViewById(R.id.model_name_hint)).getText().toString());
        assertEquals(android.view.View.GONE, creation.findViewById(R.id.model_last_name_layout).getVisibility());
        creation.findViewById(R.id.previous_template).performClick();
        assertEquals(titles[1], template.getText().toString());

        template.performClick();
        String preview = ((android.widget.TextView) TestSupport.dialog().findViewById(R.id.template_text)).getText().toString();
        // The preview passes if it still shows the raw #MODEL_NAME tag or runs past 100
        // characters.
        assertTrue(preview, preview.contains("#MODEL_NAME") || preview.length() > 100);
        TestSupport.dialog().dismiss();

        CheckBox witness = creation.findViewById(R.id.witness_checkbox);
        witness.setChecked(true);
        assertEquals(android.view.View.VISIBLE, creation.findViewById(R.id.witness_info_choice).getVisibility());
        witness.setChecked(false);
        assertEquals(android.view.View.GONE, creation.findViewById(R.id.witness_info_choice).getVisibility());
        ((CheckBox) creation.findViewById(R.id.compensation_checkbox)).setChecked(true);
        assertEquals(android.view.View.VISIBLE, creation.findViewById(R.id.compensation_info_choice).getVisibility());

        ((CheckBox) creation.findViewById(R.id.shoot_date)).setChecked(true);
        creation.findViewById(R.id.pickADate).performClick();
        // Confirming the date picker writes a date containing "/" into shooting_date.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(((android.widget.TextView) creation.findViewById(R.id.shooting_date)).getText().toString().contains("/"));

        // A sideways swipe on the panel is left to the editor's pager.
        android.view.ViewGroup panel = creation.findViewById(R.id.create_release_scrollView);
        // Down at (100,100), then a move to (300,160) 10 ms later, is mostly horizontal (dx 200,
        // dy 60), so the scroll view must not take the gesture.
        panel.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertFalse(panel.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 300, 160, 0)));
    }

    @Test
    public void logoAndHeaderNeedProOrStudio() {
        // The editor from @Before runs without a paid license, so both checkboxes start disabled.
        assertFalse(creation.findViewById(R.id.logo_checkbox).isEnabled());
        assertFalse(creation.findViewById(R.id.header_checkbox).isEnabled());
        // LicenseManager is a shared instance, so a new editor is built to see the pro label, and
        // finally resets the text to "" so that later tests see no license.
        LicenseManager.Companion.getInstance().setText(creation.getString(R.string.pro_package_label));
        try {
            CreationActivity paid = org.robolectric.Robolectric.buildActivity(CreationActivity.class).setup().get();
            assertTrue(paid.findViewById(R.id.logo_checkbox).isEnabled());
            assertTrue(paid.findViewById(R.id.header_checkbox).isEnabled());
        } finally {
            LicenseManager.Companion.getInstance().setText("");
        }
    }

    @Test
    public void modelPanelImportsASavedContact() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(creation);
        // The saved name has three words; the import puts the first word in the first name and the
        // rest in the last name.
        db.saveContact(null, "Maria Lopez Garcia", "555 0199", "maria@example.com", "2 Oak Road", "Austin", "TX", 5, "73301",
                0, 0, 0, 2, -1, "", "", 0);
        db.close();
        creation.findViewById(R.id.import_model_info).performClick();
        Intent pick = org.robolectric.Shadows.shadowOf(creation).peekNextStartedActivityForResult().intent;
        // The import opens HelperActivity for a result with code 9.
        assertEquals(9, pick.getIntExtra("code", 0));
        HelperActivity helper = TestSupport.next(HelperActivity.class);
        // The grid's adapter is set asynchronously, so the test waits for it before asking for
        // views.
        TestSupport.waitFor(() -> ((android.widget.GridView) helper.findViewById(R.id.contacts_list)).getAdapter() != null);
        android.widget.GridView grid = helper.findViewById(R.id.contacts_list);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertTrue(helper.isFinishing());
        // Robolectric does not pass a finished activity's result on by itself, so the helper's
        // code and intent are handed to the editor directly.
        TestSupport.returnResult(creation, org.robolectric.Shadows.shadowOf(helper).getResultCode(), org.robolectric.Shadows.shadowOf(helper).getResultIntent());
        assertEquals("Maria", ((android.widget.EditText) creation.findViewById(R.id.model_first_name)).getText().toString());
        assertEquals("Lopez Garcia", ((android.widget.EditText) creation.findViewById(R.id.model_last_name)).getText().toString());
        assertEquals("maria@example.com", ((android.widget.EditText) creation.findViewById(R.id.model_email)).getText().toString());
    }

    @Test
    public void customPanelHasAFieldPerCustomFieldOfTheTemplate() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(creation);
        // The two custom field names are joined with AppUtils.joinWords, the form the template row
        // stores.
        db.saveTemplate(-1, "Event release", "Event #venue on #day", AppUtils.joinWords(new String[]{"venue", "day"}));
        db.close();
        // A new editor is built so that it loads the template saved after the @Before editor
        // opened.
        CreationActivity editor = org.robolectric.Robolectric.buildActivity(CreationActivity.class).setup().get();
        android.widget.TextView template = editor.findViewById(R.id.current_template);
        while (!template.getText().toString().equals("Event release")) {
            editor.findViewById(R.id.next_template).performClick();
        }
        android.view.ViewGroup fields = editor.findViewById(R.id.custom_info_field_container);
        // There is one TextInputLayout per custom field, in order, each hinted with the field's
        // name.
        assertEquals(2, fields.getChildCount());
        assertEquals("venue", ((android.support.design.widget.TextInputLayout) fields.getChildAt(0)).getHint().toString());
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.custom_info_choice).getVisibility());
    }

    @Test
    public void missingModelNameBlocksCreation() {
        TestSupport.type(creation, R.id.model_first_name, "Anna");
        creation.findViewById(R.id.create_release).performClick();
        TestSupport.idle();
        assertEquals(creation.getString(R.string.last_name_missing), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The missing last name stops creation at a toast, before the confirm dialog opens.
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void blankFieldsAreListedBeforeCreating() {
        TestSupport.type(creation, R.id.model_first_name, "Anna");
        TestSupport.type(creation, R.id.model_last_name, "Smith");
        creation.findViewById(R.id.create_release).performClick();
        // The confirm dialog lists each blank field by its hint text; the release name and photo
        // were left empty here.
        android.widget.ListView blank = TestSupport.dialog().findViewById(R.id.create_release_blank_info);
        java.util.List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < blank.getAdapter().getCount(); i++) {
            items.add(blank.getAdapter().getItem(i).toString());
        }
        assertTrue(items.toString(), items.contains(creation.getString(R.string.release_name_hint)));
        assertTrue(items.toString(), items.contains(creation.getString(R.string.release_photo_hint_model)));
    }
}
