// Stand-in for android-pdf-viewer's helpers (com.github.barteksc, not served).
package com.github.barteksc.pdfviewer.util;

import android.content.Context;

public class Util {
    public static int getDP(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
