// Stand-in for MuPDF (com.artifex.mupdf.fitz): an annotation holding what it is given.
package com.artifex.mupdf.fitz;

public class PDFAnnotation {
    public static final int TYPE_INK = 15;

    private final int type;
    private Point[][] inkList;
    private float[] color;
    private float opacity = 1;
    private Quad[] quadPoints;
    private boolean updated;

    PDFAnnotation(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Point[][] getInkList() {
        return inkList;
    }

    public void setInkList(Point[][] inkList) {
        this.inkList = inkList;
    }

    public float[] getColor() {
        return color;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public Quad[] getQuadPoints() {
        return quadPoints;
    }

    public void setQuadPoints(Quad[] quadPoints) {
        this.quadPoints = quadPoints;
    }

    public boolean isUpdated() {
        return updated;
    }

    /**
     * Only records that it was called, unlike MuPDF, where update regenerates the annotation's
     * appearance.
     */
    public void update() {
        updated = true;
    }
}
