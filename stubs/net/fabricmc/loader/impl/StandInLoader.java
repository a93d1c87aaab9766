// Stand-in for the Fabric loader itself: game folder, mod containers, and running the mod's main entrypoint.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.impl.base.event.ArrayBackedEvent;
import net.fabricmc.fabric.impl.networking.StandInNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.MappingResolver;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class StandInLoader implements FabricLoader {
    public static final StandInLoader INSTANCE = new StandInLoader();
    private static final String MINECRAFT_VERSION = "1.21.11";

    // Runtime names here are the intermediary names, so nothing needs remapping.
    private static final MappingResolver IDENTITY = new MappingResolver() {
        @Override
        public String mapClassName(String namespace, String className) {
            return className;
        }

        @Override
        public String mapMethodName(String namespace, String owner, String name, String descriptor) {
            return name;
        }

        @Override
        public String mapFieldName(String namespace, String owner, String name, String descriptor) {
            return name;
        }
    };

    /**
     * This holds only what start adds, so there is no java or fabricloader mod, and nothing before
     * start runs; Fabric's loader always lists those.
     */
    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();
    private volatile Path configDir;

    private StandInLoader() {
    }

    /**
     * Boots the loader on a game folder: clears what an earlier boot in this JVM left (mods,
     * event listeners, payload types and receivers), registers the mod from fabric.mod.json,
     * minecraft and the extra mod ids (e.g. "worldedit", present before the mod initializes), then
     * runs the mod's main entrypoints.
     */
    public static void start(Path gameDir, String... extraModIds) {
        startOnGameVersion(gameDir, MINECRAFT_VERSION, extraModIds);
    }

    /** As {@link #start}, with the minecraft mod reporting another version (for tests of the version check). */
    public static void startOnGameVersion(Path gameDir, String minecraftVersion, String... extraModIds) {
        INSTANCE.mods.clear();
        ArrayBackedEvent.resetAll();
        StandInNetworking.reset();
        try {
            INSTANCE.configDir = Files.createDirectories(gameDir.resolve("config"));
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject json = readModJson();
        addMod(json.get("id").getAsString(), json.get("name").getAsString(), json.get("version").getAsString());
        addMod("minecraft", "Minecraft", minecraftVersion);
        for (String id : extraModIds) {
            addMod(id, id, "0");
        }
        for (JsonElement entrypoint : json.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            try {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + entrypoint, e);
            }
        }
    }

    /**
     * Has the minecraft mod report another version without booting anything, for code that reads
     * it before the mod starts (the mixin plugin's onLoad); the next start resets it.
     */
    public static void setMinecraftVersion(String version) {
        addMod("minecraft", "Minecraft", version);
    }

    private static void addMod(String id, String name, String version) {
        INSTANCE.mods.put(id, new Mod(id, name, version));
    }

    private static JsonObject readModJson() {
        try (InputStream in = StandInLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Path getConfigDir() {
        // This is null until start runs; Fabric's loader always returns a directory.
        return configDir;
    }

    @Override
    public MappingResolver getMappingResolver() {
        return IDENTITY;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    private record Mod(String id, String name, String version) implements ModContainer, ModMetadata, Version {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }
    }
}
