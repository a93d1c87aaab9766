/*
 * Tracks which identities currently have inspect mode on, in a concurrent set. Enabling an
 * identity twice leaves a single entry, and clear() turns inspect mode off for every identity.
 */
package net.coreprotect.inspect;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InspectManager {

    private final Set<String> inspecting = ConcurrentHashMap.newKeySet();

    /**
     * Returns the resulting state, since enable always returns true and disable always returns
     * false. Every method except clear throws NullPointerException for a null identity.
     */
    public boolean toggle(String identity) {
        Objects.requireNonNull(identity, "identity");
        return inspecting.contains(identity) ? disable(identity) : enable(identity);
    }

    public boolean enable(String identity) {
        Objects.requireNonNull(identity, "identity");
        inspecting.add(identity);
        return true;
    }

    public boolean disable(String identity) {
        Objects.requireNonNull(identity, "identity");
        inspecting.remove(identity);
        return false;
    }

    public boolean isInspecting(String identity) {
        Objects.requireNonNull(identity, "identity");
        return inspecting.contains(identity);
    }

    public void clear() {
        inspecting.clear();
    }
}
