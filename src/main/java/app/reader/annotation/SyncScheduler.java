/*
 * Schedules retries on the main looper after RETRY_DELAY_MILLIS times the attempt number, so
 * attempt 2 waits 60 s and attempt 3 waits 90 s. The constant is a long, so the product is
 * computed in long.
 */
package app.reader.annotation;

import android.os.Handler;
import android.os.Looper;

import request.SyncRequest;

public final class SyncScheduler {
    public static final long RETRY_DELAY_MILLIS = 30_000;
    private final SyncRunner runner;
    private final Handler handler = new Handler(Looper.getMainLooper());

    SyncScheduler(SyncRunner runner) {
        this.runner = runner;
    }

    // runs the sync again after a delay that grows with the attempt
    public void schedule(SyncRequest request, int attempt) {
        handler.postDelayed(() -> runner.sync(request, attempt), RETRY_DELAY_MILLIS * attempt);
    }
}
