/*
 * Robolectric tests drive the created-releases list on the main screen and the PdfViewActivity
 * opened from it. They check ordering, search, multi-select share and delete, rebuilding of
 * deleted PDFs, license-gated edit and print, and the print dialog. Every test starts from a setup
 * that resets the host, selects a complete profile, creates two releases and launches
 * MainActivity. It then waits for the list adapter before any row is read. The static viewer
 * helper starts the viewer with the same id and path extras that a list tap sends, and
 * PrintServiceShadow exposes the print job name and adapter for the print checks.
 */
package com.pa.modelreleaseapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PrintServiceShadow is installed for every test in the class; the print tests read its static
 * jobName and adapter back after a print starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintServiceShadow.class)
public class ReleasesTabTest {

    /**
     * Ids returned by makeRelease; file names are built as "<id> <title>.pdf" from them, e.g. id 3
     * and "First" give "3 First.pdf".
     */
    private int first;
    private int second;
    private MainActivity main;

    @Before
    public void releases() {
        TestSupport.freshHost();
        // The profile is selected before the releases are made, so both belong to it; the delete
        // test later queries releases by this same id and expects none left.
        MainActivity.selectedProfileId = ReleaseCreationTest.completeProfile();
        first = TestSupport.makeRelease("First", 0);
        second = TestSupport.makeRelease("Second", 0);
        main = TestSupport.launchMain();
        // The adapter is only set once loading completes, so reading rows before this wait would
        // hit a null adapter.
        TestSupport.waitFor(() -> list().getAdapter() != null);
    }

    private ListView list() {
        return main.findViewById(R.id.created_releases_list);
    }

