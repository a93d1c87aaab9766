/*
 * One schema patch; apply returns false to fail the run, and minimumPluginVersion defaults to the
 * patch's own version.
 */
package net.coreprotect.patch.script;

import java.util.logging.Logger;

import org.jdbi.v3.core.Handle;

public interface PatchScript {
    String version();

    default String minimumPluginVersion() {
        return version();
    }

    boolean apply(Handle handle, String tablePrefix, boolean mysql, Logger logger);
}
