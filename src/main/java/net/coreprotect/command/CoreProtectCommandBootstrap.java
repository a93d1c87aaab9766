/*
 * Builds the command router with every subcommand. One lookup executor and one rollback executor
 * are created and handed to the subcommands that need them, so those commands act on the same
 * instances.
 */
package net.coreprotect.command;

import net.coreprotect.lookup.FabricLookupExecutor;
import net.coreprotect.lookup.LookupExecutor;
import net.coreprotect.rollback.FabricRollbackRestoreExecutor;

public final class CoreProtectCommandBootstrap {

    private CoreProtectCommandBootstrap() {
    }

    public static CommandRouter createRouter() {
        // The rollback executor wraps this same lookup executor, which lookup, page and near also
        // receive.
        LookupExecutor lookupExecutor = new FabricLookupExecutor();
        FabricRollbackRestoreExecutor rollbackExecutor = new FabricRollbackRestoreExecutor(lookupExecutor);

        CommandRouter router = new CommandRouter();
        // Order matters only if names or aliases collide: the later registration wins in the
        // router's map.
        router.register(new InspectSubcommand());
        router.register(new RollbackSubcommand(rollbackExecutor));
        router.register(new RestoreSubcommand(rollbackExecutor));
        router.register(new UndoSubcommand(rollbackExecutor));
        router.register(new ApplySubcommand(rollbackExecutor));
        router.register(new CancelSubcommand(rollbackExecutor));
        router.register(new LookupSubcommand(lookupExecutor));
        router.register(new PageSubcommand(lookupExecutor));
        router.register(new NearSubcommand(lookupExecutor));
        router.register(new PurgeSubcommand());
        router.register(new ReloadSubcommand());
        router.register(new TeleportSubcommand());
        router.register(new ConsumerSubcommand());
        router.register(new NetworkDebugSubcommand());
        router.register(new MigrateDatabaseSubcommand());
        // Help must be registered, because the router runs it when the root is used without
        // arguments.
        router.register(new HelpSubcommand());
        router.register(new StatusSubcommand());
        return router;
    }
}
