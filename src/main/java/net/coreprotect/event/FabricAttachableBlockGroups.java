/*
 * Builds fixed groups of block registry ids that FabricAdjacentBreakSupport uses to decide which
 * neighbours of a broken block count as attached, and answers membership for a given state. The
 * static initializer fills each group from listed blocks plus block tags, turning every block into
 * its registry id string, then freezes each group as an unmodifiable copy. Lookups map the state's
 * block back to its id string and test it against one group, so membership is by id rather than by
 * block instance.
 */
package net.coreprotect.event;

import java.util.Collections;
import java.util.LinkedHashSet;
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

public final class FabricAttachableBlockGroups {

    /**
     * Tag key built from class_7924.field_41254 and the name "saplings", merged into TRACK_TOP
     * below alongside the class_3481 tags.
     */
    private static final class_6862<class_2248> SAPLINGS = class_6862.method_40092(class_7924.field_41254,
        class_2960.method_60656("saplings"));

    /**
     * Consulted first by the break scan, so membership here overrides the top, bottom and side
     * groups.
     */
    private static final Set<String> TRACK_ANY;

    /**
     * Blocks logged when found directly above a broken block.
     */
    private static final Set<String> TRACK_TOP;

    /**
     * Blocks logged from either the top or the bottom scan.
     */
    private static final Set<String> TRACK_TOP_BOTTOM;

    /**
     * Blocks logged when found directly below a broken block.
     */
    private static final Set<String> TRACK_BOTTOM;

    /**
     * Blocks logged when found beside a broken block.
     */
    private static final Set<String> TRACK_SIDE;

    /**
     * Group answered by isLightable, built from two blocks and two tags.
     */
    private static final Set<String> LIGHTABLES;

    /**
     * Blocks whose same-block columns trigger recursion in verticalBreakScan.
     */
    private static final Set<String> VERTICAL;

    static {
        // Tag contents are read from the registry once, during class initialization, so these
        // groups hold what the tags contain at that moment and do not change later.
        Set<String> trackAny = blockSet(
            class_2246.field_10379,
            class_2246.field_10363,
            class_2246.field_16332,
            class_2246.field_27164,
            class_2246.field_27163,
            class_2246.field_27162,
            class_2246.field_27161,
            class_2246.field_28411
        );
        // The class_3481.field_15493 tag is also tested directly by isButtonOrLever.
        addBlockTag(trackAny, class_3481.field_15493);

        Set<String> trackTop = blockSet(
            class_2246.field_10336,
            class_2246.field_10523,
            class_2246.field_10211,
            class_2246.field_10108,
            class_2246.field_16492,
            class_2246.field_10112,
            class_2246.field_10479,
            class_2246.field_10428,
            class_2246.field_10182,
            class_2246.field_10449,
            class_2246.field_10086,
            class_2246.field_10226,
            class_2246.field_10573,
            class_2246.field_10270,
            class_2246.field_10048,
            class_2246.field_10156,
            class_2246.field_10315,
            class_2246.field_10554,
            class_2246.field_9995,
            class_2246.field_10548,
            class_2246.field_10606,
            class_2246.field_16999,
            class_2246.field_10251,
            class_2246.field_10559,
            class_2246.field_10091,
            class_2246.field_10293,
            class_2246.field_10477,
            class_2246.field_10029,
            class_2246.field_10424,
            class_2246.field_10450,
            class_2246.field_46286,
            class_2246.field_46287,
            class_2246.field_10609,
            class_2246.field_10247,
            class_2246.field_10377,
            class_2246.field_10583,
            class_2246.field_10378,
            class_2246.field_10214,
            class_2246.field_10313,
            class_2246.field_10430,
            class_2246.field_10003,
            class_2246.field_9974,
            class_2246.field_10021,
            class_2246.field_10528,
            class_2246.field_9993,
            class_2246.field_22092,
            class_2246.field_23078,
            class_2246.field_22121,
            class_2246.field_22114,
            class_2246.field_22125,
            class_2246.field_22116,
            class_2246.field_22117,
            class_2246.field_28678,
            class_2246.field_28679,
            class_2246.field_28684,
            class_2246.field_28682,
            class_2246.field_37544
        );
        addBlockTag(trackTop, SAPLINGS);
        addBlockTag(trackTop, class_3481.field_20339);
        addBlockTag(trackTop, class_3481.field_15500);
        addBlockTag(trackTop, class_3481.field_15501);
        addBlockTag(trackTop, class_3481.field_15495);
        addBlockTag(trackTop, class_3481.field_24076);
        addBlockTag(trackTop, class_3481.field_15463);
        addBlockTag(trackTop, class_3481.field_15479);

        // The second block here is also the only VERTICAL block, so breaking one of its column
        // scans onward up and down.
        Set<String> trackTopBottom = blockSet(class_2246.field_28048, class_2246.field_28683);
        addBlockTag(trackTopBottom, class_3481.field_61889);

        Set<String> trackBottom = blockSet(
            class_2246.field_22123,
            class_2246.field_28675,
            class_2246.field_28676,
            class_2246.field_28686
        );
        addBlockTag(trackBottom, class_3481.field_40103);

        Set<String> trackSide = blockSet(
            class_2246.field_10099,
            class_2246.field_10301,
            class_2246.field_9983,
            class_2246.field_10597,
            class_2246.field_10302,
            class_2246.field_10348,
            class_2246.field_22093
        );
        addBlockTag(trackSide, class_3481.field_15492);
        addBlockTag(trackSide, class_3481.field_16443);
        // Tag class_3481.field_15463 is also in TRACK_TOP, so its members belong to both groups
        // and qualify from top and side scans.
        addBlockTag(trackSide, class_3481.field_15463);

        Set<String> lightables = blockSet(class_2246.field_17350, class_2246.field_23860);
        addBlockTag(lightables, class_3481.field_26983);
        addBlockTag(lightables, class_3481.field_26984);

        Set<String> vertical = blockSet(class_2246.field_28683);

        // Each group is copied and wrapped unmodifiable; LinkedHashSet keeps insertion order, and
        // a block both listed and tagged appears once.
        TRACK_ANY = immutable(trackAny);
        TRACK_TOP = immutable(trackTop);
        TRACK_TOP_BOTTOM = immutable(trackTopBottom);
        TRACK_BOTTOM = immutable(trackBottom);
        TRACK_SIDE = immutable(trackSide);
        LIGHTABLES = immutable(lightables);
        VERTICAL = immutable(vertical);
    }

