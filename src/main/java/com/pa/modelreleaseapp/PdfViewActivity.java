/*
 * Shows one stored release as a scrollable PDF and offers share, delete, edit, print and exit
 * actions from toolbar icons. onCreate reads the release id and the PDF and JPG paths from the
 * intent extras. If the PDF is missing, it first generates it on a worker thread behind a progress
 * dialog, and loadPdf runs when that dialog is dismissed. Edit and print depend on the label text
 * returned by LicenseManager, and ads load only when that text is empty or the free label. The
 * inner ScrollHandleLayout is the drag handle given to the PDF viewer; printing uses the system
 * PrintManager on KitKat and newer, otherwise a separate print activity.
 */
package com.pa.modelreleaseapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pa.modelreleaseapp.databinding.PdfReleaseBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.GenericFileProvider;
import com.pa.modelreleaseapp.helpers.PdfDocumentGenerator;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PdfViewActivity extends AppCompatActivity {

    /**
     * Assigned only in loadPdf; the page-border draw listener reads its page count, so it is set
     * before any draw callback runs.
     */
    PDFView pdfView;
    private LicenseManager licenseManager;
    /**
     * Both come from intent extras and may not exist on disk yet, so every use checks exists()
     * again.
     */
    private File pdfFile = null, jpgFile = null;
    /**
     * Row key used for the database lookups in edit and delete, and passed to the PDF generator.
     */
    private int releaseId;
    /**
     * A single Toast reused through setText, so a new message replaces the one showing instead of
     * queueing behind it.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before setupAds and the button handlers, all of which compare its getText()
        // against package labels.
        this.licenseManager = LicenseManager.Companion.getInstance();
        AppUtils.applyTheme(PdfViewActivity.this);
        final PdfReleaseBinding binding = DataBindingUtil.setContentView (PdfViewActivity.this, R.layout.activity_pdf_view);
        binding.setColorScheme(SplashActivity.themeColors);

        // Hide or load ads depending on the license
        setupAds();

        // Created before the extras are parsed because the catch block below needs it to report
        // the error.
        toast = Toast.makeText(PdfViewActivity.this, "", Toast.LENGTH_SHORT);

        try {
            // A missing extras bundle, or a null path passed to the File constructor, throws here
            // and lands in the catch.
            releaseId = getIntent().getExtras().getInt("id");
            pdfFile = new File(getIntent().getExtras().getString("pdf_path"));
            jpgFile = new File(getIntent().getExtras().getString("jpg_path"));
        } catch (Exception e) { // The release cannot be loaded if the ID or the paths were not passed
            e.printStackTrace();
            toast.setText(getResources().getString(R.string.loading_pdf_error));
            toast.show();
            // Returning right after finish keeps the button setup below from running with null
            // files.
            finish();
            return;
        }

        if (!pdfFile.exists()) {
            final ProgressDialog asyncDialog = new ProgressDialog(PdfViewActivity.this, R.style.DialogStyle);
            asyncDialog.setMessage(getResources().getString(R.string.generating_missing_releases_pdf_message));
            asyncDialog.setTitle("");
            asyncDialog.setCancelable(false);

            // The worker thread dismisses the dialog once generation returns, so checking the file
            // here tells whether generation produced it.
            asyncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (pdfFile.exists()) {
                        loadPdf();
                    } else {
                        toast.setText(getResources().getString(R.string.loading_pdf_error));
                        toast.show();
                    }
                }
            });

            asyncDialog.show();

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // Generation runs off the main thread so the non-cancelable progress dialog
                    // can stay on screen meanwhile.
                    new PdfDocumentGenerator(PdfViewActivity.this, releaseId).generatePdf(0, false);
                    asyncDialog.dismiss();
                }
            });

            thread.start();
        } else {
            loadPdf();
        }

        final ImageView shareButton = (ImageView) findViewById(R.id.share_release);
        shareButton.setColorFilter(SplashActivity.themeColors.iconColor);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.putExtra("finishActivityOnSaveCompleted", true);
                share.setType("*/*");

                String title;
                ArrayList<Uri> uris = new ArrayList<Uri>();

                // Nothing is shared when the PDF is absent; the JPG is attached only alongside the
                // PDF, and the chooser title reflects which files went in.
                if (pdfFile.exists()) {
                    if (jpgFile.exists()) {
                        uris.add(GenericFileProvider.getFileUri(PdfViewActivity.this, pdfFile));
                        uris.add(GenericFileProvider.getFileUri(PdfViewActivity.this, jpgFile));
                        title = getString(R.string.share_pdf_and_jpg_title);
                    } else {
                        uris.add(GenericFileProvider.getFileUri(PdfViewActivity.this, pdfFile));
                        title = getString(R.string.share_pdf_title);
                    }

                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                    try {
                        // Failures to start the chooser are shown as a toast with the exception
                        // message instead of crashing.
                        startActivity(Intent.createChooser(share, title));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        final ImageView deleteButton = (ImageView) findViewById(R.id.delete_release);
        deleteButton.setColorFilter(SplashActivity.themeColors.iconColor);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        final ImageView editButton = (ImageView) findViewById(R.id.edit_release);
        editButton.setColorFilter(SplashActivity.themeColors.iconColor);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Editing is allowed only for the premium, pro and studio labels; any other text,
                // including an empty one, gets the premium-feature message.
                if (licenseManager.getText().equals(getString(R.string.premium_package_label)) || licenseManager.getText().equals(getString(R.string.pro_package_label)) || licenseManager.getText().equals(getString(R.string.studio_package_label))) {
                    ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(PdfViewActivity.this);
                    Cursor release = dbHelper.getRelease(releaseId);
                    // Column 1 of the release row is read as its package id.
                    release.moveToFirst();

                    int packageId = release.getInt(1);

                    release.close();
                    dbHelper.close();

                    // A package id of -10 marks an old-type release, which is refused with a
                    // warning instead of opening the editor.
                    if (packageId == -10) {
                        toast.setText(getString(R.string.old_type_release_edit_warning));
                        toast.show();
                    } else {
                        Intent intent = new Intent(PdfViewActivity.this, CreationActivity.class);
                        intent.putExtra("editID", releaseId);

                        startActivity(intent);
                        // This viewer is closed so that returning from the editor does not show
                        // the PDF from before the edit.
                        finish();
                    }
                } else {
                    toast.setText(getString(R.string.edit_premium_feature_message));
                    toast.show();
                }
            }
        });

        ImageView exitButton = (ImageView) findViewById(R.id.exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        exitButton.setColorFilter(SplashActivity.themeColors.iconColor);

        ImageView printButton = (ImageView) findViewById(R.id.print_release);
        printButton.setColorFilter(SplashActivity.themeColors.accentColor);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing is studio-only; PrintManager exists from KitKat, so older devices go to
                // the separate print dialog activity.
                if (licenseManager.getText().equals(getString(R.string.studio_package_label))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        printPdf();
                    } else {
                        openPrintDialog();
                    }
                } else {
                    toast.setText(getString(R.string.print_studio_feature_message));
                    toast.show();
                }
            }
        });
    }

    /**
     * Loads pdfFile into the PDFView from a file URI, starting at page 0 with vertical scrolling,
     * the custom scroll handle and a listener that draws lines in the window background color
     * along page edges.
     */
    private void loadPdf() {
        // Load the PDF and draw separator lines between pages
        OnDrawListener drawListener = new OnDrawListener() {
            @Override
            public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int pageNumber) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setColor(ContextCompat.getColor(PdfViewActivity.this, R.color.colorWindowBackground));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);

                // Calculate coordinates for the page border lines
                float startX = ((pageNumber * -1) * pageWidth) + 1;
                float startY = (pageNumber * pageHeight)+1;
                float endX = (pageWidth + (pageNumber * -1) * pageWidth) - 1;
                float endY = ((pageNumber+1) * pageHeight)-1;

                // Draw previous pages borders
                for (int i = 0; i < pageNumber -1 && i < pdfView.getPageCount(); i++) {
                    float endY2 = ((i + 1) * pageHeight)-1;
                    canvas.drawLine(startX, endY2, endX, endY2, paint);
                }

                // Draw borders for the current displayed page
                canvas.drawLine(startX, startY, endX, startY, paint);
                canvas.drawLine(startX, endY, endX, endY, paint);

                // Draw the following pages borders
                for (int i = pageNumber+1; i < pdfView.getPageCount(); i++) {
                    float endY2 = ((i + 1) * pageHeight)-1;
                    canvas.drawLine(startX, endY2, endX, endY2, paint);
                }
            }
        };

        // Initialize scroll bar
        ScrollHandle scrollHandle = new ScrollHandleLayout(this);

        // Show PDF
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        pdfView.useBestQuality(true);
        pdfView.fromUri(Uri.fromFile(pdfFile))
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .enableSwipe(true)
                .enableDoubletap(true)
                .swipeHorizontal(false)
                .scrollHandle(scrollHandle)
                .onDraw(drawListener)
                .load();
    }

    /**
     * On a touch-down outside the focused EditText, focus is cleared and the soft keyboard hidden;
     * every event is still passed to super, so normal handling is unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent( ev );
    }

    /*
     This method handle release deletion and file cleanup.
     It asks for confirmation before performing any action.
     */
    void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PdfViewActivity.this, R.style.DialogStyle);
        builder.setMessage(getResources().getString(R.string.verify_release_delete))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(PdfViewActivity.this);

                        // Builds the same folder path on external storage that the file names
                        // below are resolved against; mkdirs creates it if absent.
                        File folder = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
                        folder.mkdirs();
                        File documentsFolder = new File(folder, AppUtils.documentsFolder);
                        documentsFolder.mkdirs();

                        // The row is read before deletion because the file names come from columns
                        // 0 and 2, as "<col0> <col2>" plus .pdf or .jpg, and a folder with the
                        // bare name, e.g. "5 Portrait.pdf".
                        Cursor release = dbHelper.getRelease(releaseId);
                        release.moveToFirst();

                        // Delete in database
                        dbHelper.deleteRelease(releaseId);
                        // Delete PDF file
                        new File(documentsFolder, release.getInt(0) + " " + release.getString(2) + ".pdf").delete();
                        // Delete the JPG and the release folder
                        new File(documentsFolder, release.getInt(0) + " " + release.getString(2) + ".jpg").delete();
                        AppUtils.deleteDirectoryTree(new File(documentsFolder, release.getInt(0) + " " + release.getString(2)));

                        release.close();
                        dbHelper.close();
                        // The viewer finishes after deletion because the release it shows no
                        // longer exists.
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Scroll handle for PDFView: a rounded, tinted 25x50 dp box on the right edge that starts
     * invisible, appears when the viewer scrolls and hides one second after a drag ends. Dragging
     * it moves the document through setPositionOffset.
     */
    private class ScrollHandleLayout extends RelativeLayout implements ScrollHandle {

        protected Context context;
        private PDFView pdfView;
        /**
         * Carries the handle's position scaled by the ratio of handle length to view length;
         * updateScrollOffset recomputes it after every handle move and onTouchEvent reuses it.
         */
        private float scrollOffset = 0;
        /**
         * Distance between the finger and the handle's top or left edge at touch-down, so the
         * handle keeps that distance during the drag instead of jumping under the finger.
         */
        private float touchOffset;
        private Handler hideHandler = new Handler();
        private Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        public ScrollHandleLayout(Context context) {
            super(context);
            this.context = context;
            setVisibility(INVISIBLE);
        }

        @Override
        public void setupLayout(final PDFView pdfView) {
            Drawable background = ContextCompat.getDrawable(context, R.drawable.rounded_background);
            background.setColorFilter(SplashActivity.themeColors.scrollHandleColor, PorterDuff.Mode.MULTIPLY);
            if (Build.VERSION.SDK_INT < 16) {
                setBackgroundDrawable(background);
            } else {
                setBackground(background);
            }
            LayoutParams lp = new LayoutParams(Util.getDP(context, 25), Util.getDP(context, 50));
            lp.setMargins(0, 0, 0, 0);
            LayoutParams tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tvlp.addRule(CENTER_IN_PARENT, -1);
            lp.addRule(ALIGN_PARENT_RIGHT);
            pdfView.addView(this, lp);

            // Stored after being added to the viewer; canScroll treats a null reference as not
            // scrollable.
            this.pdfView = pdfView;
        }

        @Override
        public void destroyLayout() {
            pdfView.removeView(this);
        }

        @Override
        public void setScroll(float position) {
            if (!shown()) {
                show();
            } else {
                hideHandler.removeCallbacks(hideRunnable);
            }
            setHandlePosition(position * (pdfView.isSwipeVertical() ? pdfView.getHeight() : pdfView.getWidth()));
        }

        private void setHandlePosition(float position) {
            // A NaN or infinite value, for example from a zero-sized view, is ignored and leaves
            // the handle where it is.
            if (Float.isInfinite(position) || Float.isNaN(position)) {
                return;
            }
            float pdfViewSize = pdfView.isSwipeVertical() ? pdfView.getHeight() : pdfView.getWidth();
            position -= scrollOffset;
            // Clamped to [0, size - 50 dp] so the handle stays inside the viewer; e.g. a height of
            // 1000 px at density 3 gives a maximum of 850.
            if (position < 0) {
                position = 0;
            } else if (position > pdfViewSize - Util.getDP(context, 50)) {
                position = pdfViewSize - Util.getDP(context, 50);
            }
            if (pdfView.isSwipeVertical()) {
                setY(position);
            } else {
                setX(position);
            }

            updateScrollOffset();

            invalidate();
        }

        private void updateScrollOffset() {
            float conCurrentPosition;
            float conTotalSize;
            float scrollTotalSize;

            if (pdfView.isSwipeVertical()) {
                conCurrentPosition = getY();
                conTotalSize = getHeight();
                scrollTotalSize = pdfView.getHeight();
            } else {
                conCurrentPosition = getX();
                conTotalSize = getWidth();
                scrollTotalSize = pdfView.getWidth();
            }

            // Example: handle at y 425, previous offset 0, viewer height 1000, handle height 150
            // gives 425 / 1000 * 150 = 63.75.
            scrollOffset = (conCurrentPosition + scrollOffset) / scrollTotalSize * conTotalSize;
        }

        @Override
        public void hideDelayed() {
            // Hides the handle 1000 ms later unless setScroll or a new touch removes the callback
            // first.
            hideHandler.postDelayed(hideRunnable, 1000);
        }

        @Override
        public void setPageNum(int pageNum) {

        }

        @Override
        public boolean shown() {
            return getVisibility() == VISIBLE;
        }

        @Override
        public void show() {
            setVisibility(VISIBLE);
        }

        @Override
        public void hide() {
            setVisibility(INVISIBLE);
        }

        /**
         * False before setupLayout, for an empty document, or when the whole document fits in the
         * view; dragging is then ignored.
         */
        private boolean canScroll() {
            return pdfView != null && pdfView.getPageCount() > 0 && !pdfView.documentFitsView();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!canScroll()) {
                return super.onTouchEvent(event);
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Stops any running fling so it does not keep moving the document against the
                    // drag.
                    pdfView.stopFling();
                    hideHandler.removeCallbacks(hideRunnable);
                    if (pdfView.isSwipeVertical()) {
                        touchOffset = event.getRawY() - getY();
                    } else {
                        touchOffset = event.getRawX() - getX();
                    }
                    // Falls through to move the handle to the touch position
                case MotionEvent.ACTION_MOVE:
                    if (pdfView.isSwipeVertical()) {
                        setHandlePosition(event.getRawY() - touchOffset + scrollOffset);
                        pdfView.setPositionOffset(scrollOffset / getHeight(), false);
                    } else {
                        setHandlePosition(event.getRawX() - touchOffset + scrollOffset);
                        pdfView.setPositionOffset(scrollOffset / getWidth(), false);
                    }

                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting or cancelling the touch schedules the delayed hide.
                    hideDelayed();
                    return true;
            }

            return super.onTouchEvent(event);
        }
    }

    /* Open the print dialog activity */
    private void openPrintDialog() {
        // The PDF is passed as a file URI with the PDF MIME type, and its file name goes in the
        // "title" extra.
        Intent intent=new Intent(PdfViewActivity.this, PrintDialogActivity.class);
        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
        intent.putExtra("title", pdfFile.getName());
        startActivity(intent);
    }

    /* Print the PDF document */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void printPdf() {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        String jobName = pdfFile.getName();

        // The adapter streams the file's bytes as they are, so no layout or rendering happens
        // here.
        printManager.print(jobName, new PrintDocumentAdapter() {

            @Override
            public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
                InputStream input = null;
                OutputStream output = null;

                try {
                    input = new FileInputStream(pdfFile);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // Copies in 1 KB chunks until read returns no more bytes.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    // Reports that all pages were written, whatever ranges were requested.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (FileNotFoundException ee) {
                    toast.setText(getResources().getString(R.string.loading_pdf_error));
                    toast.show();
                    callback.onWriteFailed(getResources().getString(R.string.loading_pdf_error));

                } catch (Exception e) {
                    // Other failures are reported to the print framework and then fall back to the
                    // separate print dialog activity.
                    callback.onWriteFailed(e.getMessage());
                    openPrintDialog();

                } finally {
                    // Both streams are closed even after a failure, and close errors are only
                    // logged.
                    try {
                        if (input != null) {
                            input.close();
                        }

                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLayout(final PrintAttributes oldAttributes, final PrintAttributes newAttributes, final CancellationSignal cancellationSignal, final LayoutResultCallback callback, final Bundle metadata) {

                // A cancelled layout is reported as such; otherwise a document-type info named
                // after the file path is returned with true, meaning the content changed.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                } else {
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(pdfFile.getPath()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
                }
            }
        }, null);
    }

    /* Setup and load ads for free users */
    private void setupAds() {
        // Paid means a non-empty label different from the free one; an empty label counts as free
        // and gets ads.
        if(licenseManager.getText().length() > 0 && !licenseManager.getText().equals(getString(R.string.free_package_label))) { // if user has a paid package
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            // The Mobile Ads SDK is initialized before the banner's ad request is built and
            // loaded.
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
}
