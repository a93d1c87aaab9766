/*
 * Converts between dotted permission nodes and two-part identifiers. The identifier's namespace
 * becomes the text before the first dot, and its path, with slashes turned into dots, becomes the
 * rest. The coreprotect namespace with path all maps to and from the coreprotect.* wildcard.
 */
package net.coreprotect.permission;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.class_2960;

public final class FabricPermissionNodes {

    private static final String NAMESPACE = "coreprotect";
    private static final String WILDCARD_NODE = "coreprotect.*";
    private static final String WILDCARD_PATH = "all";

    private FabricPermissionNodes() {
    }

    public static String toNode(class_2960 identifier) {
        if (identifier == null) {
            return "";
        }
        if (NAMESPACE.equals(identifier.method_12836()) && WILDCARD_PATH.equals(identifier.method_12832())) {
            return WILDCARD_NODE;
        }
        // For example, namespace coreprotect and path lookup/block give coreprotect.lookup.block.
        return identifier.method_12836() + "." + identifier.method_12832().replace('/', '.');
    }

    public static class_2960 toIdentifier(String permission) {
        final String normalized = Objects.requireNonNullElse(permission, "").trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return null;
        }
        if (WILDCARD_NODE.equals(normalized)) {
            return class_2960.method_60655(NAMESPACE, WILDCARD_PATH);
        }
        final int separator = normalized.indexOf('.');
        // Splits at the first dot only, so a node with no dot, a leading dot or a trailing dot
        // gives null.
        if (separator <= 0 || separator >= normalized.length() - 1) {
            return null;
        }
        final String namespace = normalized.substring(0, separator);
        final String path = normalized.substring(separator + 1).replace('.', '/');
        return class_2960.method_43902(namespace, path);
    }
}
