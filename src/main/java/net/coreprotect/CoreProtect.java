/*
 * Fabric mod entry point that keeps one shared instance and wires up logging, the runtime,
 * networking, phrases, commands and event listeners when the mod initializes. onInitialize stores
 * the singleton and builds the data folder path, logger adapter and runtime, then runs version
 * checks and runtime.enable(). If either fails, it logs and returns before any command, event or
 * lifecycle hook is registered. Lifecycle hooks record the running server on start and clear it on
 * stop, and runTask uses that reference to choose between queueing on the server and running
 * inline.
 */
package net.coreprotect;

import java.nio.file.Path;

import net.coreprotect.command.CommandRegistration;
import net.coreprotect.event.FabricBlockEvents;
import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.event.FabricEnvironmentalEvents;
import net.coreprotect.event.FabricLiquidEvents;
import net.coreprotect.event.FabricPlayerEvents;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.language.Language;
import net.coreprotect.language.Phrase;
import net.coreprotect.network.CoreProtectNetworking;
import net.coreprotect.platform.Slf4jLoggerAdapter;
import net.coreprotect.services.BuildMetadata;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.services.ShutdownService;
import net.coreprotect.services.UpdateCheckService;
import net.coreprotect.services.VersionCheckService;
import net.coreprotect.worldedit.WorldEditSupport;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CoreProtect implements ModInitializer {

    public static final String MOD_ID = "coreprotect";
    public static final String VERSION = BuildMetadata.pluginVersion();
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set at the start of onInitialize; getInstance returns null before then.
     */
    private static CoreProtect instance;
    private final CoreProtectAPI api = new CoreProtectAPI();
    private ModContainer modContainer;
    private Path dataFolder;
    private java.util.logging.Logger coreProtectLogger;
    private CoreProtectRuntime runtime;
    /**
     * Written by the lifecycle callbacks and read by runTask, possibly from other threads;
     * volatile makes each new value visible to those readers.
     */
    private volatile MinecraftServer server;

    public static CoreProtect getInstance() {
        return instance;
    }

    public ModContainer getModContainer() {
        return this.modContainer;
    }

    public Path getDataFolder() {
        return this.dataFolder;
    }

    public java.util.logging.Logger getCoreProtectLogger() {
        return this.coreProtectLogger;
    }

    public CoreProtectAPI getAPI() {
        return this.api;
    }

    public boolean isAdvancedChestsEnabled() {
        return false;
    }

    public CoreProtectRuntime runtime() {
        return this.runtime;
    }

    public MinecraftServer server() {
        return this.server;
    }

    /**
     * A null task is ignored. With no server (before SERVER_STARTED, after SERVER_STOPPING, or
     * after a failed enable) the task runs at once on the caller's thread; otherwise it is handed
     * to the server's execute.
     */
    public void runTask(Runnable task) {
        if (task == null) {
            return;
        }

        // Reads the field once so that the null check and execute see the same server even if
        // SERVER_STOPPING clears the field in between.
        MinecraftServer activeServer = this.server;
        if (activeServer == null) {
            task.run();
            return;
        }

        activeServer.execute(task);
    }

    @Override
    public void onInitialize() {
        instance = this;
        // Initialization stops with an exception if the loader has no container for MOD_ID.
        this.modContainer = FabricLoader.getInstance().getModContainer(MOD_ID)
                .orElseThrow(() -> new IllegalStateException("Missing CoreProtect mod container"));
        // Path is the loader's config directory plus "CoreProtect"; nothing here creates the
        // folder.
        this.dataFolder = FabricLoader.getInstance().getConfigDir().resolve("CoreProtect");
        this.coreProtectLogger = new Slf4jLoggerAdapter(LOGGER);
        this.runtime = new CoreProtectRuntime(this, this.coreProtectLogger);
        FabricAdapters.init(FabricLoader.getInstance());
        CoreProtectNetworking.register();
        Language.loadPhrases();

        // Runs after Language.loadPhrases, so the failure message below is built once phrases are
        // loaded. An early return here or at the enable check leaves server null for good, so
        // every runTask call runs inline.
        if (!VersionCheckService.performVersionChecks(this.coreProtectLogger)) {
            this.coreProtectLogger.severe(Phrase.build(Phrase.ENABLE_FAILED, "CoreProtect Fabric"));
            return;
        }

        if (!this.runtime.enable()) {
            this.coreProtectLogger.severe(Phrase.build(Phrase.ENABLE_FAILED, "CoreProtect Fabric"));
            return;
        }

        // Only stores a callback; CommandRegistration.register runs each time Fabric hands over a
        // command dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                CommandRegistration.register(dispatcher));

        FabricBlockEvents.register();
        FabricContainerEvents.register();
        FabricEntityEvents.register();
        FabricEnvironmentalEvents.register();
        FabricLiquidEvents.register();
        FabricPlayerEvents.register();
        WorldEditSupport.registerIfAvailable();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> this.server = server);
        // Remaining logout sessions are logged while the server is still passed in, then the field
        // is cleared so later runTask calls run inline, before the update check state is reset and
        // the runtime is shut down.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            FabricPlayerEvents.logRemainingLogoutSessions(server);
            this.server = null;
            UpdateCheckService.reset();
            ShutdownService.safeShutdown(this.runtime, this.coreProtectLogger);
        });

        LOGGER.info("CoreProtect {} initialized for Fabric.", VERSION);
    }
}
