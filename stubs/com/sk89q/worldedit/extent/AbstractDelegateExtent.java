// Stand-in for com.sk89q.worldedit.extent.AbstractDelegateExtent (com.sk89q.worldedit.extent); just enough for the mod to compile and run here.
package com.sk89q.worldedit.extent;

public abstract class AbstractDelegateExtent implements com.sk89q.worldedit.extent.Extent {
    public AbstractDelegateExtent(com.sk89q.worldedit.extent.Extent arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
