// Stand-in for scoreboard.ScoreHolder (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_9015 {
    /** getNameForScoreboard: player name (used as drop attribution key) */
    default String method_5820() {
        throw new UnsupportedOperationException("stand-in");
    }
}
