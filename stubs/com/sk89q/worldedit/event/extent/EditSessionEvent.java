// Stand-in for WorldEdit's EditSessionEvent: posted per edit stage; listeners may replace its extent.
package com.sk89q.worldedit.event.extent;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.world.World;

public class EditSessionEvent {
    private final World world;
    private final Actor actor;
    private final EditSession.Stage stage;
    private Extent extent;

    public EditSessionEvent(World world, Actor actor, EditSession.Stage stage, Extent extent) {
        this.world = world;
        this.actor = actor;
        this.stage = stage;
        this.extent = extent;
    }

    public Actor getActor() {
        return actor;
    }

    public World getWorld() {
        return world;
    }

    public EditSession.Stage getStage() {
        return stage;
    }

    public Extent getExtent() {
        return extent;
    }

    public void setExtent(Extent extent) {
        this.extent = extent;
    }
}
