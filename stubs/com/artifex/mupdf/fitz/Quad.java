// Stand-in for MuPDF (com.artifex.mupdf.fitz): the four corners of a piece of selected text.
package com.artifex.mupdf.fitz;

public class Quad {
    public final Point ul;
    public final Point ur;
    public final Point ll;
    public final Point lr;

    public Quad(Point ul, Point ur, Point ll, Point lr) {
        this.ul = ul;
        this.ur = ur;
        this.ll = ll;
        this.lr = lr;
    }
}
