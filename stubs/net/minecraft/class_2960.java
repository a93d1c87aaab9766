// Stand-in for Minecraft's Identifier: a validated "namespace:path" value.
package net.minecraft;

import java.util.Objects;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        class_2960 id = method_43902(namespace, path);
        if (id == null) {
            // Throws IllegalArgumentException here, not Minecraft's InvalidIdentifierException.
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return id;
    }

    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    public static class_2960 method_12829(String id) {
        if (id == null) {
            return null;
        }
        int colon = id.indexOf(':');
        // A leading colon leaves an empty namespace and so gives null here, while Minecraft reads
        // it as the minecraft namespace.
        return colon < 0 ? method_43902("minecraft", id) : method_43902(id.substring(0, colon), id.substring(colon + 1));
    }

    public static class_2960 method_43902(String namespace, String path) {
        if (namespace == null || path == null || namespace.isEmpty() || path.isEmpty()
                || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            return null;
        }
        return new class_2960(namespace, path);
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
