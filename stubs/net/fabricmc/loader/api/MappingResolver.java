// Stand-in for Fabric loader's MappingResolver: maps intermediary names to runtime names.
package net.fabricmc.loader.api;

public interface MappingResolver {
    String mapClassName(String namespace, String className);

    String mapMethodName(String namespace, String owner, String name, String descriptor);

    String mapFieldName(String namespace, String owner, String name, String descriptor);
}
