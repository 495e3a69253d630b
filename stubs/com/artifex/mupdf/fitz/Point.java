// Stand-in for MuPDF (com.artifex.mupdf.fitz): a point on a page.
package com.artifex.mupdf.fitz;

public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
