// Stand-in for com.sk89q.worldedit.IncompleteRegionException (com.sk89q.worldedit); just enough for the mod to compile and run here.
package com.sk89q.worldedit;

public class IncompleteRegionException extends com.sk89q.worldedit.WorldEditException {
}
