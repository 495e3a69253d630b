/*
 * Retries a sync later without touching the store, so the request that SyncRunner.sync added stays
 * pending. Raising the attempt number makes SyncScheduler wait longer each time.
 */
package app.reader.annotation;

import request.SyncRequest;

/**
 * The offline job of a sync: the request stays pending in the store and the next attempt is
 * scheduled.
 */
public final class OfflineSyncJob implements Runnable {
    public final SyncRunner runner;
    public final SyncRequest request;
    public final int attempt;

    public OfflineSyncJob(SyncRunner runner, SyncRequest request, int attempt) {
        this.runner = runner;
        this.request = request;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        runner.scheduler.schedule(request, attempt + 1);
    }
}
