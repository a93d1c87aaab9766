// Stand-in for com.sk89q.worldedit.EditSession (com.sk89q.worldedit); just enough for the mod to compile and run here.
package com.sk89q.worldedit;

public class EditSession {

  public enum Stage {
        BEFORE_HISTORY, BEFORE_REORDER, BEFORE_CHANGE;
    }
}
