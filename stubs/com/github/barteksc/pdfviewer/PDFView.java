// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc, not served), a renderer: it
// opens the file with the served pdfbox-android, counts its pages and draws them one under the
// other, scaled to its width, scrolled by the position offset.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.InputStream;

public class PDFView extends RelativeLayout {

    private PDDocument document;
    private PDFRenderer renderer;
    private Bitmap[] pages = new Bitmap[0];
    private float pageRatio = 1.414f;
    private float positionOffset;
    private boolean swipeHorizontal;
    private int currentPage;
    private ScrollHandle scrollHandle;
    private OnDrawListener onDrawListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Ignored here; the library uses it to choose the bitmap quality pages are rendered with.
     */
    public void useBestQuality(boolean bestQuality) {
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getPageCount() {
        return pages.length;
    }

    public boolean isSwipeVertical() {
        return !swipeHorizontal;
    }

    public boolean documentFitsView() {
        return pageHeight() * pages.length <= getHeight();
    }

    /**
     * Does nothing here; in the library it stops a running fling scroll.
     */
    public void stopFling() {
    }

    public void setPositionOffset(float progress, boolean moveHandle) {
        positionOffset = Math.max(0, Math.min(1, progress));
        if (moveHandle && scrollHandle != null) {
            scrollHandle.setScroll(positionOffset);
        }
        invalidate();
    }

    private float pageHeight() {
        return getWidth() * pageRatio;
    }

    private void open(Uri uri, int defaultPage) {
        try {
            PDFBoxResourceLoader.init(getContext().getApplicationContext());
            if ("file".equals(uri.getScheme())) {
                document = PDDocument.load(new File(uri.getPath()));
            } else {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    document = PDDocument.load(in);
                }
            }
            renderer = new PDFRenderer(document);
            pages = new Bitmap[document.getNumberOfPages()];
            if (pages.length > 0) {
                PDRectangle box = document.getPage(0).getMediaBox();
                pageRatio = box.getHeight() / box.getWidth();
            }
            currentPage = Math.min(defaultPage, Math.max(0, pages.length - 1));
        } catch (Exception e) {
            Log.e("PDFView", "Cannot open " + uri, e);
            pages = new Bitmap[0];
        }
        if (scrollHandle != null) {
            scrollHandle.setupLayout(this);
            scrollHandle.setPageNum(currentPage + 1);
        }
        requestLayout();
        invalidate();
    }

    private Bitmap page(int index) {
        if (pages[index] == null) {
            try {
                pages[index] = renderer.renderImage(index, 1f, ImageType.RGB);
            } catch (Exception e) {
                Log.e("PDFView", "Cannot draw page " + index, e);
            }
        }
        return pages[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pages.length == 0 || getWidth() == 0) {
            return;
        }
        float pageHeight = pageHeight();
        float scroll = Math.max(0, pageHeight * pages.length - getHeight()) * positionOffset;
        currentPage = Math.min(pages.length - 1, (int) (scroll / pageHeight));
        canvas.save();
        canvas.translate(0, -scroll);
        for (int i = 0; i < pages.length; i++) {
            float top = i * pageHeight;
            if (top + pageHeight < scroll || top > scroll + getHeight()) {
                continue;
            }
            Bitmap bitmap = page(i);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, new Rect(0, (int) top, getWidth(), (int) (top + pageHeight)), null);
            }
        }
        if (onDrawListener != null) {
            onDrawListener.onLayerDrawn(canvas, getWidth(), pageHeight, currentPage);
        }
        canvas.restore();
        if (scrollHandle != null) {
            scrollHandle.setPageNum(currentPage + 1);
        }
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * This method and the swipe and double-tap switches below ignore their arguments here,
         * while the library turns those features on or off.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        /**
         * The flag is stored, but onDraw always stacks pages vertically here, unlike the library,
         * which lays them side by side when it is set.
         */
        public Configurator swipeHorizontal(boolean horizontal) {
            swipeHorizontal = horizontal;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        /**
         * Opens and lays out the document synchronously on the caller's thread, whereas the
         * library decodes it in the background and draws later.
         */
        public void load() {
            open(uri, defaultPage);
        }
    }
}
