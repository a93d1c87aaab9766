/*
 * Converts a session action id to its name by delegating to DatabaseMapper.
 */
package net.coreprotect.api;

import net.coreprotect.database.DatabaseMapper;

public final class SessionAction {

    private SessionAction() {
    }

    public static String actionString(int id) {
        return DatabaseMapper.sessionActionName(id);
    }

}
