/*
 * Builds seven named block and item groups, keyed by "#" tokens, plus two extra container id sets,
 * and answers membership and filter questions against them. Each set holds registry id strings
 * taken from fixed block lists, block or item tags, and a few literal ids. Every query goes
 * through blockGroups(), which reads the nested BlockGroups holder. All sets are therefore built
 * on the first query, from whatever the registries and tags hold at that moment. Tokens and types
 * are passed through normalizeType before comparison, so matching ignores case, surrounding blanks
 * and spaces versus underscores.
 */
package net.coreprotect.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class FabricBlockGroups {

    /**
     * Group tokens start with "#", which normalizeType keeps, so they are looked up as keys in the
     * groups map rather than compared as ids.
     */
    public static final String BUTTON = "#button";
    public static final String CONTAINER = "#container";
    public static final String DOOR = "#door";
    public static final String NATURAL = "#natural";
    public static final String PRESSURE_PLATE = "#pressure_plate";
    public static final String SHULKER_BOX = "#shulker_box";
    public static final String BUNDLE = "#bundle";

    /**
     * Tag keys are built here, but their contents are only read when BlockGroups is built, so the
     * tag must already be bound by then.
     */
    private static final class_6862<class_2248> COPPER_CHESTS = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("copper_chests"));
    private static final class_6862<class_2248> WOODEN_SHELVES = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("wooden_shelves"));
    private static final class_6862<class_1792> BUNDLES = class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("bundles"));

    private FabricBlockGroups() {}

    /**
     * Returns only the seven group tokens, so "#global", which expandTypeFilters also handles, is
     * not included.
     */
    public static Set<String> tabTagNames() {
        return Set.of(BUTTON, CONTAINER, DOOR, NATURAL, PRESSURE_PLATE, SHULKER_BOX, BUNDLE);
    }

    public static boolean isKnownGroup(String token) {
        return blockGroups().groups.containsKey(normalizeType(token));
    }

    /**
     * The three group tokens count as container types directly. Any other token is tested against
     * the container set, with contains applying its prefix fallbacks.
     */
    public static boolean isContainerType(String token) {
        String normalized = normalizeType(token);
        BlockGroups sets = blockGroups();
        return CONTAINER.equals(normalized) || SHULKER_BOX.equals(normalized) || BUNDLE.equals(normalized) || contains(sets.containers, normalized);
    }

    /**
     * Any block entity that implements class_1263 counts regardless of its block. A null block
     * entity fails the instanceof test and falls through to the block-id check.
     */
    public static boolean isLikelyContainer(class_2680 state, class_2586 blockEntity) {
        if (blockEntity instanceof class_1263) {
            return true;
        }
        return isContainerBlock(state);
    }

    /**
     * Tests the narrower directContainerBlocks set, not the full container set.
     */
    public static boolean isDirectContainerBlock(class_2680 state) {
        return state != null && contains(blockGroups().directContainerBlocks, blockId(state.method_26204()));
    }

    /**
     * A filter that is a group token tests membership. Otherwise type "minecraft:oak_door" matches
     * filter "oak_door" through endsWith, but type "oak_door" does not match filter
     * "minecraft:oak_door", since displayType("oak_door") stays "oak_door". An unknown "#foo"
     * filter falls through to plain string comparison.
     */
    public static boolean matchesType(String type, String filter) {
        String normalizedType = normalizeType(type);
        String normalizedFilter = normalizeType(filter);
        Set<String> group = blockGroups().groups.get(normalizedFilter);
        if (group != null) {
            return contains(group, normalizedType);
        }
        return normalizedType.equals(normalizedFilter) || normalizedType.endsWith(":" + normalizedFilter) || displayType(normalizedType).equals(normalizedFilter);
    }

    /**
     * Group tokens are replaced by all their members and other filters are kept in normalized
     * form. Blank entries and "#global" are dropped. Insertion order is kept and duplicates
     * collapse, and null or empty input yields an empty set that the caller may modify.
     */
    public static Set<String> expandTypeFilters(Set<String> filters) {
        Set<String> expanded = new LinkedHashSet<>();
        if (filters == null || filters.isEmpty()) {
            return expanded;
        }
        Map<String, Set<String>> groups = blockGroups().groups;
        for (String filter : filters) {
            String normalized = normalizeType(filter);
            if (normalized.isBlank() || normalized.equals("#global")) {
                continue;
            }
            Set<String> group = groups.get(normalized);
            if (group == null) {
                expanded.add(normalized);
            }
            else {
                expanded.addAll(group);
            }
        }
        return expanded;
    }

    /**
     * A null type becomes "". For example, " Oak Door " becomes "oak_door".
     */
    public static String normalizeType(String type) {
        return Objects.requireNonNullElse(type, "").trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * The first access loads the BlockGroups class and builds every set once. JVM class
     * initialization makes that one-time build happen only once even with concurrent first
     * callers.
     */
    private static BlockGroups blockGroups() {
        return BlockGroups.BLOCK_GROUPS;
    }

    private static boolean isContainerBlock(class_2680 state) {
        return state != null && contains(blockGroups().containers, blockId(state.method_26204()));
    }

    /**
     * Tries three forms in turn: the exact string, then a bare name with "minecraft:" prepended,
     * then a namespaced id reduced to its part after the colon.
     */
    private static boolean contains(Set<String> group, String type) {
        String normalized = normalizeType(type);
        if (group.contains(normalized)) {
            return true;
        }
        if (!normalized.contains(":")) {
            return group.contains("minecraft:" + normalized);
        }
        return group.contains(displayType(normalized));
    }

    /**
     * Returns the text after the first colon. If nothing follows the colon, as in "minecraft:", or
     * there is no colon at all, the normalized input is returned unchanged.
     */
    private static String displayType(String type) {
        String normalized = normalizeType(type);
        int colon = normalized.indexOf(':');
        return colon >= 0 && colon + 1 < normalized.length() ? normalized.substring(colon + 1) : normalized;
    }

    /**
     * Returns "" when the block is null or the registry yields no id.
     */
    private static String blockId(class_2248 block) {
        if (block == null) {
            return "";
        }
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id == null ? "" : id.toString();
    }

    /**
     * The map keeps the fixed token order and cannot be modified. The sets passed in are the
     * holder's already-unmodifiable sets, so they are shared, not copied.
     */
    private static Map<String, Set<String>> groups(
            Set<String> buttons,
            Set<String> containers,
            Set<String> doors,
            Set<String> naturalBlocks,
            Set<String> pressurePlates,
            Set<String> shulkerBoxes,
            Set<String> bundles) {
        Map<String, Set<String>> map = new LinkedHashMap<>();
        map.put(BUTTON, buttons);
        map.put(CONTAINER, containers);
        map.put(DOOR, doors);
        map.put(NATURAL, naturalBlocks);
        map.put(PRESSURE_PLATE, pressurePlates);
        map.put(SHULKER_BOX, shulkerBoxes);
        map.put(BUNDLE, bundles);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Built from fixed blocks plus three tags. blockSet returns a mutable set so the tags and
     * literals can be added before the final immutable copy.
     */
    private static Set<String> containers() {
        Set<String> out = blockSet(
                class_2246.field_10223,
                class_2246.field_10200,
                class_2246.field_10034,
                class_2246.field_10443,
                class_2246.field_10181,
                class_2246.field_10333,
                class_2246.field_10380,
                class_2246.field_10312,
                class_2246.field_10228,
                class_2246.field_16328,
                class_2246.field_16333,
                class_2246.field_16334,
                class_2246.field_16330,
                class_2246.field_40276,
                class_2246.field_42752,
                class_2246.field_46797);
        addBlockTag(out, class_3481.field_21490);
        addBlockTag(out, COPPER_CHESTS);
        addBlockTag(out, WOODEN_SHELVES);
        // These three ids are added as plain strings, not looked up in the block registry.
        out.add("minecraft:armor_stand");
        out.add("minecraft:item_frame");
        out.add("minecraft:glow_item_frame");
        return immutable(out);
    }

    /**
     * Kept separate from containers() and holds only three fixed blocks plus the shelves tag.
     */
    private static Set<String> directContainerBlocks() {
        Set<String> out = blockSet(class_2246.field_10223, class_2246.field_40276, class_2246.field_42752);
        addBlockTag(out, WOODEN_SHELVES);
        return immutable(out);
    }

    private static Set<String> naturalBlocks() {
        Set<String> out = blockSet(
                class_2246.field_10114,
                class_2246.field_22090,
                class_2246.field_10597,
                class_2246.field_22123,
                class_2246.field_23078,
                class_2246.field_28675);
        addBlockTag(out, class_3481.field_15478);
        addBlockTag(out, class_3481.field_15466);
        addBlockTag(out, class_3481.field_15475);
        addBlockTag(out, class_3481.field_15503);
        addBlockTag(out, class_3481.field_15467);
        addBlockTag(out, class_3481.field_15496);
        addBlockTag(out, class_3481.field_15461);
        addBlockTag(out, class_3481.field_15460);
        // This tag comes from the adapter at build time, so FabricAdapters must be ready before
        // the first group query.
        addBlockTag(out, FabricAdapters.get().bambooPlantableBlockTag());
        return immutable(out);
    }

    private static Set<String> blockTag(class_6862<class_2248> tag) {
        Set<String> out = new LinkedHashSet<>();
        addBlockTag(out, tag);
        return immutable(out);
    }

    private static Set<String> itemTag(class_6862<class_1792> tag) {
        Set<String> out = new LinkedHashSet<>();
        addItemTag(out, tag);
        return immutable(out);
    }

    /**
     * Null entries are skipped by addBlock.
     */
    private static Set<String> blockSet(class_2248... blocks) {
        Set<String> out = new LinkedHashSet<>();
        for (class_2248 block : blocks) {
            addBlock(out, block);
        }
        return out;
    }

    private static void addBlockTag(Set<String> target, class_6862<class_2248> tag) {
        // Iterates every holder that method_40286 returns for the tag and adds the value each
        // holder carries.
        for (class_6880<class_2248> holder : class_7923.field_41175.method_40286(tag)) {
            addBlock(target, holder.comp_349());
        }
    }

    private static void addItemTag(Set<String> target, class_6862<class_1792> tag) {
        for (class_6880<class_1792> holder : class_7923.field_41178.method_40286(tag)) {
            addItem(target, holder.comp_349());
        }
    }

    private static void addBlock(Set<String> target, class_2248 block) {
        if (block == null) {
            return;
        }
        // The id is added only when the registry returns one.
        class_2960 id = class_7923.field_41175.method_10221(block);
        if (id != null) {
            target.add(id.toString());
        }
    }

    private static void addItem(Set<String> target, class_1792 item) {
        if (item == null) {
            return;
        }
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id != null) {
            target.add(id.toString());
        }
    }

    /**
     * The copy keeps insertion order and detaches the result from the mutable builder set.
     */
    private static Set<String> immutable(Set<String> values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }

    /**
     * Fields initialize in declaration order, and groups reads the fields above it. Moving groups
     * higher would pass nulls into the map.
     */
    private static final class BlockGroups {
        private static final BlockGroups BLOCK_GROUPS = new BlockGroups();

        private final Set<String> buttons = FabricBlockGroups.blockTag(class_3481.field_15493);
        private final Set<String> doors = FabricBlockGroups.blockTag(class_3481.field_15495);
        private final Set<String> pressurePlates = FabricBlockGroups.blockTag(class_3481.field_24076);
        /**
         * The same tag also feeds containers(), so shulker box ids appear in both groups.
         */
        private final Set<String> shulkerBoxes = FabricBlockGroups.blockTag(class_3481.field_21490);
        private final Set<String> bundles = FabricBlockGroups.itemTag(BUNDLES);
        private final Set<String> naturalBlocks = FabricBlockGroups.naturalBlocks();
        private final Set<String> containers = FabricBlockGroups.containers();
        private final Set<String> directContainerBlocks = FabricBlockGroups.directContainerBlocks();
        private final Map<String, Set<String>> groups = FabricBlockGroups.groups(
                this.buttons,
                this.containers,
                this.doors,
                this.naturalBlocks,
                this.pressurePlates,
                this.shulkerBoxes,
                this.bundles);
    }
}
