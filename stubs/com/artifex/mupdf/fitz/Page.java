// Stand-in for MuPDF (com.artifex.mupdf.fitz): a page, drawn as a blank A4 sheet since no
// renderer is here.
package com.artifex.mupdf.fitz;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Page {
    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
