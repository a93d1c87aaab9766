/*
 * Wraps a WorldEdit extent so that each block write turns into CoreProtect log entries for one
 * actor and world. setBlock reads the old state and, before the write, captures the old block
 * entity, a waterlogged-to-air flag and the other half of a two-block structure in a
 * TransitionContext. It then logs container and sign data and performs the write. Only when the
 * delegate reports a change does it log a break and a place, plus follow-up entries for water and
 * the partner half. Entry data uses the text form type=<id> data=<properties>, with optional
 * be_nbt.
 */
package net.coreprotect.worldedit;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extent.AbstractDelegateExtent;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricSignEvents;
import net.coreprotect.platform.FabricBlockStates;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.FabricDoubleBlockSupport;
import net.minecraft.class_1263;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

final class FabricWorldEditLogger extends AbstractDelegateExtent {

    private final Actor actor;
    private final World world;
    /**
     * Kept alongside the delegate given to super, so reads and writes here go straight to the
     * wrapped extent.
     */
    private final Extent extent;

    FabricWorldEditLogger(Actor actor, World world, Extent extent) {
        super(extent);
        this.actor = actor;
        this.world = world;
        this.extent = extent;
    }

    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) throws WorldEditException {
        // When logging is off for this world, the write passes through without reading the old
        // block.
        if (!shouldLog()) {
            return extent.setBlock(position, block);
        }
        BlockState oldBlock = extent.getBlock(position);
        BlockState newBlock = block.toImmutableState();
        // Writes that leave the full state string unchanged produce no entries and skip the native
        // lookups.
        if (sameBlock(oldBlock, newBlock)) {
            return extent.setBlock(position, block);
        }

        class_3218 level = nativeLevel();
        class_2338 pos = toBlockPos(position);
        // Context must be captured before the write, because afterwards the level reflects the new
        // block instead of the old one.
        TransitionContext context = level == null ? TransitionContext.EMPTY : captureTransitionContext(level, pos, oldBlock, newBlock);
        if (level != null && !isAir(oldBlock)) {
            // Container contents and sign text are logged before the write, while the old block
            // is still in place, and before the break entry they belong to.
            context.logSupplemental(level, actorName(), pos);
        }
        // Break and place entries are logged only when the delegate reports the block actually
        // changed.
        boolean changed = extent.setBlock(position, block);
        if (changed) {
            logTransition(level, pos, oldBlock, newBlock, context);
        }
        return changed;
    }

    /**
     * Logs one changed position, with every entry sharing one timestamp. A non-air old block gets
     * block_break, carrying the block entity captured before the write. A non-air new block gets
     * block_place, carrying whatever block entity the level holds at pos after the write. The
     * context's follow-ups come last. An air-to-air change such as air to cave_air logs nothing.
     */
    private void logTransition(class_3218 level, class_2338 pos, BlockState oldBlock, BlockState newBlock,
            TransitionContext context) {
        if (sameBlock(oldBlock, newBlock)) {
            return;
        }
        boolean oldAir = isAir(oldBlock);
        boolean newAir = isAir(newBlock);
        if (oldAir && newAir) {
            return;
        }

        CoreProtectRuntime runtime = runtime();
        if (runtime == null) {
            return;
        }
        long now = System.currentTimeMillis();
        String actorName = actorName();
        String worldName = worldName();
        if (!oldAir) {
            runtime.log(new LogEntry(now, actorName, "block_break", worldName, pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), blockData(oldBlock, context == null ? null : context.blockEntity())));
        }
        if (!newAir) {
            class_2586 newBlockEntity = level == null ? null : level.method_8321(pos);
            runtime.log(new LogEntry(now, actorName, "block_place", worldName, pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), blockData(newBlock, newBlockEntity)));
        }
        if (level != null && context != null) {
            context.logFollowUp(runtime, actorName, worldName, now, pos);
        }
    }

    /**
     * Reads the native state and block entity at pos while the old block is still there.
     * waterloggedRemoval is set only when a state whose string contains waterlogged=true is
     * replaced by air, so a water place is logged at that spot afterwards.
     */
    private TransitionContext captureTransitionContext(class_3218 level, class_2338 pos, BlockState oldBlock, BlockState newBlock) {
        if (level == null || pos == null || isAir(oldBlock)) {
            return TransitionContext.EMPTY;
        }
        class_2680 oldNative = level.method_8320(pos);
        class_2586 blockEntity = level.method_8321(pos);
        boolean waterlogged = isWaterlogged(oldBlock) && isAir(newBlock);
        class_2338 bisectPartner = null;
        class_2680 bisectPartnerState = null;
        // Removing one half of a two-block structure also removes the other half
        if (isAir(newBlock) && FabricDoubleBlockSupport.isBisected(oldNative)) {
            // The partner is one of the two vertical neighbours of pos, chosen by the old state's
            // field_12533 value. It is kept only if level.method_24794 accepts it; otherwise no
            // partner break is logged.
            bisectPartner = oldNative.method_11654(class_2741.field_12533) == class_2756.field_12609 ? pos.method_10074() : pos.method_10084();
            if (level.method_24794(bisectPartner)) {
                bisectPartnerState = level.method_8320(bisectPartner);
            }
            else {
                bisectPartner = null;
            }
        }
        return new TransitionContext(blockEntity, waterlogged, bisectPartner, bisectPartnerState);
    }

    /**
     * Config is looked up by world name, so logging can be on in one world and off in another. A
     * missing plugin, runtime or config each mean no logging.
     */
    private boolean shouldLog() {
        CoreProtectRuntime runtime = runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config(worldName());
        return runtime != null && config != null && config.worldEditEnabled();
    }

    /**
     * Null or blank actor names are recorded as #worldedit.
     */
    private String actorName() {
        return actor.getName() == null || actor.getName().isBlank() ? "#worldedit" : actor.getName();
    }

    private class_3218 nativeLevel() {
        return FabricWorldEditBridge.level(world);
    }

    private static class_2338 toBlockPos(BlockVector3 position) {
        return new class_2338(position.x(), position.y(), position.z());
    }

    /**
     * Compares full state strings with properties, so stairs turning from facing=north to
     * facing=east count as a change. A null on either side counts as different.
     */
    private static boolean sameBlock(BlockState oldBlock, BlockState newBlock) {
        return oldBlock != null && newBlock != null && oldBlock.getAsString().equals(newBlock.getAsString());
    }

    /**
     * Null counts as air along with the three air ids, so a missing state never gets its own break
     * or place entry.
     */
    private static boolean isAir(BlockState block) {
        return block == null
                || "minecraft:air".equals(block.getBlockType().id())
                || "minecraft:cave_air".equals(block.getBlockType().id())
                || "minecraft:void_air".equals(block.getBlockType().id());
    }

    private static boolean isWaterlogged(BlockState block) {
        return block != null && block.getAsString().contains("waterlogged=true");
    }

    private static String blockData(BlockState block) {
        return blockData(block, null);
    }

    /**
     * Splits the state string at the first '[' when it also ends with ']'. So
     * minecraft:oak_stairs[facing=north,half=bottom] becomes type=minecraft:oak_stairs
     * data=facing=north,half=bottom, while minecraft:stone becomes type=minecraft:stone.
     * Block-entity data, when present, is appended as be_nbt=.
     */
    private static String blockData(BlockState block, class_2586 blockEntity) {
        String value = block == null ? "minecraft:air" : block.getAsString();
        int dataStart = value.indexOf('[');
        String blockEntityData = blockEntityData(blockEntity);
        String suffix = blockEntityData.isBlank() ? "" : " be_nbt=" + blockEntityData;
        if (dataStart >= 0 && value.endsWith("]")) {
            return "type=" + value.substring(0, dataStart) + " data=" + value.substring(dataStart + 1, value.length() - 1) + suffix;
        }
        return "type=" + value + suffix;
    }

    /**
     * Gives an empty string when there is no block entity, when method_11002 is false, or when it
     * is a class_1263. Otherwise the method_38242 tag is written by class_2507.method_10634 and
     * encoded as URL-safe Base64 without padding. An empty tag or any I/O or runtime failure also
     * gives an empty string, so the entry is still logged, only without be_nbt.
     */
    private static String blockEntityData(class_2586 blockEntity) {
        if (blockEntity == null || !blockEntity.method_11002() || blockEntity instanceof class_1263) {
            return "";
        }
        try {
            class_2487 tag = blockEntity.method_38242(blockEntity.method_10997().method_30349());
            if (tag == null || tag.method_33133()) {
                return "";
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            class_2507.method_10634(tag, output);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(output.toByteArray());
        }
        catch (IOException | RuntimeException ignored) {
            return "";
        }
    }

    private String worldName() {
        return FabricWorlds.name(nativeLevel());
    }

    /**
     * Null while no CoreProtect instance exists; callers treat that as do not log.
     */
    private static CoreProtectRuntime runtime() {
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.runtime();
    }

    /**
     * Old-block details captured before the write. EMPTY, used for an air old block or a null
     * level, carries no data, so logFollowUp adds nothing for it.
     */
    private record TransitionContext(class_2586 blockEntity, boolean waterloggedRemoval,
            class_2338 bisectPartner, class_2680 bisectPartnerState) {
        private static final TransitionContext EMPTY = new TransitionContext(null, false, null, null);

        /**
         * Reads the native state at pos again and passes it, with the captured block entity, to
         * the container and sign break loggers.
         */
        void logSupplemental(class_3218 level, String actor, class_2338 pos) {
            class_2680 state = level.method_8320(pos);
            FabricContainerEvents.logContainerBreak(level, actor, pos, state, blockEntity);
            FabricSignEvents.logBreakAt(level, actor, pos);
        }

        /**
         * Entries logged after the main break and place, with the same timestamp: a
         * minecraft:water place where a waterlogged block became air, then a break for the partner
         * half unless its captured state fails the method_26215 check that nativeBlockData treats
         * as air.
         */
        void logFollowUp(CoreProtectRuntime runtime, String actor, String worldName, long now, class_2338 pos) {
            if (waterloggedRemoval) {
                runtime.log(new LogEntry(now, actor, "block_place", worldName, pos.method_10263(), pos.method_10264(),
                        pos.method_10260(), "type=minecraft:water"));
            }
            if (bisectPartner != null && bisectPartnerState != null && !bisectPartnerState.method_26215()) {
                runtime.log(new LogEntry(now, actor, "block_break", worldName, bisectPartner.method_10263(),
                        bisectPartner.method_10264(), bisectPartner.method_10260(), nativeBlockData(bisectPartnerState)));
            }
        }
    }

    /**
     * Builds the same type=/data= text from a native state. The id comes from
     * class_7923.field_41175 via method_10221 for the state's block, falling back to unknown. data
     * holds FabricBlockStates.properties and is left out when blank.
     */
    private static String nativeBlockData(class_2680 state) {
        if (state == null || state.method_26215()) {
            return "type=minecraft:air";
        }
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        String type = id == null ? "unknown" : id.toString();
        String properties = FabricBlockStates.properties(state);
        if (properties.isBlank()) {
            return "type=" + type;
        }
        return "type=" + type + " data=" + properties;
    }
}
