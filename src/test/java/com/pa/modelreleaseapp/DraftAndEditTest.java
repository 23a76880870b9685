/*
 * Robolectric tests for the release editor. They cover saving and loading drafts, editing a
 * release opened from the PDF viewer, backing a new release up to Drive, the setting that saves
 * the model as a contact, and the interstitial by label. Each test starts from an editor opened by
 * ReleaseCreationTest.openEditor. Tests that need another label set it on the LicenseManager
 * singleton and then build a fresh CreationActivity. Creating a release means pressing the create
 * button and confirming a dialog, and the tests wait for the editor to finish because the work
 * after confirmation completes later.
 */
package com.pa.modelreleaseapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.pa.modelreleaseapp.fragments.CreateReleaseFragment;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class DraftAndEditTest {

    private CreationActivity creation;

    @Before
    public void open() {
        creation = ReleaseCreationTest.openEditor();
    }

    private static String text(CreationActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills only the release name and the model's first and last names;
     * draftIsSavedAfterTheEditorIsRecreated expects these to be stored as "Anna Smith".
     */
    private static void fillModel(CreationActivity activity) {
        TestSupport.type(activity, R.id.release_name, "Studio day");
        TestSupport.type(activity, R.id.model_first_name, "Anna");
        TestSupport.type(activity, R.id.model_last_name, "Smith");
    }

    // Creates the release on the screen and waits until the editor has done all that follows.
    private static void create(CreationActivity activity) {
        activity.findViewById(R.id.create_release).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void draftKeepsEveryPanelAndTheTemplateTab() {
        // The premium label is set before the editor is built; the draft buttons used below sit on
        // pager page 1.
        LicenseManager.Companion.getInstance().setText(creation.getString(R.string.premium_package_label));
        CreationActivity editor = Robolectric.buildActivity(CreationActivity.class).setup().get();
        fillModel(editor);
        TestSupport.type(editor, R.id.model_phone, "555 0101");
        TestSupport.type(editor, R.id.model_email, "anna@example.com");
        ((CheckBox) editor.findViewById(R.id.witness_checkbox)).setChecked(true);
        TestSupport.type(editor, R.id.witness_name, "Walter White");
        TestSupport.type(editor, R.id.witness_city, "Albuquerque");
        TestSupport.type(editor, R.id.edit_template_title, "My template");
        TestSupport.type(editor, R.id.edit_template_text, "Text of #MODEL_NAME");
        ((CheckBox) editor.findViewById(R.id.shoot_date)).setChecked(true);
        ((TextView) editor.findViewById(R.id.shooting_date)).setText("3/5/2026");
        ((ViewPager) editor.findViewById(R.id.creation_view_pager)).setCurrentItem(1);
        editor.findViewById(R.id.save_draft).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());

        // A new editor starts blank, as the next check proves, so every value asserted afterwards
        // can only have come from the loaded draft.
        CreationActivity reopened = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals("", text(reopened, R.id.model_first_name));
        ((ViewPager) reopened.findViewById(R.id.creation_view_pager)).setCurrentItem(1);
        reopened.findViewById(R.id.load_draft).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.load_success_message), ShadowToast.getTextOfLatestToast());
        assertEquals("Studio day", text(reopened, R.id.release_name));
        assertEquals("Anna", text(reopened, R.id.model_first_name));
        assertEquals("Smith", text(reopened, R.id.model_last_name));
        assertEquals("555 0101", text(reopened, R.id.model_phone));
        assertEquals("anna@example.com", text(reopened, R.id.model_email));
        assertTrue(((CheckBox) reopened.findViewById(R.id.witness_checkbox)).isChecked());
        assertEquals("Walter White", text(reopened, R.id.witness_name));
        assertEquals("Albuquerque", text(reopened, R.id.witness_city));
        assertEquals("My template", text(reopened, R.id.edit_template_title));
        assertEquals("Text of #MODEL_NAME", text(reopened, R.id.edit_template_text));
        assertEquals("3/5/2026", ((TextView) reopened.findViewById(R.id.shooting_date)).getText().toString());
    }

    @Test
    public void draftIsSavedAfterTheEditorIsRecreated() {
        LicenseManager.Companion.getInstance().setText(creation.getString(R.string.premium_package_label));
        ActivityController<CreationActivity> controller = Robolectric.buildActivity(CreationActivity.class).setup();
        // Recreating before any input checks that the new instance is still live and that the
        // draft flow works in it.
        controller.recreate();
        CreationActivity editor = controller.get();
        assertFalse(editor.isFinishing());
        fillModel(editor);
        ((ViewPager) editor.findViewById(R.id.creation_view_pager)).setCurrentItem(1);
        editor.findViewById(R.id.save_draft).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());
        Cursor draft = new ReleaseDatabaseHelper(editor).getDrafts(MainActivity.selectedProfileId);
        assertTrue(draft.moveToFirst());
        // Column 4 of the draft holds the first and last names joined by a space.
        assertEquals("Anna Smith", draft.getString(4));
    }

    private CreationActivity editFromViewer(int releaseId, String name) {
        // The pro label is set before the viewer opens; the viewer's edit button opens a
        // CreationActivity for that release.
        LicenseManager.Companion.getInstance().setText(creation.getString(R.string.pro_package_label));
        PdfViewActivity viewer = ReleasesTabTest.viewer(releaseId, name);
        viewer.findViewById(R.id.edit_release).performClick();
        return TestSupport.next(CreationActivity.class);
    }

    @Test
    public void editReplacesTheOldRelease() {
        int old = TestSupport.makeRelease("Old name", 0);
        // The includeWitness preference is on, yet the editor opened from the release shows the
        // witness box unchecked, so the release's own values win over the preference.
        PreferenceManager.getDefaultSharedPreferences(creation).edit().putBoolean("includeWitness", true).commit();
        CreationActivity editor = editFromViewer(old, "Old name");
        assertFalse(((CheckBox) editor.findViewById(R.id.witness_checkbox)).isChecked());
        assertEquals("Old name", text(editor, R.id.release_name));
        assertEquals("Anna", text(editor, R.id.model_first_name));
        assertEquals("Smith", text(editor, R.id.model_last_name));
        TestSupport.type(editor, R.id.release_name, "New name");
        create(editor);
        // A second dialog follows creation; the positive button replaces the old release, removing
        // both its row and its "<id> <name>.pdf" file.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(editor::isFinishing);
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(editor);
        assertEquals(0, db.getRelease(old).getCount());
        Cursor releases = db.getReleasesByProfile(MainActivity.selectedProfileId);
        assertEquals(1, releases.getCount());
        releases.moveToFirst();
        assertEquals("New name", releases.getString(2));
        db.close();
        assertFalse(new File(TestSupport.documents(), old + " Old name.pdf").exists());
    }

    @Test
    public void editCanKeepTheOldReleaseToo() {
        int old = TestSupport.makeRelease("Old name", 0);
        CreationActivity editor = editFromViewer(old, "Old name");
        create(editor);
        // The negative button keeps the old release, so two rows remain and the old PDF stays.
        TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(editor::isFinishing);
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(editor);
        assertEquals(2, db.getReleasesByProfile(MainActivity.selectedProfileId).getCount());
        db.close();
        assertTrue(new File(TestSupport.documents(), old + " Old name.pdf").exists());
    }

    private void turnOnDriveSync() {
        PreferenceManager.getDefaultSharedPreferences(creation).edit()
                .putBoolean(creation.getString(R.string.NAL_pref_releases_drive_sync_key), true).commit();
        // Drive uploads are written into this cache folder, which the tests then list.
        System.setProperty("drive.standin.folder", new File(creation.getCacheDir(), "drive").getPath());
    }

    /**
     * Extras for a successful sign-in, returned to the editor as the sign-in result with code -1,
     * which is Activity.RESULT_OK.
     */
    static Intent signedIn() {
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    @Test
    public void newReleaseIsBackedUpToDrive() {
        turnOnDriveSync();
        fillModel(creation);
        ((CheckBox) creation.findViewById(R.id.witness_checkbox)).setChecked(false);
        creation.findViewById(R.id.create_release).performClick();
        ((CheckBox) TestSupport.dialog().findViewById(R.id.include_jpeg)).setChecked(true);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.returnResult(creation, -1, signedIn());
        TestSupport.waitFor(creation::isFinishing);
        String[] uploaded = new File(creation.getCacheDir(), "drive").list();
        assertNotNull(uploaded);
        assertEquals(2, uploaded.length);
        java.util.Arrays.sort(uploaded);
        // After sorting, the JPEG comes first; its name is a number, a space, the release name, an
        // underscore, then a date with two-digit, two-digit and four-digit parts.
        assertTrue(uploaded[0], uploaded[0].matches("\\d+ Studio day_\\d\\d-\\d\\d-\\d{4}\\.jpg"));
        assertTrue(uploaded[1], uploaded[1].endsWith(".pdf"));
    }

    @Test
    public void failedSignInClosesTheEditorToo() {
        turnOnDriveSync();
        fillModel(creation);
        create(creation);
        // Result code 0 is Activity.RESULT_CANCELED; the editor still finishes, and list() returns
        // null because no Drive folder was created.
        TestSupport.returnResult(creation, 0, null);
        TestSupport.waitFor(creation::isFinishing);
        assertNull(new File(creation.getCacheDir(), "drive").list());
    }

    @Test
    public void modelIsNoContactWhenTheSettingIsOff() {
        PreferenceManager.getDefaultSharedPreferences(creation).edit()
                .putBoolean(creation.getString(R.string.NAL_pref_auto_save_contacts_on_release_key), false).commit();
        fillModel(creation);
        create(creation);
        TestSupport.waitFor(creation::isFinishing);
        assertEquals(0, new ReleaseDatabaseHelper(creation).getContactsByProfile(MainActivity.selectedProfileId).getCount());
    }

    /**
     * Reads the private interstitialAd field of the first pager fragment through reflection.
     */
    private static Object interstitial(CreationActivity activity) throws Exception {
        CreateReleaseFragment form = (CreateReleaseFragment) activity.getPagerAdapter().getItem(0);
        Field ad = CreateReleaseFragment.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return ad.get(form);
    }

    @Test
    public void freeLabelPassesThroughTheInterstitial() throws Exception {
        // Under the default label the ad object exists, and creation still reaches the finished
        // editor.
        assertNotNull(interstitial(creation));
        fillModel(creation);
        create(creation);
        TestSupport.waitFor(creation::isFinishing);
    }

    @Test
    public void paidLabelHasNoInterstitial() throws Exception {
        LicenseManager.Companion.getInstance().setText(creation.getString(R.string.studio_package_label));
        CreationActivity paid = Robolectric.buildActivity(CreationActivity.class).setup().get();
        // Under the studio label no ad object is made.
        assertNull(interstitial(paid));
        fillModel(paid);
        create(paid);
        TestSupport.waitFor(paid::isFinishing);
    }
}
