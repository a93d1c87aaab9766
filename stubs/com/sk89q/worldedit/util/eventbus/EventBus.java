// Stand-in for com.sk89q.worldedit.util.eventbus.EventBus (com.sk89q.worldedit.util.eventbus); just enough for the mod to compile and run here.
package com.sk89q.worldedit.util.eventbus;

public class EventBus {
    /** register: register @Subscribe listener object (anonymous Object subclass) */
    public void register(Object arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
