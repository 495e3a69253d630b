/*
 * Runs one queued job per instance, chosen by mode: a sync attempt for a SyncRequest, or the
 * creation of a MuPDF annotation on an open reader page. Both constructors fill the same five
 * untyped fields, and run() casts them back by mode, so target, payload and callback must have the
 * types each case expects. A sync attempt runs a store cleanup first. It then uploads when a
 * network is connected or hands the request to an offline job, and reschedules it on failure. The
 * annotation cases build the annotation, set its color and opacity, and post a reader action to
 * the handler.
 */
package app.reader.annotation;

import request.SyncRequest;

import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.artifex.mupdf.fitz.PDFAnnotation;
import com.artifex.mupdf.fitz.PDFPage;
import com.artifex.mupdf.fitz.Point;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import actions.ContentReaderAction;
import actions.LocalReaderAction;

import callbacks.StoreCleanupJob;

import api.RegistrationApi;

import id.weldelin.kbk2256730.R;
import id.weldelin.kbk2256730.main.ContentReader;
import id.weldelin.kbk2256730.main.LocalReader;

import java.util.ArrayList;

public final class AnnotationTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    /**
     * Its meaning depends on mode: the attempt number passed to upload or schedule in mode 0, the
     * page number in mode 1, and the annotation type given to createAnnotation in the markup
     * cases.
     */
    public final int index;
    /**
     * Holds a Runnable in mode 0 and a Handler in every other mode.
     */
    public final Object callback;

    // mode 0: sync a request, rescheduling it when the guard fails
    public AnnotationTask(SyncRunner target, SyncRequest payload, int index, Runnable callback) {
        this.mode = 0;
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.callback = callback;
    }

    // mode 1: ink on a ContentReader page, 2: text markup on a ContentReader, any other: text markup on a LocalReader
    public AnnotationTask(AppCompatActivity activity, int index, Object payload, Handler handler, int mode) {
        this.mode = mode;
        this.target = activity;
        this.index = index;
        this.payload = payload;
        this.callback = handler;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                SyncRunner runner = (SyncRunner) target;
                SyncRequest request = (SyncRequest) payload;
                // The finally block runs the callback whether the attempt uploads, goes offline,
                // is rescheduled or ends with any other exception.
                try {
                    // The cleanup job runs before the network check. If it or a later step throws
                    // SynchronizationException, no upload happens and the request is rescheduled.
                    runner.guard.runGuarded(new StoreCleanupJob(runner.store, 7));
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) runner.context.getSystemService("connectivity")).getActiveNetworkInfo();
                    // Only a non-null, connected active network leads to an immediate upload.
                    // Otherwise an OfflineSyncJob is run through the guard.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        runner.upload(request, index);
                    } else {
                        runner.guard.runGuarded(new OfflineSyncJob(runner, request, index));
                    }
                } catch (SynchronizationException e) {
                    // Retries with the next attempt number: a failed attempt at index 2 is
                    // scheduled again with 3.
                    runner.scheduler.schedule(request, index + 1);
                } finally {
                    ((Runnable) callback).run();
                }
                break;

            case 1:
                ContentReader inkReader = (ContentReader) target;
                // A null page skips the whole case, so nothing is posted to the handler.
                PDFPage page = (PDFPage) inkReader.document.getPage(index);
                if (page != null) {
                    PDFAnnotation annotation = page.createAnnotation(PDFAnnotation.TYPE_INK);
                    ArrayList strokes = (ArrayList) payload;
                    // Each inner list of PointF becomes one row of points, so strokes of 3 and 5
                    // points give rows of lengths 3 and 5.
                    Point[][] points = new Point[strokes.size()][];
                    for (int strokeIndex = 0; strokeIndex < strokes.size(); strokeIndex++) {
                        ArrayList stroke = (ArrayList) strokes.get(strokeIndex);
                        points[strokeIndex] = new Point[stroke.size()];
                        for (int pointIndex = 0; pointIndex < stroke.size(); pointIndex++) {
                            PointF pointF = (PointF) stroke.get(pointIndex);
                            points[strokeIndex][pointIndex] = new Point(pointF.x, pointF.y);
                        }
                    }
                    annotation.setInkList(points);
                    // The first three components become the color and the fourth becomes the
                    // opacity.
                    float[] inkColor = RegistrationApi.getColorComponents(inkReader.activity, R.color.colorInk);
                    annotation.setColor(new float[]{inkColor[0], inkColor[1], inkColor[2]});
                    annotation.setOpacity(inkColor[3]);
                    // update() is called before the reader action is posted, so that action runs
                    // only after the annotation's changes are applied.
                    annotation.update();
                    ((Handler) callback).post(new ContentReaderAction(inkReader, 7));
                }
                break;

            case 2:
                ContentReader markupReader = (ContentReader) target;
                // Uses the reader's current page, not index, which here is the annotation type.
                // The quad points come from the reader's quadPoints field, so that field must be
                // set before this task runs.
                PDFPage markupPage = (PDFPage) markupReader.document.getPage(markupReader.currentPage);
                if (markupPage != null) {
                    PDFAnnotation markupAnnotation = markupPage.createAnnotation(index);
                    markupAnnotation.setQuadPoints(markupReader.quadPoints);

                    // payload holds the RGBA components
                    float[] color = (float[]) payload;
                    markupAnnotation.setColor(new float[]{color[0], color[1], color[2]});
                    markupAnnotation.setOpacity(color[3]);
                    markupAnnotation.update();
                    ((Handler) callback).post(new ContentReaderAction(markupReader, 14));
                }
                break;

            default:
                LocalReader localReader = (LocalReader) target;
                // Follows the same steps as mode 2 but on a LocalReader, whose currentPage and
                // quadPoints are read at run time, and posts a LocalReaderAction instead.
                PDFPage localPage = (PDFPage) localReader.document.getPage(localReader.currentPage);
                if (localPage != null) {
                    PDFAnnotation localAnnotation = localPage.createAnnotation(index);
                    localAnnotation.setQuadPoints(localReader.quadPoints);

                    // payload holds the RGBA components
                    float[] localColor = (float[]) payload;
                    localAnnotation.setColor(new float[]{localColor[0], localColor[1], localColor[2]});
                    localAnnotation.setOpacity(localColor[3]);
                    localAnnotation.update();
                    ((Handler) callback).post(new LocalReaderAction(localReader, 9));
                }
                break;
        }
    }
}
