// Stand-in for com.sk89q.worldedit.util.eventbus.Subscribe (com.sk89q.worldedit.util.eventbus); just enough for the mod to compile and run here.
package com.sk89q.worldedit.util.eventbus;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Subscribe {
}
