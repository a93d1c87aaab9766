// Stand-in for com.sk89q.worldedit.WorldEditException (com.sk89q.worldedit); just enough for the mod to compile and run here.
package com.sk89q.worldedit;

public abstract class WorldEditException extends Exception {
}
