/*
 * Robolectric tests for the contacts grid and the contact details screen. Each test starts from
 * open(), which resets the host, registers a test contacts provider under the contacts authority,
 * selects a complete profile, saves three contacts out of name order, then moves the main pager to
 * its second page and waits for the grid to get an adapter. The helpers read contacts through the
 * grid adapter's getView, not through on-screen children. The tests check their effects in both
 * the app database (through ReleaseDatabaseHelper) and the provider (through count and value).
 */
package com.pa.modelreleaseapp;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Registered under ContactsContract.AUTHORITY, so the app's writes to the device contacts land
     * here and the tests can query them with count and value.
     */
    private PhoneContactsProvider phone;
    private MainActivity main;

    @Before
    public void open() {
        TestSupport.freshHost();
        phone = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        // Set before any contact is saved or the activity launched; contacts() later reads back by
        // this same id.
        MainActivity.selectedProfileId = ReleaseCreationTest.completeProfile();
        // Saved in Z, A, B order so that the sorted list in listIsSortedByNameWithItsCount cannot
        // come from insertion order.
        saveContact("Zoe Zeta", "555 0003");
        saveContact("Anna Alpha", "555 0001");
        saveContact("Bob Beta", "555 0002");
        main = TestSupport.launchMain();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The grid's adapter appears only after loading completes, so the tests must wait for it
        // before reading cells.
        TestSupport.waitFor(() -> grid().getAdapter() != null);
    }

    private static void saveContact(String name, String phoneNumber) {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication());
        // The email is the lowercased first word of the name at the example domain; the sync test
        // later searches the provider for the first contact's email built this way.
        db.saveContact(null, name, phoneNumber, name.split(" ")[0].toLowerCase() + "@example.com", "1 Road", "Town", "ST", 0, "1000",
                0, 0, 0, 0, -1, "", "", 0);
        db.close();
    }

    private GridView grid() {
        return main.findViewById(R.id.contacts_list);
    }

    private View cell(int position) {
        // A null convertView makes the adapter build a new cell for that position on each call, so
        // clicks on it act on that item.
        return grid().getAdapter().getView(position, null, grid());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            names.add(((TextView) cell(i).findViewById(R.id.contacts_list_item_name)).getText().toString());
        }
        return names;
    }

    private static Cursor contacts() {
        return new ReleaseDatabaseHelper(RuntimeEnvironment.getApplication()).getContactsByProfile(MainActivity.selectedProfileId);
    }

    @Test
    public void listIsSortedByNameWithItsCount() {
        // Expected in ascending name order, although the rows were inserted Z, A, B.
        assertEquals(java.util.Arrays.asList("Anna Alpha", "Bob Beta", "Zoe Zeta"), names());
        // The header is the count, a space, then the plural string.
        assertEquals("3 " + main.getString(R.string.contacts_header_many),
                ((TextView) main.findViewById(R.id.contacts_list_header)).getText().toString());
    }

    @Test
    public void searchFiltersByName() {
        ((EditText) main.findViewById(R.id.contacts_search_input)).setText("bo");
        // Filtering completes later, hence the wait; lowercase "bo" matching "Bob Beta" shows the
        // match ignores case.
        TestSupport.waitFor(() -> grid().getAdapter().getCount() == 1);
        assertEquals("Bob Beta", names().get(0));
    }

    @Test
    public void detailsEditCallEmailAndDelete() {
        // Position 1 is Bob Beta once the list is sorted.
        cell(1).performClick();
        HelperActivity details = TestSupport.next(HelperActivity.class);
        assertEquals(8, details.getIntent().getIntExtra("code", 0));
        assertEquals("Bob Beta", ((EditText) details.findViewById(R.id.contact_name)).getText().toString());

        details.findViewById(R.id.call_contact).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The space in the phone number is percent-encoded in the tel: URI.
        assertEquals("tel:555%200002", dial.getDataString());
        details.findViewById(R.id.email_contact).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(details).getNextStartedActivity().getAction());

        ((EditText) details.findViewById(R.id.contact_name)).setText("Bo");
        // The name "Bo" is refused with the name error toast and the screen stays open; the
        // two-word name set next is accepted.
        details.findViewById(R.id.done_contact_button).performClick();
        assertEquals(details.getString(R.string.contact_name_error), ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.contact_name)).setText("Bob Brown");
        ((EditText) details.findViewById(R.id.contact_city)).setText("Springfield");
        details.findViewById(R.id.done_contact_button).performClick();
        assertTrue(details.isFinishing());
        // The contactID extra of the details intent identifies the row; the assertions show the
        // name in column 3 and the city in column 7.
        Cursor row = new ReleaseDatabaseHelper(details).getContact(details.getIntent().getIntExtra("contactID", -1));
        row.moveToFirst();
        assertEquals("Bob Brown", row.getString(3));
        assertEquals("Springfield", row.getString(7));

        // The first details screen is already finishing, so a new one is built from the same
        // intent to test delete, which needs a confirming press.
        HelperActivity again = Robolectric.buildActivity(HelperActivity.class, details.getIntent()).setup().get();
        again.findViewById(R.id.delete_contact).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        // One of the three contacts is gone.
        assertEquals(2, contacts().getCount());
    }

    @Test
    public void cameraPhotoArrivesAfterTheDetailsScreenIsRecreated() throws Exception {
        cell(1).performClick();
        HelperActivity details = TestSupport.next(HelperActivity.class);
        // Item 0 of the photo chooser starts a capture; the test writes a PNG to its EXTRA_OUTPUT
        // Uri, as a camera app would.
        details.findViewById(R.id.contact_photo).performClick();
        TestSupport.chooseItem(0);
        Intent capture = TestSupport.awaitForResult(details).intent;
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = details.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The screen is recreated before the capture result arrives, so the new instance must take
        // the result and still save the photo blob in column 2.
        TestSupport.lastController.recreate();
        HelperActivity again = (HelperActivity) TestSupport.lastController.get();
        shadowOf(again).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        again.findViewById(R.id.done_contact_button).performClick();
        Cursor row = new ReleaseDatabaseHelper(again).getContact(again.getIntent().getIntExtra("contactID", -1));
        assertTrue(row.moveToFirst());
        assertNotNull(row.getBlob(2));
    }

    @Test
    public void newContactIsCreatedAndListed() {
        main.findViewById(R.id.new_contact_button).performClick();
        // Item 1 of the new-contact chooser opens an empty details screen started with code 7.
        TestSupport.chooseItem(1);
        HelperActivity create = TestSupport.next(HelperActivity.class);
        assertEquals(7, create.getIntent().getIntExtra("code", 0));
        ((EditText) create.findViewById(R.id.contact_name)).setText("Carl Gamma");
        create.findViewById(R.id.done_contact_button).performClick();
        assertTrue(create.isFinishing());
        // The finished screen's result is handed back to main by hand, after which the grid
        // reloads to four contacts.
        TestSupport.returnResult(main, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        TestSupport.waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 4);
        assertTrue(names().contains("Carl Gamma"));
    }

    @Test
    public void importFromThePhoneAfterThePermissionIsGranted() {
        phone.addPerson("Eve Epsilon", "555 0100", "eve@example.com");
        phone.addPerson("Dan Delta", "555 0200", "dan@example.com");
        // The second Dan Delta is identical to the first; the picker later lists 2 rows, not 3,
        // and the grid grows by 2.
        phone.addPerson("Dan Delta", "555 0200", "dan@example.com");
        // Denying first forces the import path to request the permission before it shows the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        main.findViewById(R.id.new_contact_button).performClick();
        TestSupport.chooseItem(0);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        // Under Robolectric, the permission request appears as a started activity with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Simulates the user granting both permissions for request code 1.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        HelperActivity pick = TestSupport.next(HelperActivity.class);
        assertEquals(6, pick.getIntent().getIntExtra("code", 0));
        ListView list = pick.findViewById(R.id.pick_contacts_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.pick_contacts_list_item_description);
        // Dan Delta comes before Eve Epsilon, so the picker rows are in name order.
        assertTrue(first.getText().toString(), first.getText().toString().startsWith("Dan Delta"));
        pick.findViewById(R.id.pick_contacts_select_all_button).performClick();
        pick.findViewById(R.id.pick_contacts_done_button).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(pick::isFinishing);
        TestSupport.returnResult(main, shadowOf(pick).getResultCode(), null);
        // Five is the three saved contacts plus the two distinct phone contacts.
        TestSupport.waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 5);
        assertTrue(names().contains("Eve Epsilon"));
    }

    @Test
    public void selectAllAndDelete() {
        // A long click enters selection mode and shows the contacts action bar.
        assertTrue(cell(0).performLongClick());
        assertEquals(View.VISIBLE, main.findViewById(R.id.contacts_actions).getVisibility());
        main.findViewById(R.id.select_all_contacts).performClick();
        main.findViewById(R.id.delete_contacts).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // Deletion completes later, so the test waits until the profile has no contacts left.
        TestSupport.waitFor(() -> contacts().getCount() == 0);
    }

    @Test
    public void syncNeedsStudioAndWritesToTheAccount() {
        cell(0).performLongClick();
        main.findViewById(R.id.sync_contacts).performClick();
        // Without the studio label, sync only shows this toast.
        assertEquals(main.getString(R.string.sync_contacts_studio_feature_message), ShadowToast.getTextOfLatestToast());

        // The studio label unlocks sync, and the added account is what item 0 of the account
        // chooser selects.
        LicenseManager.Companion.getInstance().setText(main.getString(R.string.studio_package_label));
        shadowOf(AccountManager.get(main)).addAccount(new Account("jane@gmail.example", "com.google"));
        main.findViewById(R.id.sync_contacts).performClick();
        TestSupport.chooseItem(0);
        // Waits until the first contact's email reaches the provider once, under a raw contact
        // owned by the chosen account.
        TestSupport.waitFor(() -> phone.count("data", "data1 = ?", "anna@example.com") == 1);
        assertEquals("jane@gmail.example", phone.value("raw_contacts", "account_name", null));
        assertEquals(1, phone.count("data", "data1 = ?", "555 0001"));
        String rawId = phone.value("raw_contacts", "_id", null);
        TestSupport.waitFor(() -> {
            try (Cursor linked = new ReleaseDatabaseHelper(main).getContactsByProfile(MainActivity.selectedProfileId)) {
                // Skips rows until column 2 holds Anna Alpha; the contact's id then comes from
                // column 0.
                while (linked.moveToNext() && !"Anna Alpha".equals(linked.getString(2))) {
                }
                try (Cursor row = new ReleaseDatabaseHelper(main).getContact(linked.getInt(0))) {
                    // Column 15 of the app's row must hold the raw contact id, which links it to
                    // the phone contact.
                    return row.moveToFirst() && rawId.equals(row.getString(15));
                }
            }
        });

        // A second sync of the same contact must not add a raw contact.
        cell(0).performLongClick();
        main.findViewById(R.id.sync_contacts).performClick();
        ((EditText) main.findViewById(R.id.contacts_search_input)).setText("");
        TestSupport.chooseItem(0);
        // Waits both for the data and for every thread whose stack mentions ContactsFragment to
        // end, so the count below is read after the sync work stops.
        TestSupport.waitFor(() -> phone.count("data", "data1 = ?", "anna@example.com") == 1 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> java.util.Arrays.toString(t.getStackTrace()).contains("ContactsFragment")));
        assertEquals(1, phone.count("raw_contacts", null));
    }

    @Test
    public void detailsSyncSendsTheChosenCountryAndKeepsOnePhoneContact() {
        LicenseManager.Companion.getInstance().setText(main.getString(R.string.studio_package_label));
        shadowOf(AccountManager.get(main)).addAccount(new Account("jane@gmail.example", "com.google"));
        cell(1).performClick();
        HelperActivity details = TestSupport.next(HelperActivity.class);
        ((Spinner) details.findViewById(R.id.model_country_spinner)).setSelection(2);
        details.findViewById(R.id.sync_contact).performClick();
        TestSupport.chooseItem(0);
        // Syncing twice from the details screen still leaves one raw contact.
        details.findViewById(R.id.sync_contact).performClick();
        TestSupport.chooseItem(0);
        assertEquals(1, phone.count("raw_contacts", null));
        assertEquals(1, phone.count("data", "data10 = ?", "Austria"));
    }

    @Test
    public void savingAContactBacksItUpWhenTheSettingIsOn() {
        shadowOf(AccountManager.get(main)).addAccount(new Account("jane@gmail.example", "com.google"));
        // Auto backup is turned on with the account to use.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(main.getString(R.string.NAL_pref_auto_contact_backup_key), true)
                .putString(main.getString(R.string.NAL_pref_contacts_account_key), "jane@gmail.example").commit();
        saveContact("Fay Phi", "555 0300");
        // The provider is checked with no wait, so the copy is made during saveContact itself.
        assertEquals(1, phone.count("data", "data1 = ?", "555 0300"));
        assertEquals("Fay Phi", phone.value("raw_contacts", "display_name", null));
    }

    @Test
    public void pickerModeHasNoSelection() {
        // Code 9 opens the contacts grid as a picker; its long clicks must not show the action
        // bar.
        Intent pick = new Intent(main, HelperActivity.class).putExtra("code", 9);
        HelperActivity picker = Robolectric.buildActivity(HelperActivity.class, pick).setup().get();
        GridView list = picker.findViewById(R.id.contacts_list);
        // The picker's grid is read through its laid-out children, so the test waits for them to
        // appear.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performLongClick();
        assertEquals(View.GONE, picker.findViewById(R.id.contacts_actions).getVisibility());
    }
}