    private FabricAttachableBlockGroups() {
    }

    public static boolean tracksAny(class_2680 state) {
        return contains(TRACK_ANY, state);
    }

    public static boolean tracksTop(class_2680 state) {
        return contains(TRACK_TOP, state);
    }

    public static boolean tracksTopBottom(class_2680 state) {
        return contains(TRACK_TOP_BOTTOM, state);
    }

    public static boolean tracksBottom(class_2680 state) {
        return contains(TRACK_BOTTOM, state);
    }

    public static boolean tracksSide(class_2680 state) {
        return contains(TRACK_SIDE, state);
    }

    public static boolean isLightable(class_2680 state) {
        return contains(LIGHTABLES, state);
    }

    public static boolean isVertical(class_2680 state) {
        return contains(VERTICAL, state);
    }

    /**
     * Tests the tag on the state itself rather than through an id group, plus
     * class_2246.field_10363, which is also in TRACK_ANY.
     */
    public static boolean isButtonOrLever(class_2680 state) {
        if (state == null) {
            return false;
        }
        return state.method_26164(class_3481.field_15493) || state.method_27852(class_2246.field_10363);
    }

    /**
     * A null state, or one where method_26215 is true, is never a member; ids are compared as
     * id.toString() strings.
     */
    private static boolean contains(Set<String> group, class_2680 state) {
        if (state == null || state.method_26215()) {
            return false;
        }
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        return id != null && group.contains(id.toString());
    }

    /**
     * Null blocks are skipped by addBlock, and repeated blocks collapse into one entry.
     */
    private static Set<String> blockSet(class_2248... blocks) {
        Set<String> out = new LinkedHashSet<>();
        for (class_2248 block : blocks) {
            addBlock(out, block);
        }
        return out;
    }

    private static void addBlockTag(Set<String> target, class_6862<class_2248> tag) {
        // Walks the registry entries for the tag and adds each holder's block, read through
        // comp_349.
        for (class_6880<class_2248> holder : class_7923.field_41175.method_40286(tag)) {
            addBlock(target, holder.comp_349());
        }
    }

    private static void addBlock(Set<String> target, class_2248 block) {
        if (block == null) {
            return;
        }
        class_2960 id = class_7923.field_41175.method_10221(block);
        if (id != null) {
            target.add(id.toString());
        }
    }

    private static Set<String> immutable(Set<String> values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }

}
