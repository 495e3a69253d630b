/*
 * Tracks pending sync requests in insertion order, keyed by identity, each with the
 * elapsedRealtime of its first add. It also offers a separate timed lock for jobs. The map methods
 * use the object's monitor while runGuarded uses the ReentrantLock, so holding the guard does not
 * block add or remove.
 */
package store;

import android.os.SystemClock;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import guard.SyncGuard;

import request.SyncRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The requests waiting to be synced, each with the time it was added, kept for maxAgeMillis.
 * Jobs on the store run under its lock.
 */
public class GuardedStore implements SyncGuard {
    public final long maxAgeMillis;
    public final long lockTimeoutMillis;
    private final ReentrantLock lock = new ReentrantLock();
    private final Map<SyncRequest, Long> pending = new LinkedHashMap<>();

    public GuardedStore(long maxAgeMillis, long lockTimeoutMillis) {
        this.maxAgeMillis = maxAgeMillis;
        this.lockTimeoutMillis = lockTimeoutMillis;
    }

    public synchronized void add(SyncRequest request) {
        // putIfAbsent keeps the first time, so re-adding on a retry does not make a request look
        // newer.
        pending.putIfAbsent(request, SystemClock.elapsedRealtime());
    }

    public synchronized void remove(SyncRequest request) {
        pending.remove(request);
    }

    public synchronized List<SyncRequest> pending() {
        // Returns a copy, so callers can iterate while other threads change the map.
        return new ArrayList<>(pending.keySet());
    }

    // drops the requests older than the store keeps them
    public synchronized void cleanUp() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes. Example:
        // with maxAgeMillis 60,000 at time 100,000, entries added before 40,000 are dropped.
        long oldest = SystemClock.elapsedRealtime() - maxAgeMillis;
        pending.values().removeIf(added -> added < oldest);
    }

    @Override
    public void runGuarded(Runnable job) throws SynchronizationException {
        try {
            // With lockTimeoutMillis 200, a holder that keeps the lock longer than that makes this
            // throw instead of blocking.
            if (!lock.tryLock(lockTimeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new SynchronizationException("The store is busy", null);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into the guard's
            // exception.
            Thread.currentThread().interrupt();
            throw new SynchronizationException("Interrupted while waiting for the store", e);
        }
        try {
            job.run();
        } finally {
            // The unlock is reached only after tryLock succeeded, and it runs even when the job
            // throws.
            lock.unlock();
        }
    }
}
