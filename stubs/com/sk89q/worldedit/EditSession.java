// Stand-in for WorldEdit's EditSession: only its Stage enum is used.
package com.sk89q.worldedit;

public class EditSession {
    public enum Stage {
        BEFORE_HISTORY, BEFORE_REORDER, BEFORE_CHANGE
    }
}
