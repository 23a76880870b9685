/*
 * Drives the profile screens under Robolectric and checks what they leave in the profile row, the
 * shared preferences and the generated PDFs. Tests locate the current profile through the static
 * MainActivity.selectedProfileId, which they either set before launching or read after the app has
 * set it, and profile() reads that row back. The cases cover field saving in the profile tab, the
 * logo and signature pickers, the HelperActivity screens opened with codes 4 and 5, PDF text for
 * sparse profiles and tagged templates, and the PIN set in settings and then asked for by the
 * splash screen.
 */
package com.pa.modelreleaseapp;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.pa.modelreleaseapp.helpers.PdfDocumentGenerator;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void host() {
        TestSupport.freshHost();
    }

    /**
     * Opens a new helper on each call and fails the test when no row exists. The assertions read
     * columns by index: 1 legal name, 2 business name, 3 logo, 4 signature, 5 phone, 6 email, 12
     * company name and 16 website.
     */
    private static Cursor profile() {
        Cursor cursor = new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication()).getProfile(MainActivity.selectedProfileId);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    // Types into a field and moves on to the next one, as a user does.
    private static void fill(android.app.Activity activity, int id, int next, String text) {
        // Focus goes to the field before typing and then to next, because the profile screens save
        // a field when it loses focus; without the second requestFocus the text would never be
        // stored.
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        activity.findViewById(next).requestFocus();
    }

    private static MainActivity profileTab() {
        MainActivity main = TestSupport.launchMain();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        TestSupport.idle();
        return main;
    }

    @Test
    public void profileTabSavesEachFieldWhenLeavingIt() {
        // -1 stands for no current profile, so the first saved field must create one.
        MainActivity.selectedProfileId = -1;
        MainActivity main = profileTab();
        fill(main, R.id.profile_legal_name, R.id.profile_business_name, "Jane Doe");
        // The new id is also stored under the profile-id preference, and both must agree.
        assertTrue(MainActivity.selectedProfileId > -1);
        assertEquals(MainActivity.selectedProfileId, PreferenceManager.getDefaultSharedPreferences(main)
                .getInt(main.getString(R.string.NAL_pref_profile_id_key), -1));
        fill(main, R.id.profile_business_name, R.id.photographer_phone, "Doe Studio");
        fill(main, R.id.photographer_phone, R.id.photographer_email, "555 0100");
        fill(main, R.id.company_name, R.id.company_website, "Doe Photo Ltd");
        // Focus moves back to company_name only so that the website field loses focus and gets
        // saved.
        fill(main, R.id.company_website, R.id.company_name, "doe.example");
        Cursor row = profile();
        assertEquals("Jane Doe", row.getString(1));
        assertEquals("Doe Studio", row.getString(2));
        assertEquals("555 0100", row.getString(5));
        assertEquals("Doe Photo Ltd", row.getString(12));
        assertEquals("doe.example", row.getString(16));

        // With a drawn signature the profile is complete, and a release made from it gets its PDF.
        main.findViewById(R.id.profile_signature).performClick();
        // Item 1 of the chooser leads to the drawn signature returned next; result code -1 is
        // Activity.RESULT_OK.
        TestSupport.chooseItem(1);
        TestSupport.returnResult(main, -1, TestSupport.drawSignature());
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(0);
        TestSupport.idle();
        CreationActivity creation = ReleaseCreationTest.openEditor(main);
        TestSupport.type(creation, R.id.release_name, "Studio shoot");
        TestSupport.type(creation, R.id.model_first_name, "Anna");
        TestSupport.type(creation, R.id.model_last_name, "Smith");
        creation.findViewById(R.id.models_signature).performClick();
        TestSupport.chooseItem(1);
        TestSupport.returnResult(creation, -1, TestSupport.drawSignature());
        creation.findViewById(R.id.create_release).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // Creation ends asynchronously, so the test waits for isFinishing before it reads the
        // release back.
        TestSupport.waitFor(creation::isFinishing);
        Cursor release = new ReleaseDatabaseHelper(creation).getReleasesByProfile(MainActivity.selectedProfileId);
        assertTrue(release.moveToFirst());
        // The PDF is named after the release id and then its name, e.g. release 7 gives "7 Studio
        // shoot.pdf".
        assertTrue(new File(TestSupport.documents(), release.getInt(0) + " Studio shoot.pdf").exists());
    }

    @Test
    public void logoAndDrawnSignatureAreSavedToTheProfile() throws Exception {
        MainActivity.selectedProfileId = ReleaseCreationTest.completeProfile();
        MainActivity main = profileTab();
        main.findViewById(R.id.profile_logo).performClick();
        // The logo picker's dialog shows the recommended logo size as its title.
        assertEquals(main.getString(R.string.recomended_logo_size),
                ((TextView) TestSupport.dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        TestSupport.chooseItem(1);
        TestSupport.returnResult(main, -1, new Intent().setData(ReleaseCreationTest.photo()));
        assertNotNull(profile().getBlob(3));

        // completeProfile already stored a signature, so the test checks that the blob changed
        // rather than merely that it is present.
        byte[] before = profile().getBlob(4);
        main.findViewById(R.id.profile_signature).performClick();
        TestSupport.chooseItem(1);
        TestSupport.returnResult(main, -1, TestSupport.drawSignature());
        byte[] after = profile().getBlob(4);
        assertFalse(java.util.Arrays.equals(before, after));
    }

    /**
     * HelperActivity picks its screen from the int extra "code"; setup() takes the activity
     * through its start-up lifecycle before the views are read.
     */
    private static HelperActivity helper(int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelperActivity.class).putExtra("code", code);
        return Robolectric.buildActivity(HelperActivity.class, intent).setup().get();
    }

    @Test
    public void completingAProfileNeedsNamesAndSignature() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication());
        // Only the legal name is filled; the business name is "" and the signature null, which are
        // exactly what completion asks for.
        MainActivity.selectedProfileId = db.insertProfile("Jane Doe", null, "", null, "", "", "", "", "", 0, "", "", "", "", "", "");
        db.close();
        HelperActivity complete = helper(4);
        // The completion screen hides the logo and extra-info sections.
        assertEquals(android.view.View.GONE, complete.findViewById(R.id.profile_logo_container).getVisibility());
        assertEquals(android.view.View.GONE, complete.findViewById(R.id.profile_extra_container).getVisibility());
        complete.findViewById(R.id.done_profile_button).performClick();
        assertEquals(complete.getString(R.string.fill_missing_info_message), ShadowToast.getTextOfLatestToast());
        assertFalse(complete.isFinishing());

        // Focus returns to the legal name field only so that the business name field loses focus
        // and gets saved.
        fill(complete, R.id.profile_business_name, R.id.profile_legal_name, "Doe Studio");
        complete.findViewById(R.id.profile_signature).performClick();
        TestSupport.chooseItem(1);
        TestSupport.returnResult(complete, -1, TestSupport.drawSignature());
        complete.findViewById(R.id.done_profile_button).performClick();
        assertTrue(complete.isFinishing());
        // -1 is Activity.RESULT_OK, reported back to whoever opened the completion screen.
        assertEquals(-1, shadowOf(complete).getResultCode());
    }

    @Test
    public void profileWithOnlyItsNamesStillGetsPdfsWithContactsAndHeader() throws Exception {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication());
        // Every field but the two names is null and the state index is 0, so the generator has to
        // cope with a nearly empty profile.
        MainActivity.selectedProfileId = db.insertProfile("Jane Doe", null, "Doe Studio", null, null, null, null, null, null, 0, null, null, null, null, null, null);
        // makeRelease already writes a PDF; deleting it proves it existed and makes sure the file
        // checked later comes from the generatePdf call below.
        int id = TestSupport.makeRelease("Minimal", 0);
        File pdf = new File(TestSupport.documents(), id + " Minimal.pdf");
        assertTrue(pdf.delete());
        ContentValues boxes = new ContentValues();
        boxes.put("use_extra_info", 1);
        boxes.put("use_header", 1);
        // Switches extra info and header on straight in the releases row, without going through
        // the editor.
        db.getWritableDatabase().update("releases", boxes, "release_id=?", new String[]{String.valueOf(id)});
        new PdfDocumentGenerator(RuntimeEnvironment.getApplication(), id).generatePdf(1, true);
        try (PDDocument document = PDDocument.load(pdf)) {
            assertTrue(new PDFTextStripper().getText(document).contains("Jane Doe"));
        }
    }

    @Test
    public void releaseTextKeepsTheWordsAroundItsTagsAndValuesWithDollars() throws Exception {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication());
        MainActivity.selectedProfileId = db.insertProfile("Jane Doe", null, "Doe Studio", null, null, null, null, null, null, 0, null, null, null, null, null, null);
        ContentValues template = new ContentValues();
        template.put("title", "Tagged");
        // The template has text on both sides of <b> tags, a stray </b>, <br> breaks and the
        // #PHONE tag.
        template.put("text", "Words first <b>bold words</b> words after<br>next line</b><br>broken line #PHONE");
        template.put("custom_fields", "");
        template.put("template_type", "custom");
        template.put("template_language", "en");
        int templateId = (int) db.getWritableDatabase().insert("templates", null, template);
        int id = TestSupport.makeRelease("Tagged", templateId);
        ContentValues phone = new ContentValues();
        // The model phone holds "$5 fee" and has to appear verbatim in place of #PHONE; in
        // java.util.regex replacement strings, "$5" means a group reference.
        phone.put("model_phone", "$5 fee");
        db.getWritableDatabase().update("releases", phone, "release_id=?", new String[]{String.valueOf(id)});
        new PdfDocumentGenerator(RuntimeEnvironment.getApplication(), id).generatePdf(1, true);
        try (PDDocument document = PDDocument.load(new File(TestSupport.documents(), id + " Tagged.pdf"))) {
            String text = new PDFTextStripper().getText(document);
            // Passing text as the message prints the whole extracted page when a fragment is
            // missing.
            for (String words : new String[]{"Words first", "bold words", "words after", "next line", "broken line $5 fee"}) {
                assertTrue(text, text.contains(words));
            }
        }
    }

    @Test
    public void newProfileNeedsANameOfThreeCharacters() {
        HelperActivity create = helper(5);
        ((EditText) create.findViewById(R.id.profile_legal_name)).setText("Jo");
        create.findViewById(R.id.done_profile_button).performClick();
        assertEquals(create.getString(R.string.profile_name_error), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.profile_legal_name)).setText("John Roe");
        ((EditText) create.findViewById(R.id.profile_business_name)).setText("Roe Images");
        ((EditText) create.findViewById(R.id.photographer_email)).setText("john@roe.example");
        create.findViewById(R.id.done_profile_button).performClick();
        assertTrue(create.isFinishing());
        Cursor row = profile();
        assertEquals("John Roe", row.getString(1));
        assertEquals("Roe Images", row.getString(2));
        assertEquals("john@roe.example", row.getString(6));
    }

    /**
     * Fills both PIN fields of the latest dialog and confirms, then idles so the toast exists
     * before it is read.
     */
    private static void enterPins(String first, String second) {
        android.support.v7.app.AlertDialog dialog = TestSupport.dialog();
        ((EditText) dialog.findViewById(R.id.primary_pin)).setText(first);
        ((EditText) dialog.findViewById(R.id.secondary_pin)).setText(second);
        dialog.findViewById(R.id.confirm_pin_button).performClick();
        TestSupport.idle();
    }

    @Test
    public void pinIsSetInSettingsAndAskedAtStart() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.tapPreference(settings, R.string.NAL_pref_change_pin_key);
        // Rejected in turn as too short, then as mismatched; only the matching pair "1234"
        // switches the enable-pin preference on.
        enterPins("12", "12");
        assertEquals(settings.getString(R.string.short_pin_warning), ShadowToast.getTextOfLatestToast());
        enterPins("1234", "4321");
        assertEquals(settings.getString(R.string.pins_doesnt_match_message), ShadowToast.getTextOfLatestToast());
        enterPins("1234", "1234");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(settings.getString(R.string.NAL_pref_enable_pin_key), false));

        TestSupport.acceptConsent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.support.v7.app.AlertDialog pin = TestSupport.dialog();
        // When a PIN is being checked rather than set, the dialog hides the second field.
        assertEquals(android.view.View.GONE, pin.findViewById(R.id.secondary_pin).getVisibility());
        ((EditText) pin.findViewById(R.id.primary_pin)).setText("9999");
        pin.findViewById(R.id.confirm_pin_button).performClick();
        assertEquals(settings.getString(R.string.wrong_pin_message), ShadowToast.getTextOfLatestToast());
        // A wrong PIN clears the field and leaves the splash screen open for another try.
        assertEquals("", ((EditText) pin.findViewById(R.id.primary_pin)).getText().toString());
        assertFalse(splash.isFinishing());
        ((EditText) pin.findViewById(R.id.primary_pin)).setText("1234");
        pin.findViewById(R.id.confirm_pin_button).performClick();
        TestSupport.next(MainActivity.class);

        TestSupport.tapPreference(settings, R.string.NAL_pref_change_pin_key);
        TestSupport.dialog().findViewById(R.id.disable_pin_button).performClick();
        // The default here is true, so a missing key would fail; the preference has to be stored
        // as false, and the stored password has to be gone as well.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(settings.getString(R.string.NAL_pref_enable_pin_key), true));
        assertFalse(new ReleaseDatabaseHelper(settings).hasPassword());
    }
}
