// Stand-in for MuPDF (com.artifex.mupdf.fitz), a renderer no registry here serves: a document
// whose pages are counted from the PDF file and hold the annotations made on them.
package com.artifex.mupdf.fitz;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final PDFPage[] pages;

    private Document(int pageCount) {
        pages = new PDFPage[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pages[i] = new PDFPage();
        }
    }

    public static Document openDocument(String path) throws IOException {
        // Counts pages by matching /Type /Page in the file's raw bytes, unlike MuPDF, which parses
        // the document's structure.
        Matcher matcher = PAGE.matcher(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1));
        int pageCount = 0;
        while (matcher.find()) {
            pageCount++;
        }
        return new Document(pageCount);
    }

    // the page, or null for a number the document doesn't have
    public Page getPage(int number) {
        return number >= 0 && number < pages.length ? pages[number] : null;
    }
}
