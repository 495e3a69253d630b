/*
 * An activity that opens a PDF with MuPDF from the file path in its intent and shows one page as a
 * bitmap in a full-screen ImageView. showPage redraws currentPage and is also called by actions
 * posted after an annotation.
 */
package id.weldelin.kbk2256730.main;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Quad;

import java.io.IOException;

/**
 * Reads the PDF file whose path the intent gives under "path" and shows its current page.
 */
public class ContentReader extends AppCompatActivity {
    public final ContentReader activity = this;
    public Document document;
    public int currentPage;
    // the current text selection
    public Quad[] quadPoints;
    public ImageView pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is created before the document is loaded, because showPage needs both.
        pageView = new ImageView(this);
        setContentView(pageView);
        try {
            document = Document.openDocument(getIntent().getStringExtra("path"));
        } catch (IOException e) {
            // An unreadable file closes the screen before showPage runs, so drawing never starts
            // without a document.
            finish();
            return;
        }
        showPage();
    }

    public void showPage() {
        Page page = document.getPage(currentPage);
        // A null page clears the view instead of leaving an older bitmap.
        pageView.setImageBitmap(page == null ? null : page.toBitmap());
    }
}
