/*
 * Clears the reader's text selection unless the mode is 7, then redraws the current page. It is
 * meant to run on the main thread, because showPage sets the bitmap on the reader's ImageView.
 */
package actions;

import id.weldelin.kbk2256730.main.ContentReader;

/**
 * Run on the main thread after an annotation is made. Mode 7 redraws the reader's page; any other
 * mode (14) also drops the current selection.
 */
public class ContentReaderAction implements Runnable {
    public final ContentReader reader;
    public final int mode;

    public ContentReaderAction(ContentReader reader, int mode) {
        this.reader = reader;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode != 7) {
            reader.quadPoints = null;
        }
        // The redraw happens in every mode and comes after any clearing, so the page is always
        // drawn fresh.
        reader.showPage();
    }
}
