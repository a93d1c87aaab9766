// Stand-in for Minecraft's PlayerManager: the players online.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    /**
     * Copy-on-write here; the game uses a plain ArrayList.
     */
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
