package com.koushikdutta.async.http;

import app.reader.annotation.SyncRunner;

import request.SyncRequest;

/**
 * The offline job of a sync: the request stays pending in the store and the next attempt is
 * scheduled.
 */
public final class D_2 implements Runnable {
    public final SyncRunner runner;
    public final SyncRequest request;
    public final int attempt;

    public D_2(SyncRunner runner, SyncRequest request, int attempt) {
        this.runner = runner;
        this.request = request;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        runner.scheduler.schedule(request, attempt + 1);
    }
}
