// Stand-in for WorldEdit's IncompleteRegionException: thrown when a session has no complete selection.
package com.sk89q.worldedit;

public class IncompleteRegionException extends WorldEditException {
}
