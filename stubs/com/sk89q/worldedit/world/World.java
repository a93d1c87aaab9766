// Stand-in for com.sk89q.worldedit.world.World (com.sk89q.worldedit.world); just enough for the mod to compile and run here.
package com.sk89q.worldedit.world;

public interface World extends com.sk89q.worldedit.extent.Extent {
}
