/*
 * Two constants that tell an executor which of its two operations to run.
 */
package net.coreprotect.rollback;

public enum RollbackMode {
    ROLLBACK,
    RESTORE
}
