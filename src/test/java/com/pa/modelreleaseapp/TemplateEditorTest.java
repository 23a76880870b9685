/*
 * Robolectric tests for the custom-template editor, the second page of CreationActivity's view
 * pager. Setup sets the premium label on LicenseManager, then builds a fresh CreationActivity and
 * turns to the editor page. Private helpers drive its select and new-field dialogs through
 * TestSupport. The tests cover the locked page shown with an empty label, filling the editor from
 * a template, and inserting tags by tap and by drag. They also cover custom-field chips, saving,
 * updating and deleting templates in ReleaseDatabaseHelper, and appending text from a file or from
 * a photo's recognised lines.
 */
package com.pa.modelreleaseapp;

import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditorTest {

    /**
     * The second CreationActivity from setup, built after the premium label is set, so page 1
     * holds the editor.
     */
    private CreationActivity editor;

    /**
     * The label must be set before the activity is built: freeLabelShowsTheLockedMessage shows
     * that with an empty label, page 1 is only a message.
     */
    @Before
    public void open() {
        // This activity is used here only to read the premium label string.
        CreationActivity free = ReleaseCreationTest.openEditor();
        LicenseManager.Companion.getInstance().setText(free.getString(R.string.premium_package_label));
        editor = Robolectric.buildActivity(CreationActivity.class).setup().get();
        ((ViewPager) editor.findViewById(R.id.creation_view_pager)).setCurrentItem(1);
    }

    private EditText title() {
        return editor.findViewById(R.id.edit_template_title);
    }

    private EditText text() {
        return editor.findViewById(R.id.edit_template_text);
    }

    private ViewGroup fields() {
        return editor.findViewById(R.id.template_fields_container);
    }

    /**
     * Opens the template list and taps the item whose text equals name exactly. If no item
     * matches, it throws AssertionError.
     */
    private void pick(String name) {
        editor.findViewById(R.id.edit_template_select).performClick();
        android.widget.ListView items = TestSupport.dialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(name)) {
                TestSupport.chooseItem(i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /**
     * The new-field dialog's view must be an EditText; the name is typed into it and confirmed
     * with the positive button.
     */
    private void addField(String name) {
        editor.findViewById(R.id.new_custom_field).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void freeLabelShowsTheLockedMessage() {
        // With an empty label, the editor page is replaced by a plain TextView carrying the
        // premium-feature message on the theme colour.
        LicenseManager.Companion.getInstance().setText("");
        CreationActivity free = Robolectric.buildActivity(CreationActivity.class).setup().get();
        View page = free.getPagerAdapter().getItem(1).getView();
        assertTrue(page instanceof TextView);
        assertEquals(free.getString(R.string.custom_templates_premium_feature_message), ((TextView) page).getText().toString());
        assertEquals(SplashActivity.themeColors.themeColor, ((android.graphics.drawable.ColorDrawable) page.getBackground()).getColor());
    }

    @Test
    public void pickingATemplateFillsTheEditor() {
        pick("Property release");
        assertEquals("Property release", title().getText().toString());
        assertTrue(text().getText().toString().contains("#PROPERTY"));
    }

    /**
     * The cursor sits at 6, the end of "Hello ". Tapping the model-name chip inserts " #MODEL_NAME
     * " there, giving "Hello " + " #MODEL_NAME ", so two spaces come before the tag.
     */
    @Test
    public void tagsGoIntoTheTextByTapAndByDrag() {
        text().setText("Hello ");
        // Runs queued main-thread work before focus and selection are set, so later tasks cannot
        // change them.
        TestSupport.idle();
        text().requestFocus();
        text().setSelection(6);
        editor.findViewById(R.id.template_field_model_name).performClick();
        assertEquals("Hello  #MODEL_NAME ", text().getText().toString());

        View chip = editor.findViewById(R.id.template_field_date);
        // The long press starts the chip's drag. Only DRAG_STARTED and DRAG_ENDED reach the
        // container, with no drop event, yet the tag lands at the cursor (0): the text then starts
        // with " #SIGN_DATE Hello".
        chip.performLongClick();
        text().requestFocus();
        text().setSelection(0);
        fields().dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, chip));
        fields().dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, chip));
        assertTrue(text().getText().toString(), text().getText().toString().startsWith(" #SIGN_DATE Hello"));
    }

    // A drag event as the host's drag and drop sends it, carrying the dragged view.
    private static DragEvent dragEvent(int action, View localState) {
        // Finds the hidden static DragEvent.obtain with more than five parameters by reflection.
        // Arguments are filled by type: ints 0, floats 0, booleans true, Object parameters the
        // dragged view, and a ClipDescription a plain-text one. Other types stay null. If no such
        // method exists, it throws IllegalStateException.
        try {
            for (Method obtain : DragEvent.class.getDeclaredMethods()) {
                if (obtain.getName().equals("obtain") && obtain.getParameterCount() > 5) {
                    Object[] args = new Object[obtain.getParameterCount()];
                    Class<?>[] types = obtain.getParameterTypes();
                    for (int i = 0; i < args.length; i++) {
                        if (types[i] == int.class) args[i] = 0;
                        else if (types[i] == float.class) args[i] = 0f;
                        else if (types[i] == boolean.class) args[i] = true;
                        else if (types[i] == Object.class) args[i] = localState;
                        else if (types[i] == ClipDescription.class) args[i] = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
                    }
                    // Assumes the first parameter of obtain is the action code.
                    args[0] = action;
                    obtain.setAccessible(true);
                    return (DragEvent) obtain.invoke(null, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no DragEvent.obtain");
    }

    @Test
    public void customFieldsBecomeChipsAndDuplicatesAreRefused() {
        // A new chip goes in at index 0, and its tag is "#" plus the name with its space turned
        // into a hyphen: "shoot location" gives "#shoot-location".
        int before = fields().getChildCount();
        addField("shoot location");
        assertEquals(before + 1, fields().getChildCount());
        assertEquals("#shoot-location", fields().getChildAt(0).getTag());
        // Adding the same name again only shows the already-exists toast, so the count stays at
        // before + 1.
        addField("shoot location");
        assertEquals(editor.getString(R.string.field_alreay_exists_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, fields().getChildCount());
    }

    /**
     * Saving needs a confirmation, after which the title field is cleared. The template list row
     * holds id, title, type ("custom") and language ("en"). The single-template cursor from
     * getTemplate has the text at column 2 instead.
     */
    @Test
    public void savedTemplateCanBeChosenUpdatedAndDeleted() {
        title().setText("Workshop release");
        text().setText("Workshop at #venue");
        addField("venue");
        editor.findViewById(R.id.edit_template_save).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", title().getText().toString());

        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(editor);
        Cursor templates = db.getTemplateList();
        int id = -1;
        while (templates.moveToNext()) {
            if (templates.getString(1).equals("Workshop release")) {
                id = templates.getInt(0);
                assertEquals("custom", templates.getString(2));
                assertEquals("en", templates.getString(3));
            }
        }
        assertTrue(id > -1);
        TextView general = editor.findViewById(R.id.current_template);
        // Steps through the general screen's templates until the saved one appears. The loop has
        // no other way out, so it runs until that title shows.
        while (!general.getText().toString().equals("Workshop release")) {
            editor.findViewById(R.id.next_template).performClick();
        }

        pick("Workshop release");
        text().setText("Workshop at #venue, updated");
        editor.findViewById(R.id.edit_template_save).performClick();
        // With a picked template, saving asks a confirmation that names it. Confirming updates the
        // same row, so the id found above still finds the new text.
        assertTrue(((TextView) TestSupport.dialog().findViewById(android.R.id.message)).getText().toString().contains("Workshop release"));
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        Cursor updated = db.getTemplate(id);
        updated.moveToFirst();
        assertEquals("Workshop at #venue, updated", updated.getString(2));

        pick("Workshop release");
        // Delete also waits for the positive button; afterwards getTemplate(id) returns no rows.
        editor.findViewById(R.id.edit_template_delete).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.getTemplate(id).getCount());
        db.close();
    }

    @Test
    public void saveNeedsATitle() {
        // Saving with an empty title field only shows the missing-title toast.
        editor.findViewById(R.id.edit_template_save).performClick();
        assertEquals(editor.getString(R.string.template_title_missing), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The file ends with a line break. The expected text shows that its content is appended
     * straight after "Start: ", with the inner line break kept and the final one dropped.
     */
    @Test
    public void textFileIsAppendedWithItsLineBreaks() throws Exception {
        File file = new File(editor.getCacheDir(), "release.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("first line\nsecond line\n");
        }
        text().setText("Start: ");
        editor.findViewById(R.id.edit_template_load_text).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // The load button, once confirmed, starts a chooser for a result, and the chooser wraps an
        // ACTION_GET_CONTENT intent.
        Intent chooser = TestSupport.awaitForResult(editor).intent;
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // -1 is Activity.RESULT_OK; the data is a file URI for the text file written above.
        shadowOf(editor).receiveResult(chooser, -1, new Intent().setData(Uri.fromFile(file)));
        assertEquals("Start: first line\nsecond line", text().getText().toString());
    }

    @Test
    public void textFromAPhotoIsAppended() throws Exception {
        text().setText("Start");
        editor.findViewById(R.id.edit_template_ocr).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // The OCR button, once confirmed, opens TakeTextPictureActivity. That activity asks the
        // camera for a picture, passing the URI it must be written to.
        TakeTextPictureActivity camera = TestSupport.next(TakeTextPictureActivity.class);
        Intent capture = TestSupport.awaitForResult(camera).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera: two words in a 64-pixel font on a white 900×300 page, at
        // heights 120 and 230. This gives two separate lines of text.
        BufferedImage page = new BufferedImage(900, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 900, 300);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 64));
        g.drawString("HELLO", 60, 120);
        g.drawString("WORLD", 60, 230);
        // The image is written to the output URI before the result arrives, since the activity
        // recognises the text in the photo once it gets RESULT_OK.
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            ImageIO.write(page, "jpg", out);
        }
        shadowOf(camera).receiveResult(capture, -1, null);
        // The recognised lines come back under "text_lines", one entry per line and in
        // top-to-bottom order.
        ArrayList<String> lines = shadowOf(camera).getResultIntent().getStringArrayListExtra("text_lines");
        assertEquals(2, lines.size());
        assertEquals("HELLO", lines.get(0));
        assertEquals("WORLD", lines.get(1));

        // Hands the camera activity's result to the editor's pending request. The lines are
        // appended after "Start" as "  HELLO WORLD": two spaces first, then the lines joined by a
        // space.
        TestSupport.returnResult(editor, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("Start  HELLO WORLD", text().getText().toString());
    }

    /**
     * Result code 0 is Activity.RESULT_CANCELED: the camera activity finishes with code 0, and the
     * editor's text stays unchanged.
     */
    @Test
    public void cancelledPhotoAddsNoText() {
        text().setText("Start");
        editor.findViewById(R.id.edit_template_ocr).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TakeTextPictureActivity camera = TestSupport.next(TakeTextPictureActivity.class);
        shadowOf(camera).receiveResult(TestSupport.awaitForResult(camera).intent, 0, null);
        assertEquals(0, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
        TestSupport.returnResult(editor, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("Start", text().getText().toString());
    }
}
