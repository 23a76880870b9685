/*
 * Collects a handwritten signature and hands it back to the caller as image bytes. onCreate reads
 * the signature colour from the default preferences, builds a SignatureView that fills the
 * drawing_layout frame, and wires the three buttons. The view collects touch strokes into one
 * Path, which onDraw paints on screen and toBitmap draws again when done is pressed. The colour is
 * fixed when the view is built, so a changed preference applies only from the next opening.
 */
package com.pa.modelreleaseapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pa.modelreleaseapp.helpers.AppUtils;

/**
 * A signature pad. The finger draws strokes; done returns RESULT_OK with the drawing as PNG bytes
 * in the extra "drawing_bytes", clear wipes the pad and cancel returns nothing.
 */
public class DrawingActivity extends AppCompatActivity {

    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_drawing);

        // Falls back to black when no colour has been saved under the preference key.
        int color = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(getString(R.string.NAL_pref_signature_color_key), Color.BLACK);
        signatureView = new SignatureView(this, color);
        ((FrameLayout) findViewById(R.id.drawing_layout)).addView(signatureView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.drawing_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.drawing_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.drawing_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The bitmap is drawn at the pad's current on-screen size, so the image has the
                // view's pixel dimensions.
                data.putExtra("drawing_bytes", AppUtils.toPngBytes(signatureView.toBitmap()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    // The pad: each touch from down to up adds one stroke to the path.
    static class SignatureView extends View {
        /**
         * One Path holds every stroke since the last clear; each ACTION_DOWN starts a new subpath
         * with moveTo, so separate strokes are not joined by a line.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context, int color) {
            super(context);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            // Six density-independent pixels: on a screen with density 2.0 the line is 12 pixels
            // wide.
            paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for ACTION_DOWN is what keeps the following MOVE and UP events coming
            // to this view; any other action, such as a cancel, is refused and draws nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        // The strokes on a transparent background.
        Bitmap toBitmap() {
            // Bitmap.createBitmap rejects a zero width or height, so a pad not yet laid out still
            // yields a 1 by 1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPath(path, paint);
            return bitmap;
        }
    }
}
