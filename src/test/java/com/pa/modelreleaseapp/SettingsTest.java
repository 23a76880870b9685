/*
 * Drives SettingsActivity under Robolectric the way a user would: it taps preferences, picks
 * dialog entries and drags list rows. It then checks what those settings produce: the stored
 * shared preferences, the restart intents, the database, and the PDFs and spreadsheet the app
 * writes. Each test starts from host(), then builds its own activity through settings(), which
 * sets the license label before the screen exists. That order means the enabled state of the gated
 * preferences follows the label. The helpers choose, turnOn and find wrap the dialog and view
 * steps the tests share.
 */
package com.pa.modelreleaseapp;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.PdfDocumentGenerator;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;
import com.pa.modelreleaseapp.widgets.DragSortListView;
import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.cos.COSNumber;
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Default shared preferences of the test application, where the activity writes each setting;
     * tests read results here rather than from the preference widgets.
     */
    private SharedPreferences prefs;

    /**
     * Runs before every test. It resets the host through TestSupport first, then sets the static
     * selected profile, theme colours and preference handle, since the tests build activities
     * directly and skip the app's start-up path.
     */
    @Before
    public void host() {
        TestSupport.freshHost();
        MainActivity.selectedProfileId = ReleaseCreationTest.completeProfile();
        SplashActivity.themeColors = new ThemeColors(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fully set-up SettingsActivity under a license label; 0 means no package and gives
     * an empty label, any other value is a string resource id. The label is set before the build
     * because the screen decides which preferences are enabled as it is created, so a test needing
     * another tier builds a new activity, as the first test does four times.
     */
    private static SettingsActivity settings(int label) {
        LicenseManager.Companion.getInstance().setText(label == 0 ? "" : RuntimeEnvironment.getApplication().getString(label));
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Preference keys are string resources, so each id is resolved to the string the value is
     * stored under.
     */
    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // Picks an entry of a list preference in its dialog, as a user does.
    private static void choose(SettingsActivity settings, int keyId, int entry) {
        TestSupport.tapPreference(settings, keyId);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        TestSupport.idle();
    }

    /**
     * One tap flips a switch preference; whether it stays on depends on what the activity does
     * afterwards.
     */
    private static void turnOn(SettingsActivity settings, int keyId) {
        TestSupport.tapPreference(settings, keyId);
    }

    /**
     * Reads as a tier ladder. The empty label leaves theme, document order and event backup
     * disabled while export stays enabled. Premium unlocks event backup but not theme, pro unlocks
     * theme but not text colour, and studio unlocks text colour and document order.
     */
    @Test
    public void everyPreferenceIsThereAndTheFreeLabelLocksTheGatedOnes() {
        SettingsActivity free = settings(0);
        int[] keys = {R.string.NAL_pref_language_key, R.string.NAL_pref_theme_key, R.string.NAL_pref_change_pin_key,
                R.string.NAL_pref_restore_templates_key, R.string.NAL_pref_document_order_key, R.string.export_db_key,
                R.string.NAL_pref_releases_drive_sync_key, R.string.NAL_pref_auto_contact_backup_key, R.string.NAL_pref_auto_backup_events_key,
                R.string.NAL_document_font_key, R.string.NAL_document_logo_size_key, R.string.NAL_document_model_size_key,
                R.string.NAL_document_signature_size_key, R.string.NAL_pref_logo_alignment_key, R.string.NAL_pref_info_alignment_key,
                R.string.NAL_pref_text_color_key, R.string.NAL_pref_signature_color_key, R.string.NAL_pref_document_disclaimer_line_key,
                R.string.NAL_pref_auto_save_contacts_on_release_key};
        for (int key : keys) {
            // The key string is the failure message, so a missing preference is named in the
            // report.
            assertNotNull(free.getString(key), free.findPreference(free.getString(key)));
        }
        // A locked preference shows the professional feature message as its summary in place of
        // its value.
        assertEquals(free.getString(R.string.professional_feature_message), free.findPreference(key(R.string.NAL_pref_theme_key)).getSummary().toString());
        assertFalse(free.findPreference(key(R.string.NAL_pref_theme_key)).isEnabled());
        assertFalse(free.findPreference(key(R.string.NAL_pref_document_order_key)).isEnabled());
        assertFalse(free.findPreference(key(R.string.NAL_pref_auto_backup_events_key)).isEnabled());
        assertTrue(free.findPreference(key(R.string.export_db_key)).isEnabled());

        SettingsActivity premium = settings(R.string.premium_package_label);
        assertTrue(premium.findPreference(key(R.string.NAL_pref_auto_backup_events_key)).isEnabled());
        assertFalse(premium.findPreference(key(R.string.NAL_pref_theme_key)).isEnabled());
        SettingsActivity pro = settings(R.string.pro_package_label);
        assertTrue(pro.findPreference(key(R.string.NAL_pref_theme_key)).isEnabled());
        // Once unlocked, the summary shows the current theme, "Orange" when nothing has been
        // chosen yet.
        assertEquals("Orange", pro.findPreference(key(R.string.NAL_pref_theme_key)).getSummary().toString());
        assertFalse(pro.findPreference(key(R.string.NAL_pref_text_color_key)).isEnabled());
        SettingsActivity studio = settings(R.string.studio_package_label);
        assertTrue(studio.findPreference(key(R.string.NAL_pref_text_color_key)).isEnabled());
        assertTrue(studio.findPreference(key(R.string.NAL_pref_document_order_key)).isEnabled());
    }

    @Test
    public void languageChangeRestartsInThatLanguageWithItsTemplates() {
        SettingsActivity settings = settings(0);
        // Entry 1 of the language list is the one stored as "de", as the next line checks.
        choose(settings, R.string.NAL_pref_language_key, 1);
        assertEquals("de", prefs.getString(key(R.string.NAL_pref_language_key), ""));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must clear the task so that no activity in the old language stays behind the
        // new splash screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Freigaben", settings.getString(R.string.main_tab_releases));
        List<String> german = new ArrayList<>();
        try (Cursor templates = new ReleaseDatabaseHelper(settings).getTemplateList()) {
            while (templates.moveToNext()) {
                // The cursor is read with column 3 as the template language and column 1 as the
                // title collected for the check.
                if ("de".equals(templates.getString(3))) german.add(templates.getString(1));
            }
        }
        assertTrue(german.toString(), german.contains("Eigentumsfreigabe"));
        // Restores the JVM default locale so that tests running later in the same JVM start in
        // English.
        java.util.Locale.setDefault(java.util.Locale.ENGLISH);
    }

    @Test
    public void themeChangeRestartsTheAppInThatTheme() {
        // The pro label is needed because the free label leaves the theme preference disabled.
        SettingsActivity settings = settings(R.string.pro_package_label);
        choose(settings, R.string.NAL_pref_theme_key, 1);
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // Consent is accepted before the restart intent is replayed; on a fresh host the splash
        // screen would otherwise go to the consent screen.
        TestSupport.acceptConsent();
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        assertEquals(Color.parseColor("#303030"), SplashActivity.themeColors.primaryColor);
        assertEquals(Color.parseColor("#4FC3F7"), SplashActivity.themeColors.accentColor);
    }

    @Test
    public void restoreBringsBackTheStockTemplates() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication());
        // Worked count: the stock templates plus "Mine", minus the first id, give the asserted 3.
        // After the restore, 4 holds only if the deleted stock template comes back and "Mine" is
        // kept.
        db.insertDefaultTemplates("en");
        db.saveTemplate(-1, "Mine", "My text", "");
        db.deleteTemplate(db.getTemplateIds()[0]);
        assertEquals(3, db.countTemplates());
        SettingsActivity settings = settings(0);
        TestSupport.tapPreference(settings, R.string.NAL_pref_restore_templates_key);
        // Nothing is restored until the confirmation dialog's positive button is pressed.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, db.countTemplates());
        db.close();
    }

    @Test
    public void documentOrderIsDraggedStoredAndUsedForThePdf() throws Exception {
        SettingsActivity settings = settings(R.string.studio_package_label);
        TestSupport.tapPreference(settings, R.string.NAL_pref_document_order_key);
        DragSortListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DragSortListView.class);
        View photographer = list.getChildAt(2);
        View top = list.getChildAt(0);
        // The drag is a down on the third row, a move to the top of the first row and an up there,
        // 50 ms apart on the same x; the 5-pixel offset keeps each point inside its row.
        long now = SystemClock.uptimeMillis();
        float x = photographer.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, photographer.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, top.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, top.getTop() + 5, 0));
        // The new order is saved only when the dialog's positive button is pressed.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        String[] items = settings.getResources().getStringArray(R.array.pref_document_items_to_order);
        // Worked order: items 0, 1, 2 become 2, 0, 1 once the third row is dropped on the first,
        // so the stored list starts with items[2] and then items[0].
        String[] stored = AppUtils.splitWords(prefs.getString(key(R.string.NAL_pref_document_order_key), ""));
        assertEquals(items[2], stored[0]);
        assertEquals(items[0], stored[1]);

        // A release made after the change must follow the stored order, so in the PDF's extracted
        // text the photographer section title comes before the model release title.
        int id = TestSupport.makeRelease("Ordered", 0);
        try (PDDocument pdf = PDDocument.load(new File(TestSupport.documents(), id + " Ordered.pdf"))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.indexOf(settings.getString(R.string.photographer_info_section_title))
                    < text.indexOf(settings.getString(R.string.model_release)));
        }
    }

    // The first view of a type in a window's views.
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void exportWritesTheTablesToAnExcelFileAndShares() throws Exception {
        // A release and a calendar event are written first so that the releases and calendar
        // sheets each hold a known row to look for.
        int release = TestSupport.makeRelease("Exported release", 0);
        new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication()).saveEvent(-1, "", "Exported session", 1, 2, 2026, 9, 0, "Park", "300", "", "");
        SettingsActivity settings = settings(0);
        TestSupport.tapPreference(settings, R.string.export_db_key);
        // Export ends by starting a share chooser, so the workbook is already on disk when the
        // chooser intent is caught.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The workbook sits in AppUtils.dataFolder, which shares a parent folder with the
        // documents folder.
        File xls = new File(new File(TestSupport.documents().getParentFile(), AppUtils.dataFolder), "database.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            assertNotNull(book.getSheet("releases"));
            assertNotNull(book.getSheet("profiles"));
            assertNotNull(book.getSheet("contacts"));
            assertEquals("Exported session", findCell(book.getSheet("calendar"), "Exported session"));
            assertEquals("Exported release", findCell(book.getSheet("releases"), "Exported release"));
            org.apache.poi.ss.usermodel.Row header = book.getSheet("releases").getRow(0);
            // The "Date" column index is found by scanning row 0 left to right rather than fixed
            // in the test.
            int date = 0;
            while (!"Date".equals(header.getCell(date).getStringCellValue())) date++;
            try (Cursor row = new ReleaseDatabaseHelper(settings).getRelease(release)) {
                assertTrue(row.moveToFirst());
                // Row 1 holds the release made above. Its column 30 must match the exported cell
                // once 'T' becomes a space; a value such as 2026-02-01T09:00 must appear as
                // 2026-02-01 09:00.
                assertEquals(row.getString(30).replace('T', ' '), book.getSheet("releases").getRow(1).getCell(date).getStringCellValue());
            }
        }
    }

    /**
     * Returns the text itself when some cell of the sheet holds exactly that text, else null, so
     * assertEquals against the text works as a presence check.
     */
    private static String findCell(org.apache.poi.ss.usermodel.Sheet sheet, String text) {
        for (org.apache.poi.ss.usermodel.Row row : sheet) {
            for (org.apache.poi.ss.usermodel.Cell cell : row) {
                if (text.equals(cell.getStringCellValue())) return text;
            }
        }
        return null;
    }

    @Test
    @Config(shadows = PlayServicesShadow.class)
    public void driveSyncStaysOnOnlyAfterSignIn() {
        SettingsActivity settings = settings(R.string.pro_package_label);
        turnOn(settings, R.string.NAL_pref_releases_drive_sync_key);
        // -1 is Activity.RESULT_OK, so the activity receives a successful sign-in result.
        TestSupport.returnResult(settings, -1, DraftAndEditTest.signedIn());
        TestSupport.idle();
        assertTrue(prefs.getBoolean(key(R.string.NAL_pref_releases_drive_sync_key), false));
    }

    @Test
    public void driveSyncStaysOffWithoutPlayServices() {
        SettingsActivity settings = settings(R.string.pro_package_label);
        turnOn(settings, R.string.NAL_pref_releases_drive_sync_key);
        assertFalse(((SwitchPreference) settings.findPreference(key(R.string.NAL_pref_releases_drive_sync_key))).isChecked());
        // The default of true makes this fail unless false was actually written; an unset key
        // would not pass.
        assertFalse(prefs.getBoolean(key(R.string.NAL_pref_releases_drive_sync_key), true));
    }

    @Test
    public void backupSwitchesAskThePermissionsAndStoreTheAccount() {
        // One Google-type account exists and both permissions start denied, so the first switch
        // has to ask for them.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("jane@gmail.example", "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        SettingsActivity settings = settings(R.string.studio_package_label);
        turnOn(settings, R.string.NAL_pref_auto_contact_backup_key);
        // The permission request shows up as an activity started for a result, with the platform's
        // request-permissions action.
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        // Request code 2 with both permissions granted replays the system's answer. The activity
        // then offers the accounts, and chooseItem(0) picks the only one.
        settings.onRequestPermissionsResult(2, new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.chooseItem(0);
        assertEquals("jane@gmail.example", prefs.getString(key(R.string.NAL_pref_contacts_account_key), ""));

        // The permissions are already granted, so the second switch goes straight to the account
        // list and stores its choice under the calendar key.
        turnOn(settings, R.string.NAL_pref_auto_backup_events_key);
        TestSupport.chooseItem(0);
        assertEquals("jane@gmail.example", prefs.getString(key(R.string.NAL_pref_calendar_account_key), ""));
    }

    @Test
    public void textColourIsPickedStoredAndUsedForThePdf() throws Exception {
        SettingsActivity settings = settings(R.string.studio_package_label);
        TestSupport.tapPreference(settings, R.string.NAL_pref_text_color_key);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        GridView presets = find(picker.getWindow().getDecorView(), GridView.class);
        // The preset at grid position 1 is taken through the adapter and its colour panel clicked;
        // the picker's positive button then confirms it.
        View red = presets.getAdapter().getView(1, null, presets);
        red.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view).performClick();
        ((android.support.v7.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        int colour = prefs.getInt(key(R.string.NAL_pref_text_color_key), Color.BLACK);
        // Black is also the fallback default, so any other value proves a colour was stored.
        assertTrue(colour != Color.BLACK);

        int id = TestSupport.makeRelease("Coloured", 0);
        // PDF colour operands run from 0 to 1, so each channel is divided by 255; a channel of 204
        // gives 0.8.
        float[] rgb = {Color.red(colour) / 255f, Color.green(colour) / 255f, Color.blue(colour) / 255f};
        boolean found = false;
        try (PDDocument pdf = PDDocument.load(new File(TestSupport.documents(), id + " Coloured.pdf"))) {
            PDFStreamParser parser = new PDFStreamParser(pdf.getPage(0));
            parser.parse();
            List<Object> tokens = parser.getTokens();
            // A non-stroking RGB colour is written in the content stream as three numbers followed
            // by the "rg" operator. Each "rg" from index 3 on is therefore matched against the
            // three tokens before it, within 0.01 for rounding.
            for (int i = 3; i < tokens.size(); i++) {
                if (tokens.get(i) instanceof Operator && ((Operator) tokens.get(i)).getName().equals("rg")) {
                    found |= Math.abs(((COSNumber) tokens.get(i - 3)).floatValue() - rgb[0]) < 0.01
                            && Math.abs(((COSNumber) tokens.get(i - 2)).floatValue() - rgb[1]) < 0.01
                            && Math.abs(((COSNumber) tokens.get(i - 1)).floatValue() - rgb[2]) < 0.01;
                }
            }
        }
        assertTrue(found);
    }

    @Test
    public void pdfSettingsAreStoredWithTheirSummaries() {
        SettingsActivity settings = settings(R.string.studio_package_label);
        // Entry 3 of the font list is stored as "12" and shown as its own summary.
        choose(settings, R.string.NAL_document_font_key, 3);
        assertEquals("12", prefs.getString(key(R.string.NAL_document_font_key), ""));
        assertEquals("12", settings.findPreference(key(R.string.NAL_document_font_key)).getSummary().toString());
        // Entry 2 of logo alignment stores "2" but shows "Right", so this summary is the entry
        // label, not the stored value.
        choose(settings, R.string.NAL_pref_logo_alignment_key, 2);
        assertEquals("2", prefs.getString(key(R.string.NAL_pref_logo_alignment_key), ""));
        assertEquals("Right", settings.findPreference(key(R.string.NAL_pref_logo_alignment_key)).getSummary().toString());
        // A release made with these values must still produce its PDF.
        int id = TestSupport.makeRelease("Sized", 0);
        assertTrue(new File(TestSupport.documents(), id + " Sized.pdf").exists());
    }
}
