// Stand-in for com.sk89q.worldedit.math.BlockVector3 (com.sk89q.worldedit.math); just enough for the mod to compile and run here.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {
}
