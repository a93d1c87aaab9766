/*
 * Declares each version-sensitive operation; FabricAdapters.get() returns an implementation chosen
 * by FabricVersionAdapters, which is either FabricAdapter with its reflective fallbacks or a
 * subclass loaded by name.
 */
package net.coreprotect.fabric.adapter;

import java.net.URI;

import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_6862;

/**
 * Compatibility boundary for Fabric APIs whose public method names or event
 * contracts changed across the supported Minecraft range.
 */
public interface FabricVersionAdapter {
    FabricVersion minecraftVersion();

    /**
     * In FabricAdapter, null arguments return defaultValue; otherwise defaultValue is ORed with
     * hasGamemasterPermission.
     */
    boolean hasPermission(class_2168 source, class_2960 identifier, boolean defaultValue);

    boolean hasGamemasterPermission(class_2168 source);

    String worldName(class_1937 level);

    /**
     * In FabricAdapter, sorted comma-joined key=value pairs, or "" for null or no properties.
     */
    String blockStateProperties(class_2680 state);

    void registerPayloadTypes();

    void registerMobConversionEvent();

    int chunkX(class_1923 pos);

    int chunkZ(class_1923 pos);

    Iterable<class_1767> dyeColors();

    class_6862<class_2248> bambooPlantableBlockTag();

    /**
     * In FabricAdapter, these results are looked up reflectively once and cached; null means the
     * lookup failed and will be retried.
     */
    class_1269 interactionPass();

    class_1269 interactionSuccess();

    boolean isInteractionPass(class_1269 result);

    boolean isInteractionSuccess(class_1269 result);

    /**
     * In FabricAdapter, each style method returns the input style unchanged when no event can be
     * built.
     */
    class_2583 withRunCommand(class_2583 style, String command);

    class_2583 withShowText(class_2583 style, class_2561 text);

    class_2583 withOpenUrl(class_2583 style, URI uri);

    /**
     * In FabricAdapter, null when neither the older nor the newer serialization path succeeds.
     */
    class_2487 saveEntity(class_1297 entity);

    /**
     * In FabricAdapter, any null argument or failure of both load paths gives null.
     */
    class_1297 loadEntity(class_1299<?> type, class_2487 tag, class_3218 level);

    class_1304 equippableSlot(class_1799 stack);

    boolean captureShelfInteraction(class_3218 level, class_1657 player, class_2338 pos, class_2680 state, class_3965 hitResult);
}
