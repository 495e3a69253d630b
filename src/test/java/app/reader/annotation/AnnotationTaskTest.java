/*
 * Robolectric tests of AnnotationTask in two roles: drawing annotations onto a reader's open PDF,
 * and syncing a SyncRequest through SyncRunner to a MockWebServer. The annotation tests build a
 * reader on a two-page PDF, run the task on a real background thread, and then check the page's
 * annotation and that the redraw waits for the main looper. The sync tests count finished attempts
 * with a semaphore that the runner's callback releases, and they read retry times off the main
 * looper's queue.
 */
package app.reader.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.artifex.mupdf.fitz.PDFAnnotation;
import com.artifex.mupdf.fitz.PDFPage;
import com.artifex.mupdf.fitz.Point;
import com.artifex.mupdf.fitz.Quad;

import id.weldelin.kbk2256730.main.ContentReader;
import id.weldelin.kbk2256730.main.LocalReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import request.SyncRequest;

import store.GuardedStore;

@RunWith(RobolectricTestRunner.class)
public class AnnotationTaskTest {
    /**
     * A minimal PDF with two empty pages, written as ISO-8859-1 so that every character becomes
     * one byte.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MockWebServer server = new MockWebServer();
    /**
     * Released once per finished attempt by the runner's callback. It starts at 0, so tryAcquire
     * waits for an attempt to finish.
     */
    private final Semaphore synced = new Semaphore(0);
    /**
     * Keeps requests for 60 s and waits at most 200 ms for its guard, which the busy-guard test
     * relies on.
     */
    private final GuardedStore store = new GuardedStore(60_000, 200);
    private SyncRunner runner;
    private SyncRequest request;

    @Before
    public void setUp() throws Exception {
        server.start();
        runner = new SyncRunner(app, store, synced::release);
        // One request object is reused, and the store keys by identity, so pending() can be
        // compared with a list holding this object.
        request = new SyncRequest(server.url("/annotations").toString(), "{\"page\":1}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Writes the PDF afresh each time and runs the activity through setup, so onCreate has opened
     * the document and drawn page 0.
     */
    private <T extends ContentReader> T open(Class<T> screen) throws Exception {
        File pdf = new File(app.getCacheDir(), "buku.pdf");
        Files.write(pdf.toPath(), TWO_PAGES.getBytes(StandardCharsets.ISO_8859_1));
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("path", pdf.getPath())).setup().get();
    }

    // runs the task on a background thread, as its callers do
    private static void runInBackground(AnnotationTask task) throws InterruptedException {
        // join ensures the task's own work is finished before the assertions, while anything it
        // posted to the main looper stays queued.
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
    }

    private static PDFAnnotation onlyAnnotation(ContentReader reader, int page) {
        PDFAnnotation[] annotations = ((PDFPage) reader.document.getPage(page)).getAnnotations();
        // Exactly one annotation must exist and be marked updated, so an extra annotation or an
        // untouched one fails.
        assertEquals(1, annotations.length);
        assertTrue(annotations[0].isUpdated());
        return annotations[0];
    }

    // the reader's page is drawn again only once the main thread runs what the task posted
    private static void assertRedrawnOnMainThread(ContentReader reader, Drawable before) {
        // Before idling, the view still holds the old drawable, which shows the redraw was posted
        // rather than done on the background thread.
        assertSame(before, reader.pageView.getDrawable());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, reader.pageView.getDrawable());
    }

    @Test
    public void inkGoesOnTheGivenPageInTheInkColour() throws Exception {
        ContentReader reader = open(ContentReader.class);
        ArrayList<ArrayList<PointF>> strokes = new ArrayList<>();
        strokes.add(new ArrayList<>(Arrays.asList(new PointF(10, 20), new PointF(30, 40))));
        // An empty stroke must survive as an empty point list.
        strokes.add(new ArrayList<>());
        Drawable before = reader.pageView.getDrawable();
        // Page 1 is the second page, and mode 1 is the ink case in these tests.
        runInBackground(new AnnotationTask(reader, 1, strokes, mainHandler, 1));

        PDFAnnotation ink = onlyAnnotation(reader, 1);
        // The type must be PDFAnnotation's ink type, numbered 15.
        assertEquals(15, ink.getType());
        Point[][] points = ink.getInkList();
        assertEquals(2, points.length);
        // Points are stored as given, without scaling, so the first stroke's second point stays at
        // (30, 40).
        assertEquals(30f, points[0][1].x, 0);
        assertEquals(40f, points[0][1].y, 0);
        assertEquals(0, points[1].length);
        // colorInk is #990D47A1
        assertArrayEquals(new float[]{0x0D / 255f, 0x47 / 255f, 0xA1 / 255f}, ink.getColor(), 1e-6f);
        // Each RGB component becomes a colour entry divided by 255, and alpha becomes the opacity:
        // 0x99 is 153, and 153/255 is 0.6.
        assertEquals(0x99 / 255f, ink.getOpacity(), 1e-6f);
        assertRedrawnOnMainThread(reader, before);
    }

