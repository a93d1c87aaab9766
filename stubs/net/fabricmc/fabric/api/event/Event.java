// Stand-in for net.fabricmc.fabric.api.event.Event (net.fabricmc.fabric.api.event); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    /** register: add listener (lambda / method ref) */
    public void register(T arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
