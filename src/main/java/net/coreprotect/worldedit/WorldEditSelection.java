/*
 * Holds an inclusive block box in a named world and derives its size and centre. origin rounds
 * toward the minimum corner, so each radius is the larger side from it. Example: minX 0 and maxX 9
 * give origin x 4, radiusX max(5, 4) = 5 and maxDimension 10.
 */
package net.coreprotect.worldedit;

import net.coreprotect.platform.PlatformLocation;

public record WorldEditSelection(String world, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
    public int maxDimension() {
        return Math.max(Math.max(maxX - minX + 1, maxY - minY + 1), maxZ - minZ + 1);
    }

    public int radius() {
        return Math.max(Math.max(radiusX(), radiusY()), radiusZ());
    }

    public PlatformLocation origin() {
        return new PlatformLocation(world, minX + ((maxX - minX) / 2), minY + ((maxY - minY) / 2), minZ + ((maxZ - minZ) / 2));
    }

    public int radiusX() {
        return Math.max(maxX - origin().x(), origin().x() - minX);
    }

    public int radiusY() {
        return Math.max(maxY - origin().y(), origin().y() - minY);
    }

    public int radiusZ() {
        return Math.max(maxZ - origin().z(), origin().z() - minZ);
    }
}
