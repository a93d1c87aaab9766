// Stand-in for Minecraft's SlotActionType: how a menu slot was clicked.
package net.minecraft;

public enum class_1713 {
    /** PICKUP: plain click */
    field_7790,
    /** QUICK_MOVE: shift-click, moves the stack to the other side of the menu */
    field_7794;
}
