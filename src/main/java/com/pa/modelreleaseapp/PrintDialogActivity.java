/*
 * Sends an existing document file to the system print framework without rendering it itself.
 * onCreate hands PrintManager an adapter. Its onLayout reports one document, and its onWrite
 * copies the Uri's bytes unchanged into the print destination. The activity finishes right after
 * handing over the job.
 */
package com.pa.modelreleaseapp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a document: the file Uri in the intent's data is handed to the system's print service
 * under the "title" extra, then the screen closes.
 */
public class PrintDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri document = getIntent().getData();
        final String title = getIntent().getStringExtra("title");
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        printManager.print(title, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                // No page count is set, so the print system treats the count as unknown; true
                // tells it the layout changed.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(title)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = getContentResolver().openInputStream(document);
                    out = new FileOutputStream(destination.getFileDescriptor());
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8 KB chunks; read returns -1 at end of stream, which ends the
                    // loop.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    // The whole file was written, so all pages are reported, not the ranges that
                    // were asked for.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // Any failure, including a Uri that cannot be opened, is reported to the print
                    // system with the exception's text.
                    callback.onWriteFailed(e.toString());
                } finally {
                    // Both streams are closed here whether the copy succeeded or not.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
        finish();
    }
}
