/*
 * A Runnable that calls the store's cleanUp only when its mode is 7. Any other mode does nothing
 * when run.
 */
package callbacks;

import store.GuardedStore;

/**
 * A job on the sync store. Mode 7: its clean-up, dropping the requests it no longer keeps.
 */
public class StoreCleanupJob implements Runnable {
    public final GuardedStore store;
    public final int mode;

    public StoreCleanupJob(GuardedStore store, int mode) {
        this.store = store;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 7) {
            store.cleanUp();
        }
    }
}
