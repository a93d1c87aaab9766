/*
 * Waits at startup while a lock table shows an active lock, polling once a second for up to
 * WAIT_SECONDS. waitForStartup calls isLocked on a fresh handle for each check, logs one waiting
 * notice, and logs failure messages if it times out. It returns true when no lock is active or no
 * table is named, and false on timeout or interruption.
 */
package net.coreprotect.database;

import java.util.Objects;
import java.util.logging.Logger;

import net.coreprotect.language.Phrase;

import org.jdbi.v3.core.Handle;
import org.jdbi.v3.core.Jdbi;

public final class DatabaseLockGuard {
    private static final int WAIT_SECONDS = 15;

    private DatabaseLockGuard() {
    }

    public static boolean waitForStartup(Jdbi jdbi, String lockTableName, Logger logger) {
        Objects.requireNonNull(jdbi, "jdbi");
        String table = Objects.requireNonNullElse(lockTableName, "").trim();
        if (table.isEmpty()) return true;

        // The deadline is fixed once before the first check, and each failed check sleeps one
        // second, so waiting is bounded by whole seconds.
        int waitUntil = unixSeconds() + WAIT_SECONDS;
        boolean warned = false;
        while (true) {
            boolean locked = jdbi.withHandle(handle -> isLocked(handle, table));
            if (!locked) return true;

            int now = unixSeconds();
            if (now >= waitUntil) {
                if (logger != null) {
                    logger.severe(Phrase.build(Phrase.DATABASE_LOCKED_2));
                    logger.info(Phrase.build(Phrase.DATABASE_LOCKED_3));
                    logger.info(Phrase.build(Phrase.DATABASE_LOCKED_4));
                }
                return false;
            }

            // The waiting notice is logged only after the first failed check, not on every loop.
            if (!warned && logger != null) {
                logger.info(Phrase.build(Phrase.DATABASE_LOCKED_1));
                warned = true;
            }

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see it, and the wait reports
                // failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private static boolean isLocked(Handle handle, String table) {
        // A lock counts only if its time falls within the last WAIT_SECONDS. Example: at now 1000,
        // checkTime is 985, so a row with time 985 blocks and one with time 984 is ignored.
        int checkTime = unixSeconds() - WAIT_SECONDS;
        Integer active = handle.createQuery("SELECT 1 FROM " + table + " WHERE id = 1 AND status = 1 AND time >= :checkTime LIMIT 1")
                .bind("checkTime", checkTime)
                .mapTo(Integer.class)
                .findOne()
                .orElse(null);
        return active != null;
    }

    private static int unixSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }
}
