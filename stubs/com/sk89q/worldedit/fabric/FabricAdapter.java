// Stand-in for WorldEdit's FabricAdapter (7.3.x static API): converts players and worlds both ways.
package com.sk89q.worldedit.fabric;

import com.mojang.authlib.GameProfile;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.world.World;

import net.minecraft.class_1937;
import net.minecraft.class_3222;

public final class FabricAdapter {
    // Equal for the same player, so the session manager finds that player's session again.
    private record PlayerActor(class_3222 player) implements Actor {
        @Override
        public String getName() {
            GameProfile profile = player.method_7334();
            return profile == null ? null : profile.name();
        }
    }

    private FabricAdapter() {
    }

    public static Actor adaptPlayer(class_3222 player) {
        return new PlayerActor(player);
    }

    public static class_1937 adapt(World world) {
        return ((FabricWorld) world).world();
    }

    public static World adapt(class_1937 world) {
        return new FabricWorld(world);
    }
}
