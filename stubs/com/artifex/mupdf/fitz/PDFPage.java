// Stand-in for MuPDF (com.artifex.mupdf.fitz): a PDF page keeping the annotations made on it.
package com.artifex.mupdf.fitz;

import java.util.ArrayList;
import java.util.List;

public class PDFPage extends Page {
    private final List<PDFAnnotation> annotations = new ArrayList<>();

    /**
     * Keeps annotations in memory only, unlike MuPDF, which adds them to the PDF document.
     */
    public PDFAnnotation createAnnotation(int type) {
        PDFAnnotation annotation = new PDFAnnotation(type);
        annotations.add(annotation);
        return annotation;
    }

    public PDFAnnotation[] getAnnotations() {
        return annotations.toArray(new PDFAnnotation[0]);
    }
}
