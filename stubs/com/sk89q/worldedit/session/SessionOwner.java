// Stand-in for com.sk89q.worldedit.session.SessionOwner (com.sk89q.worldedit.session); just enough for the mod to compile and run here.
package com.sk89q.worldedit.session;

public interface SessionOwner {
}
