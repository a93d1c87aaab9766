// Stand-in for Minecraft's ScheduledTickView: 1.21.2+ tick scheduler view (param type of getStateForNeighborUpdate).
package net.minecraft;

public interface class_10225 {
}
