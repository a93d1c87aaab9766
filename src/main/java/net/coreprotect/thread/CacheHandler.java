/*
 * Runs a background loop that prunes several in-memory caches, handling one cache group per
 * one-second sleep across nine slots, so each group is pruned about every nine seconds. The loop
 * exits when stop() is called or the server stops running, but that check only happens between
 * full nine-slot passes. An interrupt ends the thread and keeps its interrupted status; any other
 * exception is reported and the next pass starts again from slot 0.
 */
package net.coreprotect.thread;

import net.coreprotect.database.BlockPlacementCache;
import net.coreprotect.database.InteractCache;
import net.coreprotect.services.RuntimeFlags;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.RedstoneInteractionCache;

public final class CacheHandler implements Runnable {

    /**
     * Volatile so that a stop() call from another thread is seen by the loop thread.
     */
    private volatile boolean running = true;

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        // Checked only once per nine-second pass, so after stop() the thread can keep running for
        // up to about nine more seconds.
        while (running && RuntimeFlags.isServerRunning()) {
            try {
                for (int id = 0; id < 9; id++) {
                    Thread.sleep(1000L);
                    if (id == 0) {
                        BlockPlacementCache.prune(false, 30);
                    }
                    else if (id == 1) {
                        BlockPlacementCache.prune(true, 30);
                        InteractCache.prune(30L);
                    }
                    else if (id == 2) {
                        DuplicateSuppression.prunePistonCache();
                    }
                    else if (id == 3) {
                        DuplicateSuppression.pruneSpreadCache();
                    }
                    else if (id == 4) {
                        RedstoneInteractionCache.prune(1000L);
                    }
                    else if (id == 5) {
                        DuplicateSuppression.pruneContainerCache();
                    }
                    else if (id == 6) {
                        DuplicateSuppression.pruneFlowCache();
                    }
                    else if (id == 7) {
                        DuplicateSuppression.pruneBonemealCache();
                    }
                    else {
                        DuplicateSuppression.pruneEntityKillCache();
                    }
                }
            }
            catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                return;
            }
            catch (Exception e) {
                ErrorReporter.report(e, false);
            }
        }
    }
}