    private View row(int position) {
        // Passing no convertView makes the adapter inflate a new, unattached row on each call, so
        // clicks on it reach the listeners set in getView rather than a view on screen.
        return list().getAdapter().getView(position, null, list());
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.item_name)).getText().toString();
    }

    static PdfViewActivity viewer(int id, String name) {
        File documents = TestSupport.documents();
        // Builds the intent the way a list tap does, with both paths under the documents folder;
        // setup() takes the activity through create, start and resume before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewActivity.class)
                .putExtra("id", id)
                .putExtra("pdf_path", new File(documents, id + " " + name + ".pdf").getPath())
                .putExtra("jpg_path", new File(documents, id + " " + name + ".jpg").getPath());
        return Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
    }

    @Test
    public void listsNewestFirstAndReloadsOnStart() {
        // Second was made after First yet comes first, so rows are ordered newest first; the
        // header joins the count with the plural string.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Second", title(0));
        assertEquals("First", title(1));
        assertEquals("Model release", ((TextView) row(0).findViewById(R.id.item_template_name)).getText().toString());
        assertEquals("2 " + main.getString(R.string.created_releases_header_many),
                ((TextView) main.findViewById(R.id.created_releases_list_header)).getText().toString());

        TestSupport.makeRelease("Third", 0);
        // Cycling the controller through pause, stop, start and resume makes the list reload,
        // which picks up the release made after launch and puts it on top.
        TestSupport.lastController.pause().stop().start().resume();
        TestSupport.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 3);
        assertEquals("Third", title(0));
    }

    @Test
    public void searchFiltersByTitleOrTemplate() {
        EditText search = main.findViewById(R.id.releases_search_input);
        // Matching ignores case and looks at substrings: "sec" hits only Second, "model rel" hits
        // the template name both rows share, and an unmatched phrase empties the list.
        search.setText("sec");
        TestSupport.waitFor(() -> list().getAdapter().getCount() == 1);
        assertEquals("Second", title(0));
        search.setText("model rel");
        TestSupport.waitFor(() -> list().getAdapter().getCount() == 2);
        search.setText("nothing like it");
        TestSupport.waitFor(() -> list().getAdapter().getCount() == 0);
    }

    @Test
    public void tapOpensTheViewerOnThePdf() {
        // Position 1 is First because of newest-first ordering.
        row(1).performClick();
        // Peeking leaves the intent queued, so the TestSupport.next call below can still start the
        // viewer from it.
        Intent open = shadowOf(main).peekNextStartedActivity();
        assertEquals(first, open.getExtras().get("id"));
        assertTrue(open.getStringExtra("pdf_path").endsWith("/Model Releaser/Documents/" + first + " First.pdf"));
        assertTrue(open.getStringExtra("jpg_path").endsWith("/Model Releaser/Documents/" + first + " First.jpg"));
        PdfViewActivity viewer = TestSupport.next(PdfViewActivity.class);
        assertEquals(1, ((PDFView) viewer.findViewById(R.id.pdf_view)).getPageCount());
    }

    @Test
    public void viewerMakesAMissingPdfFirst() {
        File pdf = new File(TestSupport.documents(), first + " First.pdf");
        // With the PDF gone, the viewer has to rebuild it; page count only becomes positive once
        // the rebuilt file is loaded, hence the wait.
        assertTrue(pdf.delete());
        PdfViewActivity viewer = viewer(first, "First");
        PDFView pdfView = viewer.findViewById(R.id.pdf_view);
        TestSupport.waitFor(() -> pdfView.getPageCount() > 0);
        assertTrue(pdf.exists());
    }

    @Test
    public void selectAllAndDeleteRemovesRowsAndFiles() {
        // A long click enters selection mode and must report it consumed the event; the actions
        // bar becoming visible shows the mode switched.
        assertTrue(row(0).performLongClick());
        assertEquals(View.VISIBLE, main.findViewById(R.id.releases_actions).getVisibility());
        main.findViewById(R.id.select_all_releases).performClick();
        main.findViewById(R.id.delete_releases).performClick();
        // Deletion only runs after the confirm dialog's positive button, and the list empties
        // asynchronously, so the test waits before checking the database and files.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 0);
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(main);
        Cursor rows = db.getReleasesByProfile(MainActivity.selectedProfileId);
        assertEquals(0, rows.getCount());
        db.close();
        assertFalse(new File(TestSupport.documents(), first + " First.pdf").exists());
        assertFalse(new File(TestSupport.documents(), second + " Second").exists());
    }

    @Test
    public void shareSendsPdfsAndJpgsInOneChooser() {
        // The long click selects row 0 and the plain click then adds row 1 instead of opening it;
        // two releases with a PDF and a JPG each give the 4 streams checked below.
        row(0).performLongClick();
        row(1).performClick();
        main.findViewById(R.id.share_releases).performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, streams.size());
        for (Uri uri : streams) {
            assertEquals("content", uri.getScheme());
            assertEquals("com.pa.modelreleaseapp.com.pa.modelreleaseapp.provider", uri.getAuthority());
        }
    }

    @Test
    public void shareMakesMissingPdfsFirstThenOpensOneChooser() {
        assertTrue(new File(TestSupport.documents(), first + " First.pdf").delete());
        assertTrue(new File(TestSupport.documents(), second + " Second.pdf").delete());
        row(0).performLongClick();
        row(1).performClick();
        main.findViewById(R.id.share_releases).performClick();
        // Share rebuilds the missing PDFs off the main thread, so the test waits until no live
        // thread's stack mentions ReleasesFragment, then idles to run what that work posted back.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> java.util.Arrays.toString(t.getStackTrace()).contains("ReleasesFragment")));
        TestSupport.idle();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(4, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // A second queued activity would mean each rebuilt file opened its own chooser; null shows
        // exactly one.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newReleaseWithIncompleteProfileOpensProfileHelper() {
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(main);
        // Blanking the profile fields makes the profile incomplete, which sends the new-release
        // button to HelperActivity for a result instead of the creation screen.
        db.updateProfile(MainActivity.selectedProfileId, "", null, "", null, null, null, null, null, null, 0, null, null, null, null, null, null);
        db.close();
        main.findViewById(R.id.new_creation_button).performClick();
        ShadowActivity.IntentForResult helper = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HelperActivity.class.getName(), helper.intent.getComponent().getClassName());
        assertEquals(5, helper.intent.getIntExtra("code", 0));

        // Completed in the helper, the profile lets the new release open.
        MainActivity.selectedProfileId = ReleaseCreationTest.completeProfile();
        // Delivering RESULT_OK makes MainActivity check the profile again; with the complete
        // profile now selected it goes on to CreationActivity.
        shadowOf(main).receiveResult(helper.intent, android.app.Activity.RESULT_OK, null);
        TestSupport.next(CreationActivity.class);
    }

    @Test
    public void viewerEditNeedsAPaidLabel() {
        PdfViewActivity viewer = viewer(first, "First");
        // Without a paid label the edit button only shows the premium toast.
        viewer.findViewById(R.id.edit_release).performClick();
        assertEquals(viewer.getString(R.string.edit_premium_feature_message), ShadowToast.getTextOfLatestToast());
        // LicenseManager is a shared singleton that outlives this test, so the finally block
        // resets its text to keep later tests on the free path.
        LicenseManager.Companion.getInstance().setText(viewer.getString(R.string.premium_package_label));
        try {
            viewer.findViewById(R.id.edit_release).performClick();
            Intent edit = shadowOf(viewer).getNextStartedActivity();
            assertEquals(CreationActivity.class.getName(), edit.getComponent().getClassName());
            // Editing passes the release id as editID and finishes the viewer.
            assertEquals(first, edit.getIntExtra("editID", -1));
            assertTrue(viewer.isFinishing());

            // A release made with -10 as the second argument is refused with the old-type warning,
            // and its viewer stays open.
            int old = TestSupport.makeRelease("Old", -10);
            PdfViewActivity oldViewer = viewer(old, "Old");
            oldViewer.findViewById(R.id.edit_release).performClick();
            assertEquals(viewer.getString(R.string.old_type_release_edit_warning), ShadowToast.getTextOfLatestToast());
            assertFalse(oldViewer.isFinishing());
        } finally {
            LicenseManager.Companion.getInstance().setText("");
        }
    }

    @Test
    public void viewerPrintNeedsStudioAndBannerOnlyFree() throws Exception {
        PdfViewActivity viewer = viewer(first, "First");
        // The free license shows the ad banner and blocks print with a toast.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.adView).getVisibility());
        viewer.findViewById(R.id.print_release).performClick();
        assertEquals(viewer.getString(R.string.print_studio_feature_message), ShadowToast.getTextOfLatestToast());
        LicenseManager.Companion.getInstance().setText(viewer.getString(R.string.studio_package_label));
        try {
            // A new viewer is built after the studio label is set, and in it the banner is gone.
            PdfViewActivity studio = viewer(first, "First");
            assertEquals(View.GONE, studio.findViewById(R.id.adView).getVisibility());
            studio.findViewById(R.id.print_release).performClick();
            assertEquals(first + " First.pdf", PrintServiceShadow.jobName);
            File printed = new File(studio.getCacheDir(), "printed.pdf");
            android.os.ParcelFileDescriptor out = android.os.ParcelFileDescriptor.open(printed,
                    android.os.ParcelFileDescriptor.MODE_CREATE | android.os.ParcelFileDescriptor.MODE_WRITE_ONLY);
            // Running the captured print adapter's onWrite for all pages into a local file shows
            // what the print job receives; equal length to the stored PDF means the document is
            // copied as it is. The empty callback is enough because its results are not checked.
            PrintServiceShadow.adapter.onWrite(new android.print.PageRange[]{android.print.PageRange.ALL_PAGES}, out,
                    new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.WriteResultCallback() { });
            out.close();
            assertEquals(new File(TestSupport.documents(), first + " First.pdf").length(), printed.length());
        } finally {
            LicenseManager.Companion.getInstance().setText("");
        }
    }

    @Test
    public void viewerShareAndDelete() {
        PdfViewActivity viewer = viewer(first, "First");
        viewer.findViewById(R.id.share_release).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A single release shares its PDF and its JPG, giving two streams.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        viewer.findViewById(R.id.delete_release).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // Deleting from the viewer finishes it only after the confirm dialog, and the file and
        // database row are gone afterwards.
        TestSupport.waitFor(viewer::isFinishing);
        assertFalse(new File(TestSupport.documents(), first + " First.pdf").exists());
        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(viewer);
        assertEquals(0, db.getRelease(first).getCount());
        db.close();
    }

    @Test
    public void printDialogHandsTheFileToThePrintService() {
        File pdf = new File(TestSupport.documents(), first + " First.pdf");
        Intent print = new Intent(RuntimeEnvironment.getApplication(), PrintDialogActivity.class)
                .setDataAndType(Uri.fromFile(pdf), "application/pdf").putExtra("title", pdf.getName());
        PrintDialogActivity dialog = Robolectric.buildActivity(PrintDialogActivity.class, print).setup().get();
        assertEquals(pdf.getName(), PrintServiceShadow.jobName);
        assertTrue(dialog.isFinishing());
    }
}
