/*
 * Lets a job run under exclusive access that can be refused. GuardedStore implements it with a
 * timed lock.
 */
package guard;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

public interface SyncGuard {
    // runs the job under the guard; throws SynchronizationException when it can't be had in time
    void runGuarded(Runnable job) throws SynchronizationException;
}
