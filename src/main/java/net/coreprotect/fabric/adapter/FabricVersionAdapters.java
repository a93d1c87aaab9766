/*
 * Chooses the adapter implementation for a runtime version by matching it against factories sorted
 * by descending minimum version, loading the match reflectively by class name.
 */
package net.coreprotect.fabric.adapter;

import java.util.Comparator;
import java.util.List;

/** Selects the Fabric adapter implementation for the runtime Minecraft version. */
final class FabricVersionAdapters {
    /**
     * Sorted highest minimum first, so the first factory whose minimum the runtime version reaches
     * is the most specific one; 1.21.11 or later loads Fabric_v1_21_11, and anything lower falls
     * through to FabricAdapter.
     */
    private static final List<AdapterFactory> FACTORIES = List.of(
        new AdapterFactory(FabricVersion.parse("1.21.11"),
            "net.coreprotect.fabric.adapter.impl.Fabric_v1_21_11")).stream()
                .sorted(Comparator.comparing(AdapterFactory::minimumVersion).reversed())
                .toList();

    private FabricVersionAdapters() {}

    static FabricVersionAdapter create(FabricVersion version) {
        FabricVersion resolved = version == null ? FabricVersion.UNKNOWN : version;
        for (AdapterFactory factory : FACTORIES) {
            if (resolved.compareTo(factory.minimumVersion()) >= 0) {
                return factory.create(resolved);
            }
        }
        return new FabricAdapter(resolved);
    }

    private record AdapterFactory(FabricVersion minimumVersion, String className) {
        private FabricVersionAdapter create(FabricVersion version) {
            try {
                Class<?> adapterClass = Class.forName(className);
                return adapterClass.asSubclass(FabricVersionAdapter.class)
                    .getConstructor(FabricVersion.class)
                    .newInstance(version);
            }
            catch (ReflectiveOperationException exception) {
                // A matched factory that cannot load or construct its class fails hard instead of
                // falling back to FabricAdapter.
                throw new IllegalStateException("Unable to load Fabric adapter " + className, exception);
            }
        }
    }
}
