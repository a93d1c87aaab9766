// Stand-in for WorldEdit's WorldEditException: the checked exception edit operations declare.
package com.sk89q.worldedit;

public abstract class WorldEditException extends Exception {
}