    @Test
    public void inkOnAPageTheDocumentLacksAddsAndPostsNothing() throws Exception {
        ContentReader reader = open(ContentReader.class);
        ArrayList<ArrayList<PointF>> strokes = new ArrayList<>();
        strokes.add(new ArrayList<>(Collections.singletonList(new PointF(1, 1))));
        // Index 2 is past the last page of this two-page document.
        runInBackground(new AnnotationTask(reader, 2, strokes, mainHandler, 1));
        assertEquals(0, ((PDFPage) reader.document.getPage(0)).getAnnotations().length);
        assertEquals(0, ((PDFPage) reader.document.getPage(1)).getAnnotations().length);
        // An idle main looper shows that no redraw was posted either.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void assertMarkup(ContentReader reader, int mode) throws Exception {
        // One quad covering a 50 by 12 box at the page origin.
        Quad[] selection = {new Quad(new Point(0, 0), new Point(50, 0), new Point(0, 12), new Point(50, 12))};
        reader.currentPage = 1;
        reader.quadPoints = selection;
        Drawable before = reader.pageView.getDrawable();
        // The 8 matches the highlight type asserted below. The page comes from reader.currentPage,
        // and the last colour entry becomes the opacity.
        runInBackground(new AnnotationTask(reader, 8, new float[]{1f, 0.9f, 0f, 0.4f}, new Handler(Looper.getMainLooper()), mode));

        PDFAnnotation highlight = onlyAnnotation(reader, 1);
        assertEquals(8, highlight.getType());
        // assertSame requires the selection array itself, not an equal copy.
        assertSame(selection, highlight.getQuadPoints());
        assertArrayEquals(new float[]{1f, 0.9f, 0f}, highlight.getColor(), 0);
        assertEquals(0.4f, highlight.getOpacity(), 0);
        // The selection is still set after the background work, because only the posted action
        // clears it.
        assertSame(selection, reader.quadPoints);
        assertRedrawnOnMainThread(reader, before);
        assertNull(reader.quadPoints);
    }

    @Test
    public void markupOnAContentReaderCoversTheSelectionThenDropsIt() throws Exception {
        assertMarkup(open(ContentReader.class), 2);
    }

    /**
     * LocalReader is given its own mode, 3, and must end the same way as ContentReader with mode
     * 2.
     */
    @Test
    public void markupOnALocalReaderCoversTheSelectionThenDropsIt() throws Exception {
        assertMarkup(open(LocalReader.class), 3);
    }

    private void syncAndWait() throws InterruptedException {
        // Starts attempt 1 and waits up to 5 s for the runner's callback. If the callback does not
        // arrive, the test fails.
        runner.sync(request, 1);
        assertTrue(synced.tryAcquire(5, TimeUnit.SECONDS));
    }

    // the next attempt waits on the main looper for the delay of the given attempt
    private static void assertRetryScheduled(long from, int attempt) {
        // The scheduled time is on the uptime clock, so from must be read with
        // SystemClock.uptimeMillis before syncing. For attempt 2 the expected time is from +
        // 60,000 ms.
        assertEquals(Duration.ofMillis(from + SyncScheduler.RETRY_DELAY_MILLIS * attempt),
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void syncUploadsTheRequestAfterTheStoreCleanUp() throws Exception {
        // A second request with the same URL is added first, then aged 1 ms past the 60 s limit by
        // advancing the shadow clock.
        SyncRequest expired = new SyncRequest(request.url, "{}");
        store.add(expired);
        ShadowSystemClock.advanceBy(Duration.ofMillis(60_001));
        server.enqueue(new MockResponse());
        syncAndWait();
        // Only the new request's body reaches the server, because the expired one is dropped by
        // clean-up rather than uploaded.
        assertEquals("{\"page\":1}", server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals(1, server.getRequestCount());
        // The default 200 reply removes the new request as well, which leaves the store empty.
        assertTrue(store.pending().isEmpty());
    }

    @Test
    public void offlineSyncKeepsTheRequestAndRetriesWhenOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network stands for being offline, and the original network is saved so it
        // can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        long start = SystemClock.uptimeMillis();
        syncAndWait();
        assertEquals(0, server.getRequestCount());
        // While offline, no call reaches the server and the request stays pending.
        assertEquals(Collections.singletonList(request), store.pending());
        assertRetryScheduled(start, 2);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        server.enqueue(new MockResponse());
        // Advancing the main looper by the attempt-2 delay fires the scheduled sync, which now
        // runs online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SyncScheduler.RETRY_DELAY_MILLIS * 2));
        assertTrue(synced.tryAcquire(5, TimeUnit.SECONDS));
        assertEquals("{\"page\":1}", server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertTrue(store.pending().isEmpty());
    }

    @Test
    public void busyGuardSchedulesTheNextAttempt() throws Exception {
        // held signals that the guard has been taken, and release lets the holder finish.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Holds the store's guard from another thread past the 200 ms timeout, so the attempt
        // finds the guard busy.
        Thread holder = new Thread(() -> store.runGuarded(() -> {
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        }));
        holder.start();
        held.await();
        long start = SystemClock.uptimeMillis();
        syncAndWait();
        // The holder is released only after the attempt's callback, so the whole attempt ran while
        // the guard was taken.
        release.countDown();
        holder.join();
        assertEquals(0, server.getRequestCount());
        assertRetryScheduled(start, 2);
    }

    @Test
    public void refusedUploadKeepsTheRequestAndSchedulesTheNextAttempt() throws Exception {
        // 503 is not 2xx, so upload keeps the request and schedules attempt 2.
        server.enqueue(new MockResponse().setResponseCode(503));
        long start = SystemClock.uptimeMillis();
        syncAndWait();
        // The request did reach the server once, so the retry comes from the refusal and not from
        // a network error.
        assertEquals(1, server.getRequestCount());
        assertEquals(Collections.singletonList(request), store.pending());
        assertRetryScheduled(start, 2);
    }
}
