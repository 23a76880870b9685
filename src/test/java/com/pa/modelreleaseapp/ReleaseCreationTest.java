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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReleaseCreationTest {

    private CreationActivity creation;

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
        completeProfile();
        MainActivity main = TestSupport.launchMain();
        main.findViewById(R.id.new_creation_button).performClick();
        CreationActivity creation = TestSupport.next(CreationActivity.class);
        TestSupport.next(TutorialActivity.class);
        return creation;
    }

    static Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shoot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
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
        assertEquals(2, contacts.getCount());
        db.close();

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
}
