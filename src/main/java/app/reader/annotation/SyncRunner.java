/*
 * Drives the sync of requests. sync records a request in the store and queues an AnnotationTask on
 * one background thread, so attempts run one at a time in order. upload does the blocking POST and
 * then either removes the request or hands it to the scheduler, whose timer calls sync again.
 */
package app.reader.annotation;

import android.content.Context;

import api.RegistrationApi;

import guard.SyncGuard;

import request.SyncRequest;

import store.GuardedStore;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Syncs the store's pending requests to the server, each attempt an AnnotationTask on a
 * background executor; callback runs after every attempt.
 */
public final class SyncRunner {
    public final Context context;
    public final GuardedStore store;
    public final SyncGuard guard;
    public final SyncScheduler scheduler;
    public final Runnable callback;
    /**
     * With a single thread, a slow upload delays later attempts instead of running beside them.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public SyncRunner(Context context, GuardedStore store, Runnable callback) {
        this.context = context;
        this.store = store;
        this.guard = store;
        this.callback = callback;
        this.scheduler = new SyncScheduler(this);
    }

    // starts a sync of the request: attempt 1, or a later one from the scheduler
    public void sync(SyncRequest request, int attempt) {
        // The store keeps the first add time, so a retry does not reset the request's age for
        // cleanUp.
        store.add(request);
        executor.execute(new AnnotationTask(this, request, attempt, callback));
    }

    // posts the request; a 2xx answer drops it from the store, anything else tries again later
    public void upload(SyncRequest request, int attempt) {
        RegistrationApi api = RegistrationApi.getInstance(context);
        Request post = new Request.Builder().url(api.resolve(request.url))
                .post(RequestBody.create(request.body, MediaType.get("application/json"))).build();
        // execute blocks, so upload must run off the main thread. Try-with-resources closes the
        // response on every path.
        try (Response response = api.client.newCall(post).execute()) {
            if (response.isSuccessful()) {
                store.remove(request);
                return;
            }
        } catch (IOException e) {
            // tried again below
        }
        // Reached after both non-2xx answers and IOExceptions. Example: if attempt 1 fails,
        // attempt 2 is scheduled 60 s later.
        scheduler.schedule(request, attempt + 1);
    }
}
