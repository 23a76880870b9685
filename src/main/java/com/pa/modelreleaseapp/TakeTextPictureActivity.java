/*
 * Drives a camera capture and text recognition in one pass. onCreate creates a timestamped JPEG
 * file under the app's images folder, exposes it through GenericFileProvider and asks a camera app
 * to write into it. onActivityResult then runs Tesseract on that file and returns the non-blank
 * lines. photoFile is the one piece of state carried between the two steps, so it is saved and
 * restored across recreation.
 */
package com.pa.modelreleaseapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.GenericFileProvider;

import net.sourceforge.tess4j.Tesseract;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo of a page with the camera and returns its text: RESULT_OK with the recognised
 * lines, one entry a line, in the ArrayList extra "text_lines"; RESULT_CANCELED when the photo is
 * not taken.
 */
public class TakeTextPictureActivity extends AppCompatActivity {

    private static final int CAMERA_REQUEST = 1;

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity restores only the file path: the camera request is already
        // outstanding, and its result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photo_file");
            return;
        }
        // The timestamp has one-second resolution, which keeps names distinct for photos taken at
        // least a second apart.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date());
        File imagesFolder = new File(new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder), AppUtils.imagesFolder);
        imagesFolder.mkdirs();
        photoFile = new File(imagesFolder, "OCR " + timeStamp + ".JPEG");
        Uri photoUri = GenericFileProvider.getFileUri(this, photoFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Grants the camera app read and write access to the content Uri it must write the photo
        // into.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo_file", photoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Tesseract tesseract = new Tesseract();
            // A tessdata.path system property, when set, overrides the path from resources.
            tesseract.setDatapath(System.getProperty("tessdata.path", getString(R.string.tessdata_path)));
            tesseract.setLanguage("eng");
            ArrayList<String> lines = new ArrayList<>();
            // Each line is trimmed and blank ones are dropped, so a page with no text yields an
            // empty list with RESULT_OK.
            for (String line : tesseract.doOCR(photoFile).split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            Intent result = new Intent();
            result.putStringArrayListExtra("text_lines", lines);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.text_recognition_failed), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
