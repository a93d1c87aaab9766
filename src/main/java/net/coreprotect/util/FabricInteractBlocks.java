/*
 * Builds three fixed sets of block id strings when the class loads (INTERACT_BLOCKS, DOOR_BLOCKS
 * and SAFE_INTERACT_BLOCKS) and answers membership queries against them. The static initializer
 * fills each set from class_3481 tags and single class_2246 blocks through addBlockTag and
 * addBlock, strips class_2246.field_10453 from two of the sets, then wraps all three as
 * unmodifiable views. Queries take either a class_2680 state or a type string. The input passes
 * through normalizeType and then contains, which also accepts input with a missing or extra
 * namespace prefix. After initialization the sets are only read.
 */
package net.coreprotect.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class FabricInteractBlocks {

    /**
     * Tag keys built from plain names through class_6862.method_40092 rather than taken from
     * class_3481. They feed only INTERACT_BLOCKS.
     */
    private static final class_6862<class_2248> COPPER_CHESTS = class_6862.method_40092(class_7924.field_41254,
            class_2960.method_60656("copper_chests"));
    private static final class_6862<class_2248> WOODEN_SHELVES = class_6862.method_40092(class_7924.field_41254,
            class_2960.method_60656("wooden_shelves"));

    /**
     * Entries are class_2960.toString() strings. contains lowercases its input, so a match can
     * succeed only when the stored entry is in the same lowercase form.
     */
    private static final Set<String> INTERACT_BLOCKS;
    private static final Set<String> DOOR_BLOCKS;
    private static final Set<String> SAFE_INTERACT_BLOCKS;

    static {
        Set<String> interact = new LinkedHashSet<>();
        Set<String> doors = new LinkedHashSet<>();
        Set<String> safe = new LinkedHashSet<>();

        // DOOR_BLOCKS comes only from these two tags. The same two tags also start the other two
        // sets, so every door id counts for isInteractBlock and isSafeInteractBlock too, except
        // field_10453, which is removed from those two sets but not from DOOR_BLOCKS.
        addBlockTag(doors, class_3481.field_15494);
        addBlockTag(doors, class_3481.field_15495);

        // A LinkedHashSet drops ids that appear in several tags, so overlap between tags and the
        // single blocks below is harmless.
        addBlockTag(interact, class_3481.field_15494);
        addBlockTag(interact, class_3481.field_15495);
        addBlockTag(interact, class_3481.field_15499);
        addBlockTag(interact, class_3481.field_15493);
        addBlockTag(interact, class_3481.field_15491);
        addBlockTag(interact, class_3481.field_15487);
        addBlockTag(interact, class_3481.field_25147);
        addBlockTag(interact, class_3481.field_24076);
        addBlockTag(interact, class_3481.field_21490);
        addBlockTag(interact, COPPER_CHESTS);
        addBlockTag(interact, WOODEN_SHELVES);

        // Individual blocks added on top of the tags. A null field is skipped inside addBlock
        // instead of failing class initialization.
        addBlock(interact, class_2246.field_10200);
        addBlock(interact, class_2246.field_10179);
        addBlock(interact, class_2246.field_10034);
        addBlock(interact, class_2246.field_10181);
        addBlock(interact, class_2246.field_10363);
        addBlock(interact, class_2246.field_10450);
        addBlock(interact, class_2246.field_10333);
        addBlock(interact, class_2246.field_10535);
        addBlock(interact, class_2246.field_10105);
        addBlock(interact, class_2246.field_10414);
        addBlock(interact, class_2246.field_10443);
        addBlock(interact, class_2246.field_10380);
        addBlock(interact, class_2246.field_10377);
        addBlock(interact, class_2246.field_10312);
        addBlock(interact, class_2246.field_10228);
        addBlock(interact, class_2246.field_16328);
        addBlock(interact, class_2246.field_16333);
        addBlock(interact, class_2246.field_16337);
        addBlock(interact, class_2246.field_10083);
        addBlock(interact, class_2246.field_16334);
        addBlock(interact, class_2246.field_9980);
        addBlock(interact, class_2246.field_16336);
        addBlock(interact, class_2246.field_10485);
        addBlock(interact, class_2246.field_16329);
        addBlock(interact, class_2246.field_16335);
        addBlock(interact, class_2246.field_10223);
        addBlock(interact, class_2246.field_16330);
        addBlock(interact, class_2246.field_40276);
        addBlock(interact, class_2246.field_42752);
        addBlock(interact, class_2246.field_10183);
        addBlock(interact, class_2246.field_10081);

        // SAFE_INTERACT_BLOCKS repeats the first seven interaction tags plus field_10363. It
        // leaves out field_24076, field_21490, both name-built tags and every other single block,
        // so it is a subset of INTERACT_BLOCKS.
        addBlockTag(safe, class_3481.field_15494);
        addBlockTag(safe, class_3481.field_15495);
        addBlockTag(safe, class_3481.field_15499);
        addBlockTag(safe, class_3481.field_15493);
        addBlockTag(safe, class_3481.field_15491);
        addBlockTag(safe, class_3481.field_15487);
        addBlockTag(safe, class_3481.field_25147);
        addBlock(safe, class_2246.field_10363);

        // Removal runs after every add, so field_10453 stays excluded even if one of the tags
        // above contains it.
        removeBlock(interact, class_2246.field_10453);
        removeBlock(safe, class_2246.field_10453);

        // Only these views escape the initializer, and the mutable locals go out of scope, so the
        // contents can no longer change.
        INTERACT_BLOCKS = Collections.unmodifiableSet(interact);
        DOOR_BLOCKS = Collections.unmodifiableSet(doors);
        SAFE_INTERACT_BLOCKS = Collections.unmodifiableSet(safe);
    }

    private FabricInteractBlocks() {
    }

    /**
     * Returns false for a null state or when method_26215 holds. Otherwise the id string of the
     * state's method_26204 block is looked up.
     */
    public static boolean isInteractBlock(class_2680 state) {
        return state != null && !state.method_26215() && contains(INTERACT_BLOCKS, blockId(state.method_26204()));
    }

    public static boolean isSafeInteractBlock(class_2680 state) {
        return state != null && !state.method_26215() && contains(SAFE_INTERACT_BLOCKS, blockId(state.method_26204()));
    }

    /**
     * Takes a raw type string, not a state. For example, " Foo Bar " normalizes to "foo_bar",
     * which also matches a stored "minecraft:foo_bar".
     */
    public static boolean isDoor(String type) {
        return contains(DOOR_BLOCKS, type);
    }

    /**
     * Tries the normalized string first. Without a colon, it retries the string under
     * "minecraft:". With a colon, it retries the part after the first colon, so "other:foo"
     * matches a stored unprefixed "foo".
     */
    private static boolean contains(Set<String> group, String type) {
        String normalized = normalizeType(type);
        if (group.contains(normalized)) {
            return true;
        }
        if (!normalized.contains(":")) {
            return group.contains("minecraft:" + normalized);
        }

        int colon = normalized.indexOf(':');
        // The length check stops input such as "foo:" from looking up an empty remainder.
        return colon >= 0 && colon + 1 < normalized.length() && group.contains(normalized.substring(colon + 1));
    }

    private static String normalizeType(String type) {
        // Null becomes an empty string. Locale.ROOT keeps the lowercasing independent of the
        // default locale, and spaces become underscores.
        return Objects.requireNonNullElse(type, "").trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * Produces the same string form that addBlock stores, so state lookups compare like with like.
     */
    private static String blockId(class_2248 block) {
        if (block == null) {
            return "";
        }
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id == null ? "" : id.toString();
    }

    /**
     * Null blocks and null ids are skipped quietly, so one absent entry cannot abort the static
     * initializer.
     */
    private static void addBlock(Set<String> target, class_2248 block) {
        if (block == null) {
            return;
        }
        class_2960 id = class_7923.field_41175.method_10221(block);
        if (id != null) {
            target.add(id.toString());
        }
    }

    /**
     * Mirrors addBlock. Removing an id that is not present leaves the set unchanged.
     */
    private static void removeBlock(Set<String> target, class_2248 block) {
        if (block == null) {
            return;
        }
        class_2960 id = class_7923.field_41175.method_10221(block);
        if (id != null) {
            target.remove(id.toString());
        }
    }

    /**
     * Adds each block that class_7923.field_41175.method_40286 resolves for the tag. This runs
     * once in the static initializer, so the sets reflect tag contents at class-load time only.
     */
    private static void addBlockTag(Set<String> target, class_6862<class_2248> tag) {
        for (class_6880<class_2248> holder : class_7923.field_41175.method_40286(tag)) {
            addBlock(target, holder.comp_349());
        }
    }
}
