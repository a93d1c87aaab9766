/*
 * Converts between WorldEdit and Fabric types through FabricAdapter: a class_3222 player becomes a
 * WorldEdit Actor, and a WorldEdit World becomes a class_3218 level by cast.
 */
package net.coreprotect.worldedit;

import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.fabric.FabricAdapter;
import com.sk89q.worldedit.world.World;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

final class FabricWorldEditBridge {
    private FabricWorldEditBridge() {
    }

    static Actor actor(class_3222 player) {
        return FabricAdapter.adaptPlayer(player);
    }

    static class_3218 level(World world) {
        return (class_3218) FabricAdapter.adapt(world);
    }
}
